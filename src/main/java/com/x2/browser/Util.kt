/*
 * Turns URLs and typed input into display data and loadable addresses. hostOf feeds avatarColor,
 * avatarLetter and titleFor; normalizeInput passes non-URL text to Engines.searchUrl.
 */
package com.x2.browser

import androidx.compose.ui.graphics.Color
import java.net.URI

/** 品牌色表 */
private val BRAND_COLORS = listOf(
    "fanyi.baidu.com" to 0xFF2932E1L,
    "baidu.com" to 0xFF2932E1L,
    "bing.com" to 0xFF1183EEL,
    "weibo.cn" to 0xFFE6162DL,
    "weibo.com" to 0xFFE6162DL,
    "zhihu.com" to 0xFF0084FFL,
    "bilibili.com" to 0xFFFB7299L,
    "163.com" to 0xFFD0021BL,
    "weather.com.cn" to 0xFF0AA2E0L,
    "qq.com" to 0xFF12B7F5L,
    "weixin.qq.com" to 0xFF07C160L,
    "taobao.com" to 0xFFFF5000L,
    "jd.com" to 0xFFE1251BL,
    "github.com" to 0xFF24292FL,
    "wikipedia.org" to 0xFF3A3A3AL,
    "google.com" to 0xFF4285F4L
)

fun hostOf(url: String?): String {
    if (url.isNullOrBlank()) return ""
    return try {
        val h = URI(url).host ?: url
        h.removePrefix("www.")
    } catch (e: Exception) { url }
}

fun hashHue(s: String): Int {
    var hash = 0L
    // Hash kept to 32 unsigned bits; for "ab": 97, then 97*31+98 = 3105, and 3105 % 360 = 225.
    for (c in s) hash = (hash * 31 + c.code) and 0xFFFFFFFFL
    return (hash % 360).toInt()
}

/** 按站点算头像底色：品牌色优先，兜底哈希色相 */
fun avatarColor(url: String?): Color {
    val h = hostOf(url).lowercase()
    for ((host, argb) in BRAND_COLORS) {
        // Entries are scanned in order and the first hit wins; the dot check matches subdomains,
        // so m.bilibili.com hits bilibili.com but notbilibili.com does not.
        if (h == host || h.endsWith(".$host")) return Color(argb)
    }
    return Color.hsl(hashHue(h).toFloat(), 0.62f, 0.48f)
}

/** 头像上要显示的字：名字首字（中文原样，英文大写），其次域名首字母 */
fun avatarLetter(url: String?, name: String?): String {
    val base = (name ?: hostOf(url)).trim()
    // An empty name, not only null, gives '?', since the host is used only when name is null.
    val ch = base.firstOrNull() ?: '?'
    return if (ch in '一'..'龥') ch.toString() else ch.toString().uppercase()
}

/** 把 URL 变成中文标签页标题 */
fun titleFor(
    url: String?, settings: Settings, bookmarks: List<LinkItem>, history: List<HistoryItem>
): String {
    if (url.isNullOrBlank()) return "新标签页"
    (settings.quickLinks + bookmarks).find { it.url == url }?.let { return it.name }
    history.find { it.url == url }?.let { return it.title }
    return hostOf(url).ifBlank { url }
}

/** 把用户输入归一化成可加载的 URL（裸域名补协议，否则当搜索） */
fun normalizeInput(raw: String?, engine: String): String? {
    val q = raw?.trim().orEmpty()
    if (q.isEmpty()) return null
    if (q.startsWith("http://", true) || q.startsWith("https://", true)) return q
    // 裸域名（含点、无空白）——加 https://
    if (Regex("^[\\w-]+(\\.[\\w-]+)+(\\/\\S*)?$", RegexOption.IGNORE_CASE).matches(q)) {
        return "https://$q"
    }
    return Engines.searchUrl(engine, q)
}
