/*
 * Menu entry labelled "new tab" that, when tapped, calls newTab with null and then closeGenie with
 * "menu".
 */
package com.x2.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable

internal class NewTabMenuItem(
    private val pal: Palette,
    private val model: BrowserModel,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        MenuItem(pal, Icons.Filled.Add, "新标签页", true, false) { model.newTab(null); closeGenie(model, "menu") }
    }
}
