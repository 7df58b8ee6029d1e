/*
 * Shows one full-screen modal at a time, chosen by the string in model.layer; setting that field
 * opens it and closeLayer clears it. LayerHost draws a blocking scrim and a panel whose body
 * depends on the name. HistoryLayer switches between the history and bookmark lists and hands each
 * list to its row and key helpers. Panel-local choices live in remember, so they reset whenever
 * the layer closes and the host leaves composition.
 */
package com.x2.browser

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.kyant.backdrop.backdrops.LayerBackdrop
import java.time.format.DateTimeFormatter

fun closeLayer(model: BrowserModel) { model.layer = null }

/** The open layer (model.layer) over the whole screen: onboard, history, settings or qr. */
@Composable
internal fun LayerHost(model: BrowserModel, palette: Palette, minDim: Dp, backdrop: LayerBackdrop) {
    val name = model.layer ?: return
    val s = model.settings
    // The empty clickable, which has no indication, swallows taps on the scrim; unlike the genie
    // panels, tapping outside does not close a layer.
    Box(
        Modifier.fillMaxSize().background(palette.scrim).clickable(remember { MutableInteractionSource() }, null) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.width(minDim).panelSurface(s.glass, backdrop, RoundedCornerShape(24.dp), palette.glassTint).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            when (name) {
                "onboard" -> {
                    Label("欢迎使用 X2 浏览器", palette.text, 20, bold = true)
                    Label("输入网址或关键词即可上网，菜单里有书签、历史、无痕与设置。", palette.sub, 13, lines = 3)
                    PillBtn(palette, "开始使用", true) { model.updateSettings { it.onboarded = true }; closeLayer(model) }
                }
                "history" -> HistoryLayer(model, palette, minDim)
                "settings" -> {
                    LayerTitle(model, palette, "设置")
                    Label("搜索引擎", palette.sub, 13); EngineSegmentedContent(palette, s, model)
                    Label("外观", palette.sub, 13); ThemeSegmentedContent(palette, s, model)
                    Label("面板", palette.sub, 13); GlassSegmentedContent(palette, s, model)
                    PillBtn(palette, "清除浏览数据", false) { model.clearAllData() }
                }
                "qr" -> {
                    LayerTitle(model, palette, "分享二维码")
                    val url = model.activeTab.url.orEmpty()
                    // The URL is re-encoded only when it changes, not on every recomposition.
                    val bits = remember(url) { QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 0, 0) }
                    // minDim less 40 dp is exactly the panel's inner width after its 20 dp padding
                    // on both sides.
                    Canvas(Modifier.size(minDim - 40.dp).background(Color.White).semantics { contentDescription = "二维码" }) {
                        // Each module becomes an m-by-m square, m being the canvas width over the
                        // matrix width; for example, 300 px over 33 modules gives about 9.09 px.
                        val m = size.width / bits.width
                        for (x in 0 until bits.width) for (y in 0 until bits.height)
                            if (bits[x, y]) drawRect(Color.Black, Offset(x * m, y * m), Size(m, m))
                    }
                    Label(url, palette.urlText, 12)
                }
            }
        }
    }
}

@Composable
private fun LayerTitle(model: BrowserModel, palette: Palette, title: String) {
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Label(title, palette.text, 18, bold = true)
        PillBtn(palette, "关闭", false) { closeLayer(model) }
    }
}

/** History and bookmarks, one list at a time; the clear button is for history. */
@Composable
private fun ColumnScope.HistoryLayer(model: BrowserModel, palette: Palette, minDim: Dp) {
    // These hold which list is shown and whether a clear is being confirmed; both start false each
    // time the layer opens.
    val showMarks = remember { mutableStateOf(false) }
    val confirmClear = remember { mutableStateOf(false) }
    LayerTitle(model, palette, if (showMarks.value) "书签" else "历史记录")
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        PillBtn(palette, "历史", !showMarks.value) { showMarks.value = false }
        PillBtn(palette, "书签", showMarks.value) { showMarks.value = true }
        // ListPanelClearButton returns a composable that is invoked at once. It appears only in
        // history mode and is handed this layer's confirmClear state.
        if (!showMarks.value) ListPanelClearButton(palette, model, confirmClear)()
    }
    val fmt = remember { DateTimeFormatter.ofPattern("M月d日 HH:mm") }
    // The list is capped at 1.2 times minDim, for example about 403 dp when minDim is 336 dp.
    LazyColumn(Modifier.heightIn(max = minDim * 1.2f)) {
        if (showMarks.value) {
            val marks = model.bookmarks
            val row = LinkRow(marks, palette, model)
            // The key lambda reads each item's url, and every row shares the null content type.
            items(marks.size, LinkKey({ (it as LinkItem).url }, marks), LinkContentType(LinkDefaultContentType, marks)) { row(this, it) }
        } else {
            val hist = model.historyList
            val row = HistoryRow(hist, palette, fmt, model)
            items(hist.size, HistoryKey({ (it as HistoryItem).url }, hist), HistoryContentType(HistoryDefaultContentType, hist)) { row(this, it) }
        }
    }
    // The placeholder sits under the empty list rather than replacing it, and it follows whichever
    // list is selected.
    if ((if (showMarks.value) model.bookmarks else model.historyList).isEmpty()) Label("暂无记录", palette.sub, 13, modifier = Modifier.padding(8.dp))
}
