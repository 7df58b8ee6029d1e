/*
 * Renders a three-option theme picker where "light" is 0 and "dark" is 1, and any other stored
 * value shows as 2, which saves "auto".
 */
package com.x2.browser

import androidx.compose.runtime.Composable

@Composable
internal fun ThemeSegmentedContent(pal: Palette, s: Settings, model: BrowserModel) {
    Segmented(
        pal, listOf("浅色", "深色", "自动"),
        when(s.theme){ "light"->0; "dark"->1; else->2 },
        onChange = { i -> model.updateSettings { it.theme = listOf("light","dark","auto")[i] } }
    )
}
