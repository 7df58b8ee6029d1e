package com.x2.browser

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import com.kyant.backdrop.backdrops.LayerBackdrop

/** Genie panel body holding the menu sheet; closing it refocuses the address bar off the home tab. */
internal fun menuSheetContent(
    model: BrowserModel,
    palette: Palette,
    minDim: Dp,
    settings: Settings,
    backdrop: LayerBackdrop,
    addressFocus: FocusRequester,
): @Composable BoxScope.() -> Unit = {
    MenuSheet(
        model,
        palette,
        minDim,
        settings.glass,
        backdrop,
        remember(model) { { closeGenie(model, "menu"); if (!model.activeTab.home) addressFocus.requestFocus() } },
    )
}
