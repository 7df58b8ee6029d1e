package com.x2.browser

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Crash screen launched by CrashGuard. It is a plain Activity with views built in code, so showing
 * a crash needs none of the app's normal UI stack.
 */
class CrashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 全程进 try-catch，绝不在构造 UI 阶段再抛异常触发二次崩溃（循环）。
        try {
            buildUi()
        } catch (_: Throwable) {
            finish()
        }
    }

    private fun buildUi() {
        // read() returns null for a missing, blank or unreadable file, so a placeholder line is
        // shown instead of an empty screen.
        val crash = CrashGuard.read(applicationContext)
            ?: "（没有读到崩溃记录 crash.txt）"

        // 顺手把崩溃文件消化掉，避免下次启动重复弹出同一条
        CrashGuard.clear(applicationContext)

        // 纯代码布局：不依赖任何主题 style、不依赖 Compose、不依赖主 App 组件。
        val dp = { v: Int -> (v * resources.displayMetrics.density).toInt() }

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.rgb(14, 14, 18))
            setPadding(dp(18), dp(20), dp(18), dp(16))
        }

        root.addView(TextView(this).apply {
            text = "X2 浏览器上次启动崩溃了"
            setTextColor(Color.WHITE)
            textSize = 17f
            setTypeface(typeface, Typeface.BOLD)
        }, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        root.addView(TextView(this).apply {
            text = "把下面这段堆栈截图发回来，就能定位根因。"
            setTextColor(Color.rgb(165, 165, 175))
            textSize = 12f
        }, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(6); bottomMargin = dp(10) })

        val scroll = ScrollView(this)
        scroll.addView(TextView(this).apply {
            text = crash
            setTextColor(Color.rgb(232, 232, 238))
            textSize = 11f
            typeface = Typeface.MONOSPACE
            // Selectable text lets the trace be copied as well as screenshotted.
            setTextIsSelectable(true)
        })
        // Zero height with weight 1 gives the trace all the leftover space, so the buttons stay on
        // screen however long it is.
        root.addView(scroll, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
        ))

        val btnRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        btnRow.addView(Button(this).apply {
            text = "清除并继续"
            setOnClickListener {
                CrashGuard.clear(applicationContext)
                try {
                    startActivity(
                        Intent(this@CrashActivity, MainActivity::class.java).apply {
                            // NEW_TASK plus CLEAR_TASK starts MainActivity in a fresh task,
                            // dropping this screen and any stale activities from the back stack.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }
                    )
                } catch (_: Throwable) {}
                // Runs even when the launch throws, so the button never leaves the user stuck
                // here.
                finish()
            }
        })
        btnRow.addView(Button(this).apply {
            text = "退出"
            setOnClickListener { finish() }
        })
        root.addView(btnRow, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(12) })

        setContentView(root)
    }
}
