/*
 * Renders the bookmark toggle entry. It is disabled on the home tab and shown as on when the page
 * is bookmarked; a tap toggles the bookmark, then closes the menu.
 */
package com.x2.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable

@Composable
internal fun BookmarkMenuContent(pal: Palette, bookmarked: Boolean, tab: TabState, model: BrowserModel) {
    MenuItem(pal, Icons.Filled.Star, if (bookmarked) "已收藏" else "加书签", !tab.home, on = bookmarked,
        onClick = { model.toggleBookmark(); closeGenie(model, "menu") })
}
