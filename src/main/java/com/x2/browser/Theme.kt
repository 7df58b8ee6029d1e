package com.x2.browser

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Builds the Palette roles. In light mode chip is a pale gray and glassTint a translucent white.
 * accentSoft is the accent green at alpha 0x1F, about 12%.
 */
@Composable
fun paletteFor(dark: Boolean): Palette = if (!dark) Palette(
    bg = Color(0xFFF2F5F7), wallpaperBase = Color(0xFFF2F5F7), surface = Color(0xFFFFFFFF),
    surfaceAlt = Color(0xFFF1F4F7), card = Color(0xFFFFFFFF),
    text = Color(0xFF1A1D21), sub = Color(0xFF8A929C), line = Color(0xFFECEFF3),
    accent = Color(0xFF00B577), accentSoft = Color(0x1F00B577), danger = Color(0xFFE5484D),
    chip = Color(0xFFEEF1F4), scrim = Color(0x590F141A),
    glassTint = Color(0xA6FFFFFF), urlText = Color(0xFF3D4652)
) else Palette(
    bg = Color(0xFF000000), wallpaperBase = Color(0xFF05070D), surface = Color(0xFF182032),
    surfaceAlt = Color(0xFF232C42), card = Color(0xFF141A28),
    text = Color(0xFFF2F6FF), sub = Color(0xFF98A2B8), line = Color(0x1AFFFFFF),
    accent = Color(0xFF00B577), accentSoft = Color(0x2900E58C), danger = Color(0xFFFF6B6B),
    chip = Color(0x17FFFFFF), scrim = Color(0x8C02040A),
    glassTint = Color(0x73141C2E), urlText = Color(0xFFC7D2E4)
)
