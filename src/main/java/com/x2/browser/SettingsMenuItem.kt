/*
 * Menu entry labelled "settings" that, when tapped, first calls closeGenie with "menu" and then
 * sets the layer to "settings".
 */
package com.x2.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable

internal class SettingsMenuItem(
    private val pal: Palette,
    private val model: BrowserModel,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        MenuItem(pal, Icons.Filled.Settings, "设置", true, false) { closeGenie(model, "menu"); model.setLayer("settings") }
    }
}
