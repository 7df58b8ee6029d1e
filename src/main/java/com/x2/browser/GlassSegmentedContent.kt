/*
 * Renders a two-option picker that sets the glass setting to true only when index 1 is chosen.
 */
package com.x2.browser

import androidx.compose.runtime.Composable

@Composable
internal fun GlassSegmentedContent(pal: Palette, s: Settings, model: BrowserModel) {
    Segmented(
        pal, listOf("素面", "玻璃"),
        if (s.glass) 1 else 0,
        onChange = { i -> model.updateSettings { it.glass = (i == 1) } }
    )
}
