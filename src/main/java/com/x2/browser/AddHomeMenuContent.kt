/*
 * Renders the "add to home" menu entry, which saves the current tab as a quick link and reports
 * the result in a toast.
 */
package com.x2.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.runtime.Composable

@Composable
internal fun AddHomeMenuContent(pal: Palette, canAddHome: Boolean, tab: TabState, model: BrowserModel) {
    MenuItem(pal, Icons.Filled.Home, "添加到主页", canAddHome, on = false, onClick = {
        val u = tab.url
        if (u != null) {
            val t = tab.title
            // A blank title falls back to hostOf(u). A null URL adds nothing, but the menu still
            // closes.
            val name = if (t.isBlank()) hostOf(u) else t
            // A false result from addQuickLink picks the "already on the home page" message.
            model.toast(if (model.addQuickLink(name, u)) "已添加到主页" else "这个页面已经在主页了")
        }
        closeGenie(model, "menu")
    })
}
