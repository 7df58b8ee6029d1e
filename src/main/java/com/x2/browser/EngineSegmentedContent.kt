/*
 * Renders a two-option engine picker: "baidu" shows as index 1 and any other value as 0, and
 * picking index 1 saves "baidu", otherwise "bing".
 */
package com.x2.browser

import androidx.compose.runtime.Composable

@Composable
internal fun EngineSegmentedContent(pal: Palette, s: Settings, model: BrowserModel) {
    Segmented(
        pal, listOf("必应", "百度"),
        if (s.engine == "baidu") 1 else 0,
        onChange = { i -> model.updateSettings { it.engine = if (i == 1) "baidu" else "bing" } }
    )
}
