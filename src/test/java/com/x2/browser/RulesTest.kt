/*
 * Checks history, tab, input and quick-link rules and the store's handling of bad data. It calls
 * BrowserModel and Store directly, with no UI. The Store shares the application's preferences, so
 * a new Store reads back what the model wrote. finish() navigates and then fires onPageFinished,
 * the point where a page is added to history.
 */
package com.x2.browser

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the jobs rest on, through the model and store the app builds. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A new model and Store are built for each test on the application context.
     */
    private val model = BrowserModel(app, Store(app))

    private fun finish(url: String) {
        val tab = model.activeTab
        model.navigate(tab, url)
        // obtainWebView must return a WebView for the tab, or the !! throws.
        val wv = model.obtainWebView(app, tab)!!
        shadowOf(wv).webViewClient.onPageFinished(wv, url)
    }

    @Test fun historySkipsBlankMovesRevisitsToFrontAndKeeps200() {
        // about:blank never enters history.
        finish("about:blank")
        assertTrue(model.historyList.isEmpty())
        (0..200).forEach { finish("https://e.com/$it") }
        // 0..200 is 201 URLs, so the cap of 200 drops e.com/0 and leaves e.com/200 in front.
        // Revisiting e.com/5 moves it to the front without a duplicate, so the size stays 200 and
        // the order starts 5, 200.
        finish("https://e.com/5")
        assertEquals(200, model.historyList.size)
        assertEquals(listOf("https://e.com/5", "https://e.com/200"), model.historyList.take(2).map { it.url })
        assertEquals(200, Store(app).loadHistory().size)
    }

    @Test fun closingTabsKeepsTheActiveOneAndNeverEmpties() {
        // One starting tab plus four new ones gives five, at indices 0 to 4.
        repeat(4) { model.newTab(null) }
        // Closing a tab before the active one moves the active index from 3 to 2, so the same tab
        // stays active.
        model.switchTab(3); model.closeTab(1)
        assertEquals(2, model.activeIdx)
        // Four tabs are left. Closing the active last tab at index 3 makes index 2 active.
        model.switchTab(3); model.closeTab(3)
        assertEquals(2, model.activeIdx)
        // Closing at 0 three times empties the three remaining tabs. The last close leaves a
        // single home tab instead of none.
        repeat(3) { model.closeTab(0) }
        assertEquals(1, model.tabs.size)
        assertTrue(model.activeTab.home)
    }

    @Test fun inputBecomesUrlOrSearch() {
        // Whitespace-only input gives null.
        assertNull(normalizeInput("  ", "bing"))
        // Input that already has a scheme is only trimmed; its case is kept.
        assertEquals("HTTP://A.b", normalizeInput(" HTTP://A.b ", "bing"))
        assertEquals("https://a.b/c?d", normalizeInput("a.b/c?d", "bing"))
        // Search text is form-encoded for the engine: the space becomes "+" and "&" becomes "%26".
        assertEquals("https://www.baidu.com/s?wd=a+b%26c", normalizeInput("a b&c", "baidu"))
        // An unknown engine name falls back to Bing.
        assertEquals("https://www.bing.com/search?q=x", normalizeInput("x", "other"))
    }

    @Test fun quickLinksRefuseRepeatsAndAThirteenth() {
        (1..4).forEach { assertTrue(model.addQuickLink("s$it", "https://s$it.com")) }
        // A fifth new link is refused because the list is full.
        assertFalse(model.addQuickLink("s", "https://s5.com"))
        // A URL already in the list is refused.
        assertFalse(model.addQuickLink("s", "https://s1.com"))
        assertEquals(12, Store(app).loadSettings().quickLinks.size)
    }

    @Test fun storeKeepsWhatItReadsFromBadData() {
        // Raw JSON is written under the keys the store reads. "glass" has the wrong type, the
        // quick-link list is empty, and the second bookmark is not an object.
        app.getSharedPreferences("x2browser", Context.MODE_PRIVATE).edit()
            .putString("settings", """{"engine":"baidu","glass":"x","quickLinks":[]}""")
            .putString("bookmarks", """[{"title":"A","url":"https://a.com"},1]""").commit()
        val s = Store(app).loadSettings()
        assertEquals("baidu", s.engine)
        // An empty quick-link list reads back as the defaults, while the valid engine value is
        // kept.
        assertEquals(defaultQuickLinks(), s.quickLinks)
        // The element that is not an object is skipped and the valid bookmark is kept.
        assertEquals(listOf(LinkItem("A", "https://a.com")), Store(app).loadBookmarks())
    }
}
