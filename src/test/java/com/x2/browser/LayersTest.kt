/*
 * Tests the full-screen layers: history, bookmarks, settings and the QR share. Each test opens a
 * layer from the menu or with setLayer and taps entries. It then checks the model and what a new
 * Store reads back. The open layer is the string in model.layer, and null means none is shown.
 */
package com.x2.browser

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class LayersTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun historyListOpensAPageAndClearsOnSecondTap() {
        val m = rule.start()
        rule.page("https://example.com/")
        rule.page("https://example.org/")
        rule.tapIcon("菜单"); rule.tap("历史记录")
        assertEquals("history", m.layer)
        // Tapping a history entry opens it in the active tab and closes the layer.
        rule.tap("https://example.com/")
        assertEquals("https://example.com/", m.activeTab.url)
        assertNull(m.layer)
        rule.tapIcon("菜单"); rule.tap("历史记录")
        // The first tap only arms the clear: both entries remain and the button text changes. The
        // second tap empties the list and shows the empty label.
        rule.tap("清空")
        assertEquals(2, m.historyList.size)
        rule.tap("再点一次清空")
        assertTrue(m.historyList.isEmpty())
        rule.onNodeWithText("暂无记录").assertExists()
        rule.tap("关闭")
        assertNull(m.layer)
    }

    @Test fun bookmarkListOpensAndRemoves() {
        val m = rule.start()
        rule.page("https://example.com/")
        m.toggleBookmark(); m.goHome()
        m.setLayer("history"); rule.waitForIdle()
        // This label switches the history layer over to the bookmark list.
        rule.tap("书签")
        rule.tap("https://example.com/")
        assertEquals("https://example.com/", m.activeTab.url)
        assertNull(m.layer)
        m.setLayer("history"); rule.waitForIdle()
        rule.tap("书签")
        rule.tapIcon("删除")
        // Removal must reach storage as well as the in-memory list.
        assertTrue(m.bookmarks.isEmpty() && Store(rule.activity).loadBookmarks().isEmpty())
    }

    @Test fun settingsAreSavedAndReadBackOnRestart() {
        val m = rule.start()
        rule.page("https://example.com/")
        m.toggleBookmark()
        rule.tapIcon("菜单"); rule.tap("设置")
        // The dark theme sets darkWeb at once, before any restart.
        rule.tap("深色"); rule.tap("百度"); rule.tap("玻璃")
        assertTrue(m.darkWeb)
        // Clearing browsing data empties both bookmarks and history.
        rule.tap("清除浏览数据")
        assertTrue(m.bookmarks.isEmpty() && m.historyList.isEmpty())
        rule.activityRule.scenario.recreate()
        val s = rule.model.settings
        // After recreate, the theme, engine and glass choices come back from storage as "dark",
        // "baidu" and true.
        assertEquals(listOf("dark", "baidu", true), listOf(s.theme, s.engine, s.glass))
        assertTrue(rule.model.darkWeb)
    }

    /**
     * Native graphics is needed so the captured bitmap holds the drawn QR modules.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun shareShowsQrCodeOfThePage() {
        val m = rule.start()
        rule.page("https://example.com/")
        rule.tapIcon("菜单"); rule.tap("分享二维码")
        assertEquals("qr", m.layer)
        val img = rule.onNodeWithContentDescription("二维码").captureToImage().asAndroidBitmap()
        // The bitmap's ARGB pixels are copied into an int array, which is what RGBLuminanceSource
        // takes. They are then binarised and decoded, and the result must equal the page URL.
        val px = IntArray(img.width * img.height).also { img.getPixels(it, 0, img.width, 0, 0, img.width, img.height) }
        val bits = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(img.width, img.height, px)))
        assertEquals("https://example.com/", QRCodeReader().decode(bits).text)
    }
}
