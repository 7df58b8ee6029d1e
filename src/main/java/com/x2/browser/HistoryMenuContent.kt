/*
 * Renders an always-enabled menu entry that first closes the "menu" genie, then sets the layer to
 * "history".
 */
package com.x2.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.runtime.Composable

@Composable
internal fun HistoryMenuContent(pal: Palette, model: BrowserModel) {
    MenuItem(pal, Icons.Filled.DateRange, "历史记录", true, on = false,
        onClick = { closeGenie(model, "menu"); model.setLayer("history") })
}
