/*
 * Renders a menu entry that flips model.incognito, shows its current value as the on state, toasts
 * the new mode and closes the menu.
 */
package com.x2.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable

@Composable
internal fun IncognitoMenuContent(pal: Palette, model: BrowserModel) {
    MenuItem(pal, Icons.Filled.Lock, "无痕模式", true, on = model.incognito, onClick = {
        model.incognito = !model.incognito
        model.toast(if (model.incognito) "无痕模式已开启" else "无痕模式已关闭")
        closeGenie(model, "menu")
    })
}
