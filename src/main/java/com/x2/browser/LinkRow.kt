/*
 * Renders one saved link as a list row whose trailing action removes the bookmark and whose tap
 * opens the URL in the active tab.
 */
package com.x2.browser

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LinkRow(
    private val items: List<*>,
    private val pal: Palette,
    private val model: BrowserModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, ix: Int) {
        // The cast is unchecked, so a non-LinkItem here throws.
        val item = items[ix] as LinkItem
        ListRow(
            pal,
            avatarColor(item.url),
            avatarLetter(item.url, item.name),
            item.name,
            hostOf(item.url),
            { model.removeBookmark(item.url) },
        ) {
            model.navigate(model.activeTab, item.url)
            closeLayer(model)
        }
    }
}
