/*
 * Drives the whole app through MainActivity under Robolectric with a Compose test rule, tapping
 * on-screen labels and content descriptions and then checking BrowserModel state and the
 * Robolectric WebView shadow. The AppRule extension helpers wait for idle after each interaction,
 * so assertions see the recomposed UI and the updated model. page() navigates through the model
 * and then calls the shadow's WebViewClient callbacks itself, so the model sees a finished page
 * with no network involved. Almost every test begins with start(), because a fresh install opens
 * on the onboarding screen.
 */
package com.x2.browser

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.format.DateTimeFormatter

/**
 * Short name for the rule type that createAndroidComposeRule<MainActivity>() returns, so the
 * helpers below can extend it.
 */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Reads activity.model on every access, so after scenario.recreate() it returns the new activity's
 * model. A model captured earlier still points at the old one.
 */
val AppRule.model get() = activity.model

/**
 * Waiting for idle after the click lets the caller assert on recomposed UI and model changes
 * straight away.
 */
fun AppRule.tap(text: String) { onNodeWithText(text).performClick(); waitForIdle() }

fun AppRule.tapIcon(desc: String) { onNodeWithContentDescription(desc).performClick(); waitForIdle() }

/** Finishes the onboarding and returns the model. */
fun AppRule.start(): BrowserModel { tap("开始使用"); return model }

/**
 * Replaces the whole field text and then sends the IME action, which is how the field submits.
 * Both lookups use the content description, so exactly one node may carry it.
 */
fun AppRule.type(field: String, text: String) {
    onNodeWithContentDescription(field).performTextReplacement(text)
    onNodeWithContentDescription(field).performImeAction(); waitForIdle()
}

/** Loads url in the active tab and lets its WebView report the page as finished. */
fun AppRule.page(url: String) {
    // Goes through the model, as typed input would, so the active tab gets its URL and its
    // WebView.
    model.navigateInput(url); waitForIdle()
    // Assumes that navigation gave the active tab a WebView; otherwise this line throws.
    val wv = model.activeTab.webView!!
    // Started and then finished, in the order a real load reports them; the favicon is null.
    shadowOf(wv).webViewClient.run { onPageStarted(wv, url, null); onPageFinished(wv, url) }
    waitForIdle()
}

/**
 * Minimal request for the client callbacks: main frame, user gesture, GET, no headers, never a
 * redirect.
 */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun onboardingShowsOnFirstStartOnly() {
        rule.onNodeWithText("开始使用").assertExists()
        val m = rule.start()
        // Checks the flag in memory and also as read back through a new Store, so it must have
        // been written at once.
        assertTrue(m.settings.onboarded && Store(rule.activity).loadSettings().onboarded)
        rule.onNodeWithText("必应").assertExists()
        // Recreating the activity reloads the settings from the store. A null layer means the
        // onboarding overlay is not shown again.
        rule.activityRule.scenario.recreate()
        assertNull(rule.model.layer)
        rule.onNodeWithText("开始使用").assertDoesNotExist()
    }

    @Test fun homeShowsClockBatteryAndOpensQuickLink() {
        val m = rule.start()
        // The clock shows m.now as HH:mm.
        rule.onNodeWithText(m.now.format(DateTimeFormatter.ofPattern("HH:mm"))).assertExists()
        // A battery value of -1 shows the unknown label. 57 shows "电量 57%".
        m.battery = -1; rule.waitForIdle()
        rule.onNodeWithText("电量 未知").assertExists()
        m.battery = 57; rule.waitForIdle()
        rule.onNodeWithText("电量 57%").assertExists()
        // A quick-link tap leaves the home page, sets the tab URL and loads that URL into the
        // WebView.
        rule.tap("知乎")
        assertEquals("https://www.zhihu.com", m.activeTab.url)
        assertFalse(m.activeTab.home)
        assertEquals("https://www.zhihu.com", shadowOf(m.activeTab.webView).lastLoadedUrl)
    }

    @Test fun addressBarNavigatesInput() {
        val m = rule.start()
        rule.type("地址栏", "example.com")
        assertEquals("https://example.com", m.activeTab.url)
        // Whitespace-only input is ignored and the current URL is kept.
        rule.type("地址栏", "  ")
        assertEquals("https://example.com", m.activeTab.url)
        // Input with a space becomes a Bing search; the space is encoded as "+".
        rule.type("地址栏", "a b")
        assertEquals("https://www.bing.com/search?q=a+b", m.activeTab.url)
    }

    @Test fun webPageShowsTitleErrorRetryAndHandsOffOtherSchemes() {
        val m = rule.start()
        rule.page("https://example.com/")
        rule.onNodeWithText("https://example.com/").assertExists()
        val wv = m.activeTab.webView!!
        // The title comes through the WebChromeClient, not the page-finished callback.
        shadowOf(wv).webChromeClient.onReceivedTitle(wv, "Example Domain"); rule.waitForIdle()
        assertEquals("Example Domain", m.activeTab.title)
        val client = shadowOf(wv).webViewClient
        // The error banner shows both the code and the description: code -2 with "net down"
        // becomes "页面加载失败（-2）：net down".
        client.onReceivedError(wv, request("https://example.com/"), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net down"
        })
        rule.waitForIdle()
        rule.onNodeWithText("页面加载失败（-2）：net down").assertExists()
        // Retry clears the tab's error, and the banner with its button goes away.
        rule.tap("重试")
        assertNull(m.activeTab.error)
        rule.onNodeWithText("重试").assertDoesNotExist()
        // A non-web scheme is not loaded in the WebView. The client returns true and starts an
        // activity with that URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(wv, request("tel:10086")))
        assertEquals("tel:10086", shadowOf(rule.activity.application).nextStartedActivity.dataString)
        // A tab whose WebView could not be created shows a fixed message in place of the page.
        m.newTab("https://example.org"); m.activeTab.webViewFailed = true; rule.waitForIdle()
        rule.onNodeWithText("此标签页无法创建网页视图，无法显示页面").assertExists()
    }

    /**
     * onBackPressed is deprecated, so it is called here with the warning suppressed.
     */
    @Suppress("DEPRECATION")
    @Test fun backClosesPanelThenLayerThenPageThenHome() {
        val m = rule.start()
        // Each back press is followed by idle so the next assertion sees its effect. The order
        // checked below is: open panel, then layer, then web history, then home, then finish the
        // activity.
        val back = { rule.activity.onBackPressed(); rule.waitForIdle() }
        rule.page("https://example.com/")
        rule.tapIcon("菜单")
        back()
        assertEquals(GeniePhase.Hidden, m.menuGenie.phase)
        m.setLayer("settings"); back()
        assertNull(m.layer)
        val wv = shadowOf(m.activeTab.webView)
        // While the WebView can go back, back goes to web history and the tab stays on the page.
        wv.setCanGoBack(true); back()
        assertEquals(1, wv.goBackInvocations)
        // With no web history, back returns to the home page and does not finish the activity.
        wv.setCanGoBack(false); back()
        assertTrue(m.activeTab.home)
        assertFalse(rule.activity.isFinishing)
        // Only a back press on the home page finishes the activity.
        back()
        assertTrue(rule.activity.isFinishing)
    }

    @Test fun toolbarGoesForwardReloadsAndHome() {
        val m = rule.start()
        rule.page("https://example.com/")
        val web = m.activeTab.webView!!
        val wv = shadowOf(web)
        // With empty history, the forward button does not call goForward.
        rule.tapIcon("前进")
        assertEquals(0, wv.goForwardInvocations)
        // Two entries followed by goBack give the WebView a forward entry. onPageStarted is fired
        // after goBack, and only then does the next forward tap reach goForward.
        wv.pushEntryToHistory("https://example.com/"); wv.pushEntryToHistory("https://example.com/b")
        web.goBack(); wv.webViewClient.onPageStarted(web, "https://example.com/", null); rule.waitForIdle()
        rule.tapIcon("前进")
        assertEquals(1, wv.goForwardInvocations)
        // The home button shows the home page, which includes the search-engine label.
        rule.tapIcon("主页")
        assertTrue(m.activeTab.home)
        rule.onNodeWithText("必应").assertExists()
    }
}
