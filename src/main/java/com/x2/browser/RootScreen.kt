/*
 * Composes the whole browser screen and routes system Back. RootScreen works out the theme and
 * sizes and stacks, in draw order, the page area, the floating address bar and toolbar, the three
 * genie panels and the layer host. It registers handleBack with the caller once per model. The
 * toolbar writes each panel button's bounds into its GenieState, and the address bar swaps between
 * a display title and the raw URL as focus changes.
 */
package com.x2.browser

import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay
import java.time.format.DateTimeFormatter

private val BarShape = RoundedCornerShape(22.dp)

/** The browser screen: page area, address bar, toolbar, the genie panels and the open layer. */
@Composable
fun RootScreen(model: BrowserModel, setBackHandler: (() -> Boolean) -> Unit) {
    val s = model.settings
    // Any theme string other than light or dark follows the system setting.
    val dark = when (s.theme) { "light" -> false; "dark" -> true; else -> isSystemInDarkTheme() }
    // This re-runs only when the dark flag flips, pushing the new mode to the web content.
    LaunchedEffect(dark) { model.applyDarkWeb(dark) }
    // The handler is registered once per model and returns true when it has consumed Back.
    LaunchedEffect(model) { setBackHandler { handleBack(model) } }
    val palette = paletteFor(dark)
    val backdrop = rememberAppBackdrop()
    val addressFocus = remember { FocusRequester() }
    val conf = LocalConfiguration.current
    // The smaller screen side minus 24 dp sets every panel's width: a 360 by 800 dp screen gives
    // 336 dp.
    val minDim = (minOf(conf.screenWidthDp, conf.screenHeightDp) - 24).dp
    val tab = model.activeTab
    Box(Modifier.fillMaxSize().background(palette.bg)) {
        // The 72 dp at top and bottom leaves room for the address bar and toolbar, which float
        // over this box.
        Box(Modifier.fillMaxSize().appBackdropLayer(backdrop).background(palette.wallpaperBase).padding(top = 72.dp, bottom = 72.dp)) {
            // Keying on tab id gives each tab a fresh WebPage, so remembered values such as its
            // WebView never carry over to another tab.
            if (tab.home) HomePage(model, palette) else key(tab.id) { WebPage(model, tab, palette) }
        }
        AddressBar(model, tab, palette, addressFocus, Modifier.align(Alignment.TopCenter).panelSurface(s.glass, backdrop, BarShape, palette.glassTint))
        Toolbar(model, palette, Modifier.align(Alignment.BottomCenter).panelSurface(s.glass, backdrop, BarShape, palette.glassTint))
        // Later children draw on top: the panels cover the bars, and the layer host covers
        // everything.
        GeniePanel(model.menuGenie, palette, { closeGenie(model, "menu") }, menuSheetContent(model, palette, minDim, s, backdrop, addressFocus))
        GeniePanel(model.tabsGenie, palette, { closeGenie(model, "tabs") }, tabsPanelContent(model, palette, minDim, s, backdrop))
        GeniePanel(model.zoomGenie, palette, { closeGenie(model, "zoom") }, zoomSheetContent(model, palette, minDim, s, backdrop))
        LayerHost(model, palette, minDim, backdrop)
    }
}

/** System Back: an open panel, then a layer, then the page's own back, then home; false leaves it to the activity. */
private fun handleBack(model: BrowserModel): Boolean {
    // Panels are checked in zoom, tabs, menu order. A panel already Closing counts as shut, so a
    // second Back moves on to the next step.
    val open = listOf("zoom" to model.zoomGenie, "tabs" to model.tabsGenie, "menu" to model.menuGenie)
        .firstOrNull { it.second.phase != GeniePhase.Hidden && it.second.phase != GeniePhase.Closing }
    when {
        open != null -> closeGenie(model, open.first)
        model.layer != null -> closeLayer(model)
        // A true result from goBack ends the chain here; false falls through to going home.
        model.goBack() -> {}
        !model.activeTab.home -> model.goHome()
        else -> return false
    }
    // Every branch except the last one has consumed the event.
    return true
}

@Composable
private fun HomePage(model: BrowserModel, palette: Palette) {
    // Refreshes the clock and battery at once and then every 30 s; the loop ends when the home
    // page leaves composition.
    LaunchedEffect(Unit) { while (true) { model.refreshClockBattery(); delay(30_000) } }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Label(model.now.format(DateTimeFormatter.ofPattern("HH:mm")), palette.text, 56, bold = true)
        Label(model.today.format(DateTimeFormatter.ofPattern("M月d日 EEEE")), palette.sub, 15)
        // A negative battery value is shown as unknown.
        Label(if (model.battery < 0) "电量 未知" else "电量 ${model.battery}%", palette.sub, 13)
        Spacer(Modifier.height(32.dp))
        // Quick links go four to a row, so six links make a row of four and a row of two.
        for (row in model.settings.quickLinks.chunked(4)) Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            for (link in row) Column(
                Modifier.weight(1f).clickable { model.navigate(model.activeTab, link.url) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Avatar(avatarColor(link.url), avatarLetter(link.url, link.name), 48)
                Spacer(Modifier.height(6.dp))
                Label(link.name, palette.text, 12)
            }
            // Empty weighted slots fill a short row so its cells keep the quarter width of a full
            // row.
            repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

@Composable
private fun AddressBar(model: BrowserModel, tab: TabState, palette: Palette, focus: FocusRequester, modifier: Modifier) {
    var focused by remember { mutableStateOf(false) }
    // Home shows an empty field and a focused field shows the raw url; otherwise the bar shows the
    // title that titleFor derives from settings, bookmarks and history.
    val shown = if (tab.home) "" else if (focused) tab.url.orEmpty() else titleFor(tab.url, model.settings, model.bookmarks, model.historyList)
    // The text is re-seeded whenever the tab or the shown value changes. Focusing swaps the title
    // for the url, and a url change mid-edit replaces what was typed.
    var text by remember(tab.id, shown) { mutableStateOf(shown) }
    val focusManager = LocalFocusManager.current
    Row(modifier.padding(8.dp).fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(28.dp).background(palette.accent, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
            Label(Engines.get(model.settings.engine).letter, palette.surface, 14, bold = true)
        }
        Spacer(Modifier.width(10.dp))
        Box(Modifier.weight(1f)) {
            // The hint is drawn under the field in the same box, and only while the text is empty.
            if (text.isEmpty()) Label("搜索或输入网址", palette.sub, 15)
            // Go sends the raw text to navigateInput and then clears focus, which flips focused to
            // false and brings the title back.
            BasicTextField(
                text, { text = it },
                Modifier.fillMaxWidth().focusRequester(focus).onFocusChanged { focused = it.isFocused }
                    .semantics { contentDescription = "地址栏" },
                textStyle = TextStyle(color = palette.urlText, fontSize = 15.sp), singleLine = true,
                cursorBrush = SolidColor(palette.accent),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions { model.navigateInput(text); focusManager.clearFocus(force = true) },
            )
        }
    }
}

@Composable
private fun WebPage(model: BrowserModel, tab: TabState, palette: Palette) {
    val ctx = LocalContext.current
    // One WebView per tab, kept across recompositions; null means none could be made, and the
    // message below is shown instead.
    val wv = remember(tab) { model.obtainWebView(ctx, tab) }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (wv == null) Label("此标签页无法创建网页视图，无法显示页面", palette.danger, 14)
        else AndroidView({ (wv.parent as? ViewGroup)?.removeView(wv); wv }, Modifier.fillMaxSize())
        // A 2 dp bar whose width is progress over 100 of the page width, so a progress of 45 fills
        // 45%.
        if (tab.loading) Box(Modifier.align(Alignment.TopStart).fillMaxWidth(tab.progress / 100f).height(2.dp).background(palette.accent))
        val err = tab.error
        // The error panel covers the page completely and offers a reload or handing the url to
        // another app.
        if (err != null) Column(
            Modifier.fillMaxSize().background(palette.wallpaperBase).padding(24.dp),
            Arrangement.spacedBy(14.dp, Alignment.CenterVertically), Alignment.CenterHorizontally,
        ) {
            Label(err, palette.danger, 14)
            PillBtn(palette, "重试", true) { model.reload() }
            PillBtn(palette, "用其他应用打开", false) { model.openExternal(tab.url) }
        }
    }
}

@Composable
private fun Toolbar(model: BrowserModel, palette: Palette, modifier: Modifier) {
    val tab = model.activeTab
    // The WebView's history is no Compose state: each page start or finish asks it again.
    val canForward = remember(tab, tab.url, tab.loading) { model.canForward() }
    Row(modifier.padding(8.dp).fillMaxWidth().padding(6.dp), Arrangement.SpaceAround, Alignment.CenterVertically) {
        // This button runs the same chain as system Back, so it first closes an open panel or
        // layer; its result is ignored.
        ToolBtn(palette, Icons.AutoMirrored.Filled.ArrowBack, "后退") { handleBack(model) }
        ToolBtn(palette, Icons.AutoMirrored.Filled.ArrowForward, "前进", canForward) { model.goForward() }
        ToolBtn(palette, Icons.Filled.Home, "主页") { model.goHome() }
        // Records the button's root bounds on each layout pass, giving the menu panel its origin
        // to grow from and shrink back to.
        ToolBtn(palette, Icons.Filled.Menu, "菜单", modifier = Modifier.onGloballyPositioned { model.menuGenie.rect = it.boundsInRoot() }) {
            openGenie(model, "menu")
        }
        // The same origin recording for the tabs panel; the box shows the tab count inside a
        // rounded outline.
        Box(
            Modifier.size(44.dp).onGloballyPositioned { model.tabsGenie.rect = it.boundsInRoot() }
                .clickable { openGenie(model, "tabs") }.semantics { contentDescription = "标签页" },
            contentAlignment = Alignment.Center,
        ) {
            Box(Modifier.size(24.dp).border(2.dp, palette.text, RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
                Label("${model.tabs.size}", palette.text, 12, bold = true)
            }
        }
        // Refresh is off on the home page, where there is no page to reload.
        ToolBtn(palette, Icons.Filled.Refresh, "刷新", !tab.home) { model.reload() }
    }
}

@Composable
private fun ToolBtn(palette: Palette, icon: ImageVector, label: String, enabled: Boolean = true, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Disabled buttons fade to 35% and stop taking taps; the label doubles as the icon's content
    // description.
    Box(modifier.size(44.dp).alpha(if (enabled) 1f else 0.35f).clickable(enabled = enabled, onClick = onClick), contentAlignment = Alignment.Center) {
        Image(icon, label, Modifier.size(24.dp), colorFilter = ColorFilter.tint(palette.text))
    }
}
