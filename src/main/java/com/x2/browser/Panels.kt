/*
 * Builds the bodies of the three genie panels: the menu sheet, the tab grid and the zoom stepper.
 * Each one is minDim wide and drawn on panelSurface with the same 24 dp shape, glass flag and
 * backdrop. Each acts only through BrowserModel calls, and closes itself through its callback or
 * closeGenie after an action that leaves the panel. The menu cells come from helper composables
 * that read the model and the active tab themselves.
 */
package com.x2.browser

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.kyant.backdrop.backdrops.LayerBackdrop

private val PanelShape = RoundedCornerShape(24.dp)

/** The menu sheet: a search box over the menu items. */
@Composable
internal fun MenuSheet(model: BrowserModel, palette: Palette, minDim: Dp, glass: Boolean, backdrop: LayerBackdrop, onClose: () -> Unit) {
    // The bookmark and add-home cells below both judge this one tab.
    val tab = model.activeTab
    Column(
        Modifier.width(minDim).panelSurface(glass, backdrop, PanelShape, palette.glassTint).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Submitting runs the typed query through navigateInput and then calls onClose, so the
        // sheet shuts after a search.
        BasicTextField(
            model.menuQuery, { model.menuQuery = it },
            Modifier.fillMaxWidth().background(palette.chip, RoundedCornerShape(12.dp)).padding(12.dp)
                .semantics { contentDescription = "菜单搜索" },
            textStyle = TextStyle(color = palette.text, fontSize = 15.sp), singleLine = true,
            cursorBrush = SolidColor(palette.accent),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions { model.navigateInput(model.menuQuery); onClose() },
        )
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            NewTabMenuItem(palette, model)()
            SettingsMenuItem(palette, model)()
            HistoryMenuContent(palette, model)
            BookmarkMenuContent(palette, model.isBookmarked(tab.url), tab, model)
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            // Add-to-home is enabled only for a real page: not the home tab, and with a non-null
            // url.
            AddHomeMenuContent(palette, !tab.home && tab.url != null, tab, model)
            IncognitoMenuContent(palette, model)
            ShareMenuContent(palette, tab, model)
            ZoomMenuContent(palette, model)
        }
    }
}

/** The tabs panel: a grid of tab cards and a new-tab control. */
@Composable
internal fun TabsPanel(model: BrowserModel, palette: Palette, minDim: Dp, glass: Boolean, backdrop: LayerBackdrop) {
    Column(
        Modifier.width(minDim).panelSurface(glass, backdrop, PanelShape, palette.glassTint).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Label("标签页（${model.tabs.size}）", palette.text, 16, bold = true)
            // The new tab starts with a null url, and this panel then closes through its genie.
            PillBtn(palette, "＋ 新标签页", true) { model.newTab(null); closeGenie(model, "tabs") }
        }
        // A plain copy of the tab list, so that the index i used for the card, the key and the
        // click actions all point at the same tab during this composition.
        val tabs = model.tabs.toList()
        LazyVerticalGrid(GridCells.Fixed(2), Modifier.heightIn(max = minDim), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Two fixed columns, every card one span wide and keyed by tab id; the grid stops
            // growing at minDim and scrolls past that.
            items(
                tabs.size,
                TabsPanelKeyLambda({ _, t -> (t as TabState).id }, tabs),
                TabsPanelSpanLambda({ _, _, _ -> GridItemSpan(1) }, tabs),
                TabsPanelContentTypeLambda(tabs),
            ) { i ->
                val t = tabs[i]
                // Only the card at model.activeIdx gets the accent border; the rest use the line
                // colour.
                Row(
                    Modifier.background(palette.card, RoundedCornerShape(14.dp))
                        .border(2.dp, if (i == model.activeIdx) palette.accent else palette.line, RoundedCornerShape(14.dp))
                        .clickable(onClick = SwitchTabAction(model, i)).padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
                ) {
                    val icon = t.favicon
                    // A favicon bitmap is used when there is one; otherwise the card falls back to
                    // a letter avatar built from the url and title.
                    if (icon != null) Image(icon.asImageBitmap(), null, Modifier.size(28.dp))
                    else Avatar(avatarColor(t.url), avatarLetter(t.url, t.title), 28)
                    Label(t.title, palette.text, 13, modifier = Modifier.weight(1f))
                    // The close icon has its own clickable, so closing a tab does not also switch
                    // to it.
                    Image(
                        Icons.Filled.Close, "关闭标签", Modifier.size(18.dp).clickable(onClick = CloseTabAction(model, i)),
                        colorFilter = ColorFilter.tint(palette.sub),
                    )
                }
            }
        }
    }
}

/** The page zoom sheet: steps model.zoom by 10% and applies it to every tab. */
@Composable
internal fun ZoomSheet(model: BrowserModel, palette: Palette, minDim: Dp, glass: Boolean, backdrop: LayerBackdrop) {
    // Zoom is clamped to 50..200 before it is applied: 200 plus 10 stays 200 and 50 minus 10 stays
    // 50. applyZoomToAll still runs on every tap, clamped or not.
    fun step(d: Int) { model.zoom = (model.zoom + d).coerceIn(50, 200); model.applyZoomToAll() }
    Row(
        Modifier.width(minDim).panelSurface(glass, backdrop, PanelShape, palette.glassTint).padding(16.dp),
        Arrangement.SpaceBetween, Alignment.CenterVertically,
    ) {
        PillBtn(palette, "A-", false) { step(-10) }
        Label("${model.zoom}%", palette.text, 18, bold = true)
        PillBtn(palette, "A+", false) { step(10) }
    }
}

