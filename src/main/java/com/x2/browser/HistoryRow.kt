/*
 * Renders one history entry as a list row; tapping it opens the entry's URL in the active tab,
 * then closes the layer.
 */
package com.x2.browser

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal class HistoryRow(
    private val items: List<*>,
    private val pal: Palette,
    private val fmt: DateTimeFormatter,
    private val model: BrowserModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, ix: Int) {
        // The cast is unchecked, so a non-HistoryItem at this position throws.
        val item = items[ix] as HistoryItem
        // Blank titles fall back to the host; the subtitle adds a time formatted in the system
        // default zone.
        ListRow(
            pal, avatarColor(item.url), avatarLetter(item.url, item.title),
            item.title.takeIf { it.isNotBlank() } ?: hostOf(item.url),
            "${hostOf(item.url)} · ${Instant.ofEpochMilli(item.ts).atZone(ZoneId.systemDefault()).format(fmt)}",
            null,
        ) { model.navigate(model.activeTab, item.url); closeLayer(model) }
    }
}
