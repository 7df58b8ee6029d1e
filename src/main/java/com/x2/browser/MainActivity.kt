package com.x2.browser

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    lateinit var model: BrowserModel
    /** Set by RootScreen; returns true when the screen consumed the Back press. */
    var backHandler: (() -> Boolean)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashGuard.install(applicationContext)

        // If a crash was recorded, show the crash screen instead of the browser.
        // When that screen can't be started, carry on with a normal launch.
        if (CrashGuard.read(applicationContext) != null) {
            val shown = try { startActivity(Intent(this, CrashActivity::class.java)); true } catch (_: Throwable) { false }
            if (shown) { finish(); return }
        }

        try {
            model = BrowserModel(applicationContext, Store(applicationContext))
            if (!model.settings.onboarded) model.setLayer("onboard")
        } catch (t: Throwable) {
            CrashGuard.record(applicationContext, t)
            // If the crash screen can't start either, the activity still finishes.
            try { startActivity(Intent(this, CrashActivity::class.java)) } catch (_: Throwable) {}
            // Return before setContent: model may be uninitialized here, and reading a lateinit
            // property before assignment throws.
            finish(); return
        }
        setContent { RootScreen(model) { backHandler = it } }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Local copy lets the null check and the call use the same value; a mutable property can't
        // be smart-cast.
        val h = backHandler
        if (h != null && h()) return          // the screen handled Back itself
        super.onBackPressed()                 // otherwise: normal Activity behavior
    }
}
