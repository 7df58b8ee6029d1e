package com.x2.browser

import androidx.compose.ui.graphics.Color

/** The app's color roles. */
data class Palette(
    val bg: Color,
    val wallpaperBase: Color,
    val surface: Color,
    val surfaceAlt: Color,
    val card: Color,
    val text: Color,
    val sub: Color,
    val line: Color,
    val accent: Color,
    val accentSoft: Color,
    val danger: Color,
    val chip: Color,
    val scrim: Color,
    val glassTint: Color,
    val urlText: Color,
)
