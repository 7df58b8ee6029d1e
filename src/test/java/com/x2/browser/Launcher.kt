/*
 * Prints every semantics node's text and content description and saves a PNG of the root. It does
 * this for the first screen, and again after the onboarding screen is passed if it appeared.
 * Nothing is asserted, so it is a way to look at the screens, not a test of them. Native graphics
 * mode is used so that captureToImage gets drawn pixels.
 */
package com.x2.browser

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app under Robolectric: `mvn -q test -Dtest=Launcher`. Prints what each screen shows and writes target/screen-N.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun show(n: Int) {
        // The matcher accepts every node. Each node adds its text entries and then its content
        // descriptions; a node with neither adds nothing.
        val texts = rule.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes().flatMap {
            it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } +
                it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
        println("== screen $n: " + texts.joinToString(" | "))
        val png = File("target/screen-$n.png")
        // Capture and file errors are caught and printed, so the text dump still counts as a
        // passing run.
        try {
            png.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== wrote ${png.absolutePath}")
        } catch (e: Throwable) { println("== no PNG: $e") }
    }

    @Test fun launch() {
        show(1)
        // The second screen is taken only when the app opened on the onboarding layer.
        if (rule.activity.model.layer == "onboard") { rule.onNodeWithText("开始使用").performClick(); show(2) }
    }
}
