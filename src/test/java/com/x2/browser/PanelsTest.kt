/*
 * Tests the two animated panels, the menu and the tab switcher, and the menu actions. Each panel
 * is driven by a genie object with a phase and an animated value. Tests read its phase and value
 * straight from the model, and read action feedback from toastMsg.
 */
package com.x2.browser

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanelsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun menuOpensWithGenieSearchesAndCloses() {
        val m = rule.start()
        // The test clock is stopped so the phases can be seen as they pass. Right after the tap
        // the phase is PreOpen; after 100 ms it is Opening, partway through; when it settles it is
        // Open with the value at 1.
        rule.mainClock.autoAdvance = false
        rule.tapIcon("菜单")
        assertEquals(GeniePhase.PreOpen, m.menuGenie.phase)
        rule.mainClock.advanceTimeBy(100)
        assertEquals(GeniePhase.Opening, m.menuGenie.phase)
        assertTrue(m.menuGenie.anim.value in 0.01f..0.99f)
        rule.mainClock.autoAdvance = true; rule.waitForIdle()
        assertEquals(GeniePhase.Open, m.menuGenie.phase)
        assertEquals(1f, m.menuGenie.anim.value)
        for (item in listOf("新标签页", "设置", "历史记录", "加书签", "添加到主页", "无痕模式", "分享二维码", "页面缩放"))
            rule.onNodeWithText(item).assertExists()
        // Submitting the menu search navigates and closes the menu at once, with phase Hidden and
        // value 0, not through a closing animation.
        rule.type("菜单搜索", "example.com")
        assertEquals("https://example.com", m.activeTab.url)
        assertEquals(GeniePhase.Hidden, m.menuGenie.phase)
        assertEquals(0f, m.menuGenie.anim.value)
        rule.onNodeWithText("新标签页").assertDoesNotExist()
    }

    @Test fun tabsPanelAddsSwitchesAndClosesTabs() {
        val m = rule.start()
        // The title is set so this tab can be picked by its text in the switcher.
        m.activeTab.title = "甲"
        rule.tapIcon("标签页")
        // Adding a tab makes it active (index 1 of 2) and closes the panel.
        rule.tap("＋ 新标签页")
        assertEquals(2, m.tabs.size)
        assertEquals(1, m.activeIdx)
        assertEquals(GeniePhase.Hidden, m.tabsGenie.phase)
        rule.tapIcon("标签页")
        rule.tap("甲")
        assertEquals(0, m.activeIdx)
        assertEquals(GeniePhase.Hidden, m.tabsGenie.phase)
        rule.tapIcon("标签页")
        // Closes the first tab twice, which is both tabs. The list never becomes empty: a new tab
        // replaces the last one.
        repeat(2) { rule.onAllNodesWithContentDescription("关闭标签")[0].performClick(); rule.waitForIdle() }
        assertEquals(1, m.tabs.size)
        rule.onNodeWithText("新标签页").assertExists()
    }

    @Test fun menuTogglesBookmarkAndIncognito() {
        val m = rule.start()
        rule.page("https://example.com/")
        rule.tapIcon("菜单"); rule.tap("加书签")
        // The bookmark stores the tab's current title together with its URL.
        assertEquals(listOf(LinkItem(m.activeTab.title, "https://example.com/")), m.bookmarks)
        assertEquals("已加书签", m.toastMsg)
        // On a bookmarked page, the same menu item shows "已收藏", and tapping it removes the
        // bookmark.
        rule.tapIcon("菜单"); rule.tap("已收藏")
        assertTrue(m.bookmarks.isEmpty())
        assertEquals("已取消书签", m.toastMsg)
        // History is cleared first, so the empty check below covers only the visit made in
        // incognito.
        m.clearHistory()
        rule.tapIcon("菜单"); rule.tap("无痕模式")
        assertTrue(m.incognito)
        assertEquals("无痕模式已开启", m.toastMsg)
        rule.page("https://example.org/")
        assertTrue(m.historyList.isEmpty())
        rule.tapIcon("菜单"); rule.tap("无痕模式")
        assertFalse(m.incognito)
    }

    @Test fun addToHomeRefusesARepeat() {
        val m = rule.start()
        rule.page("https://example.com/")
        rule.tapIcon("菜单"); rule.tap("添加到主页")
        // The new link is appended at the end of the quick links.
        assertEquals(LinkItem(m.activeTab.title, "https://example.com/"), m.settings.quickLinks.last())
        assertEquals("已添加到主页", m.toastMsg)
        rule.tapIcon("菜单"); rule.tap("添加到主页")
        // The repeat is refused, so the size stays at 9: the 8 defaults plus one.
        assertEquals(9, m.settings.quickLinks.size)
        assertEquals("这个页面已经在主页了", m.toastMsg)
    }

    @Test fun zoomSheetStepsZoomForAllTabs() {
        val m = rule.start()
        rule.page("https://example.com/")
        rule.tapIcon("菜单"); rule.tap("页面缩放")
        rule.onNodeWithText("100%").assertExists()
        // Each A+ step adds 10, so 100 becomes 110.
        rule.tap("A+")
        assertEquals(110, m.zoom)
        rule.onNodeWithText("110%").assertExists()
        assertEquals(110, m.activeTab.webView!!.settings.textZoom)
        m.newTab("https://example.org/"); rule.waitForIdle()
        // The zoom is held on the model and applied to WebViews created later, not only to the
        // current tab.
        assertEquals(110, m.activeTab.webView!!.settings.textZoom)
    }
}
