package com.x2.browser

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy

/**
 * Version-gated liquid-glass wrapper using the backdrop library.
 *
 * The real lens is gated to API 33+. Below 33 we degrade gracefully to a translucent surface.
 */
@Composable
fun rememberAppBackdrop(): LayerBackdrop = rememberLayerBackdrop()

/**
 * Throws ClassCastException unless backdrop is a LayerBackdrop, such as the one from
 * rememberAppBackdrop().
 */
fun Modifier.appBackdropLayer(backdrop: Backdrop): Modifier =
    this.layerBackdrop(backdrop as LayerBackdrop)

/**
 * Re-read on each access. The drawBackdrop path is taken only when this is true.
 */
val glassSupported: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

/**
 * Liquid-glass surface. Degrades to a translucent tint when the effect modifier is unavailable
 * (API < 33) or when no backdrop is supplied.
 */
fun Modifier.panelSurface(
    glass: Boolean,
    backdrop: Backdrop?,
    shape: Shape,
    tint: Color,
): Modifier {
    // All three must hold. Otherwise the panel falls back to a flat tint.
    return if (glass && backdrop != null && glassSupported) {
        // Effects apply in order: a 24dp blur, a lens with 12dp and 24dp, then vibrancy. The dp
        // values are converted in the draw scope, so they follow screen density.
        this.drawBackdrop(
            backdrop = backdrop,
            shape = { shape },
            effects = {
                blur(24.dp.toPx())
                lens(12.dp.toPx(), 24.dp.toPx())
                vibrancy()
            },
            onDrawSurface = {
                drawRect(tint) // translucent tint over the glass
            },
        )
    } else {
        // Same tint and shape as the glass path, so the outline and colour match, just without
        // blur.
        this.background(tint, shape)
    }
}
