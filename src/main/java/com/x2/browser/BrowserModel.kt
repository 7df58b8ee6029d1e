/*
 * Holds the browser's shared state in Compose snapshot state, so UI that reads it recomposes when
 * it changes: settings, bookmarks and history loaded from Store, the tab list with its active
 * index, and overlay, clock and battery fields. Each change to persisted data builds a new list or
 * copy, assigns it to the state property, then writes it through Store. A tab's WebView is created
 * lazily by obtainWebView, whose client callbacks write page URL, title, progress, icon and errors
 * back into the TabState and record history. Navigation helpers act on the active tab by default,
 * and construction opens one blank tab so activeTab can be read straight away.
 */
package com.x2.browser

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.time.LocalDate
import java.time.LocalTime

/**
 * 全局共享的状态与导航逻辑。
 */
class BrowserModel(private val appCtx: Context, private val store: Store) {

    // ===== 持久化数据（设置 / 书签 / 历史） =====
    var settings by mutableStateOf(store.loadSettings()); private set
    var bookmarks by mutableStateOf(store.loadBookmarks()); private set
    var historyList by mutableStateOf(store.loadHistory()); private set

    // ===== 标签 / 状态 =====
    val tabs = mutableStateListOf<TabState>()
    /**
     * Index into tabs; activeTab throws if it ever points outside the list, so every change goes
     * through newTab, closeTab or switchTab here.
     */
    var activeIdx by mutableIntStateOf(0)
    /**
     * Pre-incremented in newTab, so the first tab gets id 1 and each later tab a higher one.
     */
    private var tabSeq = 0L
    var incognito by mutableStateOf(false)
    /** 网页暗色模式 */
    var darkWeb by mutableStateOf(false); private set
    /** WebView 字号缩放（%）；新建标签与已开标签均生效 */
    var zoom by mutableIntStateOf(100)

    // ===== UI 状态 =====
    /** 菜单顶部搜索框的输入文字 */
    var menuQuery by mutableStateOf("")
    /** 当前打开的浮层；null 表示无 */
    var layer by mutableStateOf<String?>(null)
    /**
     * The JVM name avoids a signature clash with the generated setter of the nullable layer
     * property, which erases to the same setLayer(String).
     */
    @JvmName("showLayer") fun setLayer(name: String) { layer = name }
    // 菜单 / 标签 / 缩放浮层的动效状态
    val menuGenie = GenieState()
    val tabsGenie = GenieState()
    val zoomGenie = GenieState()
    var toastMsg by mutableStateOf<String?>(null)
    var now by mutableStateOf(LocalTime.now())
    var today by mutableStateOf(LocalDate.now())
    /** 电量百分比；-1 表示未知 */
    var battery by mutableIntStateOf(-1)

    /**
     * Kotlin runs initializers in textual order, so this block has to stay below the tabs and
     * state declarations it uses.
     */
    init {
        newTab(null, true)
        refreshClockBattery()
    }

    val activeTab: TabState get() = tabs[activeIdx]

    fun toast(msg: String) { toastMsg = msg; Toast.makeText(appCtx, msg, Toast.LENGTH_SHORT).show() }

    // ===== 设置更新 =====
    fun updateSettings(block: (Settings) -> Unit) {
        // The copy gets a fresh quickLinks list, so block can add or remove links without changing
        // the list that the current settings still hold.
        val s = settings.copy(quickLinks = settings.quickLinks.toMutableList())
        block(s); settings = s; store.saveSettings(s)
    }

    /**
     * Rejects a duplicate URL or a full list: with 12 links saved, any new link returns false and
     * nothing is saved.
     */
    fun addQuickLink(name: String, url: String): Boolean {
        return if (settings.quickLinks.any { it.url == url }) false
        else if (settings.quickLinks.size >= 12) false
        else { updateSettings { it.quickLinks.add(LinkItem(name, url)) }; true }
    }

    /** 网页暗色模式：对当前及后续标签生效（WebView 强制暗色） */
    fun applyDarkWeb(dark: Boolean) {
        darkWeb = dark
        // darkWeb is recorded before this check, so configureWebView still reads it on every
        // version and only the forceDark call is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return  // 网页强制暗色需 Android 10+；旧版静默忽略
        for (t in tabs) {
            try { t.webView?.settings?.forceDark = if (dark) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF } catch (_: Throwable) {}
        }
    }

    // ===== 时钟 + 电量 =====
    fun refreshClockBattery() {
        now = LocalTime.now()
        today = LocalDate.now()
        try {
            val bm = appCtx.getSystemService(Context.BATTERY_SERVICE) as android.os.BatteryManager
            // The capacity property is a percentage; any exception falls back to -1, meaning
            // unknown.
            battery = bm.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (_: Exception) { battery = -1 }
    }

    // ===== 标签管理 =====
    fun newTab(url: String?, activate: Boolean = true) {
        val t = TabState(++tabSeq)
        tabs.add(t)
        if (activate) activeIdx = tabs.lastIndex
        // Before a WebView exists this only stores the URL and clears home; obtainWebView loads it
        // once the view is created.
        if (url != null) navigate(t, url)
    }

    fun closeTab(idx: Int) {
        val t = tabs.getOrNull(idx) ?: return
        // The view is detached from its parent before being destroyed.
        t.webView?.let { (it.parent as? ViewGroup)?.removeView(it); it.destroy() }
        tabs.removeAt(idx)
        if (tabs.isEmpty()) newTab(null, true)
        else activeIdx = when {
            idx < activeIdx -> activeIdx - 1
            activeIdx >= tabs.size -> tabs.lastIndex
            else -> activeIdx
        }
    }

    fun switchTab(idx: Int) { if (idx in tabs.indices) activeIdx = idx }

    /** 为标签创建/复用 WebView。
     * 返回 null 表示 WebView 创建或配置失败，调用方据此停止挂载。 */
    fun obtainWebView(ctx: Context, tab: TabState): WebView? {
        tab.webView?.let { return it }
        // The failure flag stays set, so later calls return null at once instead of retrying
        // creation on every mount.
        if (tab.webViewFailed) return null
        val wv: WebView = try { WebView(ctx) } catch (e: Throwable) {
            tab.webViewFailed = true; return null
        }
        try {
            configureWebView(wv, tab)
        } catch (e: Throwable) {
            tab.webViewFailed = true
            try { wv.destroy() } catch (_: Throwable) {}
            return null
        }
        tab.webView = wv
        // 非首页时加载标签已有的网址
        tab.url?.let { if (!tab.home) try { wv.loadUrl(it) } catch (_: Throwable) {} }
        return wv
    }

    private fun configureWebView(wv: WebView, tab: TabState) {
        wv.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            setDisplayZoomControls(false)
            // textZoom is a percentage, so the default 100 means unscaled text.
            textZoom = zoom                       // 新建标签也套用当前字号缩放
            mediaPlaybackRequiresUserGesture = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                try { forceDark = if (darkWeb) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF } catch (_: Throwable) {}
        }
        wv.setBackgroundColor(if (darkWeb) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, req: WebResourceRequest): Boolean {
                val u = req.url.toString()
                // Returning false lets the WebView load http(s) itself; returning true below stops
                // the WebView from loading other schemes. NEW_TASK is needed because appCtx may
                // not be an Activity context.
                if (u.startsWith("http://") || u.startsWith("https://")) return false
                // 非 http(s) 交给系统（电话 / 短信 / 邮件等）
                try { appCtx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Exception) {}
                return true
            }
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // A new load clears the previous error and marks the tab busy; the favicon is kept
                // unless a new one arrives.
                tab.url = url; tab.error = null; tab.loading = true
                if (favicon != null) tab.favicon = favicon
            }
            override fun onPageFinished(view: WebView, url: String) {
                // view.url is preferred over the callback argument, and a blank title falls back
                // to the host, e.g. a page with no title on some host is titled with that host.
                tab.url = view.url ?: url; tab.loading = false; tab.progress = 100
                val t = view.title?.takeIf { it.isNotBlank() } ?: hostOf(tab.url)
                tab.title = t
                addHistory(tab.url, t)
            }
            override fun onReceivedError(view: WebView, req: WebResourceRequest, err: WebResourceError) {
                // Only main-frame failures set the tab error; failed images or scripts leave the
                // page shown.
                if (req.isForMainFrame) { tab.loading = false; tab.error = "页面加载失败（${err.errorCode}）：${err.description}" }
            }
        }
        wv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) { tab.progress = newProgress }
            override fun onReceivedTitle(view: WebView, title: String?) { title?.takeIf { it.isNotBlank() }?.let { tab.title = it } }
            override fun onReceivedIcon(view: WebView, icon: Bitmap?) { icon?.let { tab.favicon = it } }
        }
    }

    // ===== 导航 =====
    fun navigate(tab: TabState, url: String) {
        // Leaving home and clearing the error happen even when no WebView exists yet.
        tab.home = false; tab.error = null; tab.url = url
        tab.webView?.loadUrl(url)
    }
    fun navigateInput(raw: String) {
        // Input that normalizeInput turns into null is ignored with no navigation.
        val u = normalizeInput(raw, settings.engine) ?: return
        navigate(activeTab, u)
    }
    /**
     * Only flags the tab; the WebView keeps its page and history for a later return.
     */
    fun goHome(tab: TabState = activeTab) { tab.home = true; tab.error = null }
    fun goBack(tab: TabState = activeTab): Boolean {
        val wv = tab.webView
        // Returns false on the home view or with no back history, so the caller can handle back
        // itself.
        if (!tab.home && wv != null && wv.canGoBack()) { wv.goBack(); return true }
        return false
    }
    fun goForward(tab: TabState = activeTab) { val wv = tab.webView; if (wv != null && wv.canGoForward()) wv.goForward() }
    fun canForward(tab: TabState = activeTab): Boolean = tab.webView?.canGoForward() == true
    fun reload(tab: TabState = activeTab) { if (tab.home) return; tab.error = null; tab.webView?.reload() }

    /** 字号调节变更后，对所有已创建的 WebView 套用新缩放 */
    fun applyZoomToAll() { for (t in tabs) t.webView?.settings?.textZoom = zoom }

    // ===== 历史 / 书签 =====
    private fun addHistory(url: String?, title: String?) {
        // Nothing is recorded in incognito mode or for blank or about:blank URLs.
        if (incognito || url.isNullOrBlank() || url == "about:blank") return
        var h = historyList.toMutableList()
        // Revisiting a URL moves it to the front instead of adding a duplicate; with 200 entries
        // already, adding a new one drops the oldest.
        h.removeAll { it.url == url }
        h.add(0, HistoryItem(url, title.takeIf { !it.isNullOrBlank() } ?: hostOf(url), System.currentTimeMillis()))
        if (h.size > 200) h = h.subList(0, 200).toMutableList()
        historyList = h; store.saveHistory(h)
    }

    fun isBookmarked(url: String?): Boolean = url != null && bookmarks.any { it.url == url }
    fun toggleBookmark() {
        // Does nothing while the active tab has no URL; a blank title falls back to the host.
        val t = activeTab; val url = t.url ?: return
        val b = bookmarks.toMutableList()
        if (b.any { it.url == url }) {
            b.removeAll { it.url == url }; toast("已取消书签"); bookmarks = b; store.saveBookmarks(b)
        } else {
            b.add(0, LinkItem(t.title.takeIf { it.isNotBlank() } ?: hostOf(url), url))
            toast("已加书签"); bookmarks = b; store.saveBookmarks(b)
        }
    }
    fun removeBookmark(url: String) {
        val b = bookmarks.toMutableList(); b.removeAll { it.url == url }
        bookmarks = b; store.saveBookmarks(b)
    }
    fun clearHistory() { historyList = mutableListOf(); store.saveHistory(historyList) }
    /**
     * Both lists are cleared and saved, then the toast confirms.
     */
    fun clearAllData() { bookmarks = mutableListOf(); store.saveBookmarks(bookmarks); clearHistory(); toast("浏览数据已清除") }

    fun openExternal(url: String?) {
        if (url.isNullOrBlank()) return
        // With no app to handle the URL, the failure is reported by toast instead of thrown.
        try { appCtx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        catch (_: Exception) { toast("没有可打开此链接的应用") }
    }
}
