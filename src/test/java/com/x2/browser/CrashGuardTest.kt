/*
 * Tests the crash flow. A crash stored through CrashGuard makes the next MainActivity launch
 * finish itself and start CrashActivity. CrashActivity shows the stack trace and offers to clear
 * the record and restart, or to quit. The crash screen is checked through its plain View tree
 * using a recursive text search, not Compose test APIs.
 */
package com.x2.browser

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashGuardTest {
    /**
     * Depth-first search that returns the first TextView whose text contains the string.
     * ViewGroups are searched child by child in order; any other view yields null.
     */
    private fun View.find(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.contains(text) }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    @Test fun recordedCrashShowsTraceAndClearContinues() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The crash is recorded before the activity is built, so MainActivity finds it during
        // startup.
        CrashGuard.record(app, IllegalStateException("boom"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, intent.component!!.className)
        val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        val root = crash.window.decorView
        // The trace begins with the exception's toString, which is the class name, a colon and the
        // message.
        assertTrue(root.find("java.lang.IllegalStateException: boom") != null)
        root.find("清除并继续")!!.performClick()
        // Clearing deletes the stored record, so CrashGuard.read returns null.
        assertNull(CrashGuard.read(app))
        assertEquals(MainActivity::class.java.name, shadowOf(crash).nextStartedActivity.component!!.className)
        assertTrue(crash.isFinishing)
        // With the record gone, a new MainActivity starts normally. Its preferences are untouched,
        // so it opens on onboarding.
        val main2 = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(!main2.isFinishing && main2.model.layer == "onboard")
    }

    @Test fun exitClosesCrashScreen() {
        // Started with no intent and no stored record, the screen shows its placeholder text. The
        // !! fails the test if that text is missing.
        val crash = Robolectric.buildActivity(CrashActivity::class.java).setup().get()
        crash.window.decorView.find("（没有读到崩溃记录 crash.txt）")!!
        crash.window.decorView.find("退出")!!.performClick()
        assertTrue(crash.isFinishing)
    }
}
