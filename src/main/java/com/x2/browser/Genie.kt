/*
 * Animates three pop-up panels between a toolbar button and their resting place. Callers pick a
 * panel by name and call openGenie or closeGenie, which pass the call to the matching GenieState.
 * GeniePanel watches that state's phase and anim, records the panel into a graphics layer and
 * redraws it stretched between state.rect and the panel's own bounds. Both rectangles are in root
 * coordinates, so the interpolation needs no conversion.
 */
package com.x2.browser

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

/**
 * Any name other than menu or tabs, including a misspelt one, resolves to the zoom panel.
 */
private fun genieOf(model: BrowserModel, name: String): GenieState = when (name) {
    "menu" -> model.menuGenie
    "tabs" -> model.tabsGenie
    else -> model.zoomGenie
}

fun openGenie(model: BrowserModel, name: String) = genieOf(model, name).open()

fun closeGenie(model: BrowserModel, name: String) = genieOf(model, name).close()

/**
 * Drives a GenieState: PreOpen lays the panel out unseen and takes its bitmap, Opening grows that
 * bitmap from rect (the button it opens from) to the panel, Open shows the live panel, and Closing
 * shrinks a fresh bitmap back before Hidden. A tap on the scrim calls onDismiss.
 */
@Composable
internal fun GeniePanel(state: GenieState, palette: Palette, onDismiss: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    if (state.phase == GeniePhase.Hidden) return
    val layer = rememberGraphicsLayer()
    var bounds by remember { mutableStateOf(Rect.Zero) }
    // The effect is keyed on phase, so every phase change cancels the step still running and
    // starts the next one, which animates from wherever anim already stands.
    LaunchedEffect(state.phase) {
        when (state.phase) {
            GeniePhase.PreOpen -> {
                // Waiting one frame lets drawWithContent record the content into the layer before
                // it is read back. A failed capture leaves bitmap null, and drawing then falls
                // back to the live layer.
                withFrameNanos {}
                state.bitmap = try { layer.toImageBitmap() } catch (_: Throwable) { null }
                state.phase = GeniePhase.Opening
            }
            GeniePhase.Opening -> { state.anim.animateTo(1f, tween(320)); state.phase = GeniePhase.Open }
            GeniePhase.Closing -> {
                // A fresh capture freezes the panel's current look, so content changes during the
                // 260 ms shrink are not drawn.
                state.bitmap = try { layer.toImageBitmap() } catch (_: Throwable) { null }
                state.anim.animateTo(0f, tween(260))
                state.bitmap = null; state.phase = GeniePhase.Hidden
            }
            else -> {}
        }
    }
    Box(Modifier.fillMaxSize()) {
        // The scrim's alpha follows anim: a 0.6 scrim at anim 0.5 draws at 0.3. Its clickable has
        // no indication, so dismissing shows no ripple.
        Box(
            Modifier.matchParentSize().background(palette.scrim.copy(alpha = palette.scrim.alpha * state.anim.value))
                .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss),
        )
        Box(
            Modifier.align(Alignment.BottomCenter).padding(12.dp, 12.dp, 12.dp, 84.dp)
                .onGloballyPositioned { bounds = it.boundsInRoot() }
                .drawWithContent {
                    // The content is recorded on every draw but drawn only in the branches below,
                    // so in PreOpen the panel is laid out and captured yet stays invisible.
                    layer.record { this@drawWithContent.drawContent() }
                    when (state.phase) {
                        GeniePhase.Open -> drawLayer(layer)
                        GeniePhase.Opening, GeniePhase.Closing -> {
                            // With no recorded origin, the panel grows from a zero-size point at
                            // its own bottom centre.
                            val from = if (state.rect == Rect.Zero) Rect(bounds.bottomCenter, Size.Zero) else state.rect
                            val r = lerp(from, bounds, state.anim.value)
                            // Worked example: with bounds (12,400)-(312,600), origin
                            // (150,700)-(194,744) and anim 0.5, r is (81,550)-(253,672). The image
                            // therefore moves by (69,150) and scales by about 0.57 by 0.61 from
                            // its top-left.
                            translate(r.left - bounds.left, r.top - bounds.top) {
                                scale(r.width / bounds.width, r.height / bounds.height, Offset.Zero) {
                                    state.bitmap?.let { drawImage(it) } ?: drawLayer(layer)
                                }
                            }
                        }
                        else -> {}
                    }
                },
            content = content,
        )
    }
}
