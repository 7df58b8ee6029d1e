package com.x2.browser

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 配色方案
 */
data class Palette(
    val bg: Color, val bg2: Color, val bg3: Color,
    val bdr: Color, val bdr2: Color,
    val txt: Color, val txt2: Color, val txt3: Color,
    val accent: Color, val accentL: Color, val accentT: Color,
    val green: Color, val greenL: Color,
    val red: Color, val redL: Color
)

/**
 * In light mode green is a pale gray and red is a translucent white, so check the values before
 * reusing a field. accentL is the accent green at alpha 0x1F, about 12%.
 */
@Composable
fun paletteFor(dark: Boolean): Palette = if (!dark) Palette(
    bg = Color(0xFFF2F5F7), bg2 = Color(0xFFF2F5F7), bg3 = Color(0xFFFFFFFF),
    bdr = Color(0xFFF1F4F7), bdr2 = Color(0xFFFFFFFF),
    txt = Color(0xFF1A1D21), txt2 = Color(0xFF8A929C), txt3 = Color(0xFFECEFF3),
    accent = Color(0xFF00B577), accentL = Color(0x1F00B577), accentT = Color(0xFFE5484D),
    green = Color(0xFFEEF1F4), greenL = Color(0x590F141A),
    red = Color(0xA6FFFFFF), redL = Color(0xFF3D4652)
) else Palette(
    bg = Color(0xFF000000), bg2 = Color(0xFF05070D), bg3 = Color(0xFF182032),
    bdr = Color(0xFF232C42), bdr2 = Color(0xFF141A28),
    txt = Color(0xFFF2F6FF), txt2 = Color(0xFF98A2B8), txt3 = Color(0x1AFFFFFF),
    accent = Color(0xFF00B577), accentL = Color(0x2900E58C), accentT = Color(0xFFFF6B6B),
    green = Color(0x17FFFFFF), greenL = Color(0x8C02040A),
    red = Color(0x73141C2E), redL = Color(0xFFC7D2E4)
)
