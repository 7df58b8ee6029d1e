/*
 * Small stateless Compose building blocks that the other screens assemble: a one-style text line,
 * a letter avatar, menu cells, a segmented picker, a list row and a pill button. Each takes its
 * colours from the Palette or Color it is given and reports taps through its callback, so callers
 * own all selection and enabled state. Label sits under every other piece, so all text here shares
 * its ellipsis and weight rules.
 */
package com.x2.browser

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One line of text in the app's type scale. */
@Composable
internal fun Label(text: String, color: Color, size: Int = 14, bold: Boolean = false, modifier: Modifier = Modifier, lines: Int = 1) {
    // There are only two weights: SemiBold when bold, otherwise null so the default weight
    // applies. Text past the lines limit, one by default, is cut with an ellipsis.
    BasicText(
        text, modifier, TextStyle(color = color, fontSize = size.sp, fontWeight = if (bold) FontWeight.SemiBold else null),
        maxLines = lines, overflow = TextOverflow.Ellipsis,
    )
}

/** Round site avatar: brand colour with the site's first letter. */
@Composable
internal fun Avatar(color: Color, letter: String, size: Int = 40) {
    Box(Modifier.size(size.dp).background(color, CircleShape), contentAlignment = Alignment.Center) {
        // The letter is two fifths of the diameter with integer division: 40 gives 16 sp, 36 gives
        // 14 and 28 gives 11.
        Label(letter, Color.White, size * 2 / 5, bold = true)
    }
}

/**
 * This menu cell's glyph is a 24 dp vector icon tinted with the colour MenuCell passes in, so it
 * follows the on and off colours.
 */
@Composable
internal fun MenuItem(pal: Palette, icon: ImageVector, label: String, enabled: Boolean, on: Boolean, onClick: () -> Unit) =
    MenuCell(pal, label, enabled, on, onClick) { tint ->
        Image(icon, null, Modifier.size(24.dp), colorFilter = ColorFilter.tint(tint))
    }

/**
 * This menu cell uses a short bold 18 sp text as its glyph in place of an icon, tinted the same
 * way.
 */
@Composable
internal fun MenuItemText(pal: Palette, text: String, label: String, enabled: Boolean, on: Boolean, onClick: () -> Unit) =
    MenuCell(pal, label, enabled, on, onClick) { tint -> Label(text, tint, 18, bold = true) }

/** A menu cell: a rounded tile holding the glyph, the label under it; dimmed when disabled, accent when on. */
@Composable
private fun MenuCell(pal: Palette, label: String, enabled: Boolean, on: Boolean, onClick: () -> Unit, glyph: @Composable (Color) -> Unit) {
    // Alpha comes before clickable and padding after it, so a disabled cell is both faded and
    // inert, and the 4 dp padding counts as touch area.
    Column(
        Modifier.width(66.dp).alpha(if (enabled) 1f else 0.4f).clickable(enabled = enabled, onClick = onClick).padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(48.dp).background(if (on) pal.accentSoft else pal.chip, RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.Center,
        ) { glyph(if (on) pal.accent else pal.text) }
        Spacer(Modifier.size(6.dp))
        Label(label, if (on) pal.accent else pal.sub, 12)
    }
}

@Composable
internal fun Segmented(pal: Palette, options: List<String>, selected: Int, onChange: (Int) -> Unit) {
    // Tapping the option that is already selected still calls onChange with its index; the caller
    // decides whether that changes anything.
    Row(Modifier.background(pal.chip, RoundedCornerShape(12.dp)).padding(3.dp)) {
        options.forEachIndexed { i, o ->
            Box(
                Modifier.background(if (i == selected) pal.accent else Color.Transparent, RoundedCornerShape(10.dp))
                    .clickable { onChange(i) }.padding(horizontal = 14.dp, vertical = 7.dp),
            ) { Label(o, if (i == selected) Color.White else pal.text, 13) }
        }
    }
}

@Composable
internal fun ListRow(
    pal: Palette, color: Color, letter: String, title: String, subtitle: String,
    onRemove: (() -> Unit)?, onClick: () -> Unit,
) {
    Row(
        Modifier.clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Avatar(color, letter, 36)
        Column(Modifier.weight(1f)) {
            Label(title, pal.text, 15)
            Label(subtitle, pal.sub, 12)
        }
        // With onRemove null the close icon is left out. When it is shown, its own clickable takes
        // the tap, so removing does not also fire the row's onClick.
        if (onRemove != null) Image(
            Icons.Filled.Close, "删除", Modifier.size(20.dp).clickable(onClick = onRemove),
            colorFilter = ColorFilter.tint(pal.sub),
        )
    }
}

@Composable
internal fun PillBtn(pal: Palette, text: String, active: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) means fifty-percent corners, which gives fully round ends at any
    // width.
    Box(
        Modifier.background(if (active) pal.accent else pal.chip, RoundedCornerShape(50))
            .clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
    ) { Label(text, if (active) Color.White else pal.text, 13) }
}
