/*
 * Renders an "Aa" menu entry that opens the "zoom" genie without closing the menu.
 */
package com.x2.browser

import androidx.compose.runtime.Composable

@Composable
internal fun ZoomMenuContent(pal: Palette, model: BrowserModel) {
    MenuItemText(pal, "Aa", "页面缩放", true, on = false, onClick = { openGenie(model, "zoom") })
}
