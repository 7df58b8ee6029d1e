/*
 * Persists settings, bookmarks and history as JSON strings under three keys of one private
 * SharedPreferences file. Each save serialises the whole object or list, and each load parses it
 * back, falling back to defaults or an empty list when nothing is stored. Key names written by a
 * save must stay paired with those read by its load, or stored data reads back as defaults.
 */
package com.x2.browser

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** 本地持久化：SharedPreferences + JSON，JSON 字符串作值。 */
class Store(context: Context) {
    private val sp = context.getSharedPreferences("x2browser", Context.MODE_PRIVATE)

    // ── Settings ──
    fun loadSettings(): Settings {
        val s = Settings()
        // Nothing stored yet: return the all-default Settings.
        val raw = sp.getString("settings", null) ?: return s
        // Fields are copied onto s one at a time, so if a later step throws, the catch returns s
        // with the fields already read plus the default quick links.
        return try {
            val o = JSONObject(raw)
            s.engine = o.optString("engine", s.engine)
            s.theme = o.optString("theme", s.theme)
            s.glass = o.optBoolean("glass", s.glass)
            s.onboarded = o.optBoolean("onboarded", s.onboarded)
            val arr = o.optJSONArray("quickLinks")
            // A missing or empty array keeps the defaults, so saving an empty quick-link list
            // reloads as the default list.
            if (arr != null && arr.length() > 0) {
                s.quickLinks = (0 until arr.length()).map { i ->
                    val x = arr.getJSONObject(i)
                    LinkItem(x.optString("name"), x.optString("url"))
                }.toMutableList()
            }
            s
        } catch (e: Exception) { s }
    }

    fun saveSettings(s: Settings) {
        val arr = JSONArray()
        // Quick links use the key name, while bookmarks use title for the same field.
        s.quickLinks.forEach { arr.put(JSONObject().put("name", it.name).put("url", it.url)) }
        val o = JSONObject()
            .put("engine", s.engine).put("theme", s.theme)
            .put("glass", s.glass).put("onboarded", s.onboarded)
            .put("quickLinks", arr)
        // apply writes to disk in the background; later reads still see the new value from memory.
        sp.edit().putString("settings", o.toString()).apply()
    }

    // ── Bookmarks ──
    // 解析出错时保留已读出的条目
    fun loadBookmarks(): List<LinkItem> {
        val raw = sp.getString("bookmarks", null) ?: return mutableListOf()
        val list = mutableListOf<LinkItem>()
        try {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val x = arr.getJSONObject(i)
                list.add(LinkItem(x.optString("title"), x.optString("url")))
            }
        } catch (e: Exception) { }
        return list
    }

    fun saveBookmarks(list: List<LinkItem>) {
        val arr = JSONArray()
        // Stored under title although the field is name; loadBookmarks maps title back to name.
        list.forEach { arr.put(JSONObject().put("title", it.name).put("url", it.url)) }
        sp.edit().putString("bookmarks", arr.toString()).apply()
    }

    // ── History ──
    // 解析出错时保留已读出的条目
    fun loadHistory(): List<HistoryItem> {
        val raw = sp.getString("history", null) ?: return mutableListOf()
        val list = mutableListOf<HistoryItem>()
        try {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val x = arr.getJSONObject(i)
                // A missing ts reads as 0 through optLong.
                list.add(HistoryItem(x.optString("url"), x.optString("title"), x.optLong("ts")))
            }
        } catch (e: Exception) { }
        return list
    }

    fun saveHistory(list: List<HistoryItem>) {
        val arr = JSONArray()
        // The whole list is rewritten in its given order on every save.
        list.forEach { arr.put(JSONObject().put("url", it.url).put("title", it.title).put("ts", it.ts)) }
        sp.edit().putString("history", arr.toString()).apply()
    }
}

fun defaultQuickLinks(): MutableList<LinkItem> = mutableListOf(
    LinkItem("必应", "https://www.bing.com"),
    LinkItem("百度", "https://www.baidu.com"),
    LinkItem("微博", "https://m.weibo.cn"),
    LinkItem("知乎", "https://www.zhihu.com"),
    LinkItem("哔哩哔哩", "https://m.bilibili.com"),
    LinkItem("网易新闻", "https://news.163.com"),
    LinkItem("天气", "https://www.weather.com.cn"),
    LinkItem("百度翻译", "https://fanyi.baidu.com")
)
