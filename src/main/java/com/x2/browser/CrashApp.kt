package com.x2.browser

import android.app.Application

class CrashApp : Application() {
    override fun onCreate() {
        // 在最早时机装上异常处理器——远早于 MainActivity / Compose 初始化，
        // 这样启动期崩溃也能被捕获并弹出堆栈页。
        CrashGuard.install(this)
        // The handler is installed before super.onCreate(), so a failure there is already caught.
        super.onCreate()
    }
}
