package com.x2.browser

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap

class GenieState {
    var phase by mutableStateOf(GeniePhase.Hidden)
    var bitmap: ImageBitmap? by mutableStateOf(null)
    var rect by mutableStateOf(Rect.Zero)
    val anim = Animatable(0f)

    /** Starts opening only from Hidden or Closing. */
    fun open() {
        // Opening from Closing reverses a close midway. From PreOpen, Opening or Open this does
        // nothing, so repeated calls don't restart.
        if (phase == GeniePhase.Hidden || phase == GeniePhase.Closing) {
            phase = GeniePhase.PreOpen
        }
    }

    fun close() {
        // From Hidden or Closing this does nothing.
        if (phase == GeniePhase.Open || phase == GeniePhase.Opening || phase == GeniePhase.PreOpen) {
            phase = GeniePhase.Closing
        }
    }
}
