package com.x2.browser

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.kyant.backdrop.backdrops.LayerBackdrop

/** Genie panel body holding the tabs panel. */
internal fun tabsPanelContent(
    model: BrowserModel,
    palette: Palette,
    minDim: Dp,
    settings: Settings,
    backdrop: LayerBackdrop,
): @Composable BoxScope.() -> Unit = {
    TabsPanel(model, palette, minDim, settings.glass, backdrop)
}
