/*
 * Renders a share entry, disabled on the home tab, that closes the "menu" genie and then sets the
 * layer to "qr".
 */
package com.x2.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable

@Composable
internal fun ShareMenuContent(pal: Palette, tab: TabState, model: BrowserModel) {
    MenuItem(pal, Icons.Filled.Share, "分享二维码", !tab.home, on = false,
        onClick = { closeGenie(model, "menu"); model.setLayer("qr") })
}
