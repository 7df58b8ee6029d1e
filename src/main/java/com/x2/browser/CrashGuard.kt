package com.x2.browser

import android.content.Context
import android.content.Intent
import java.io.File

/**
 * 启动期/运行期崩溃捕获器。
 *
 * 安装 Thread.UncaughtExceptionHandler，把完整堆栈：
 *   1) 写到 filesDir/crash.txt（下次启动就算主界面直接起不来，也不会丢）
 *   2) 拉起一个自绘的纯文本 CrashActivity，把堆栈直接铺在屏幕上
 * 然后才把异常交还默认处理器，确保进程按预期退出。整个过程不依赖 Compose、
 * 主题、或任何可能再抛异常的组件，最大限度避免"在处理异常时又抛异常"的循环。
 */
object CrashGuard {

    private const val FILE_NAME = "crash.txt"
    @Volatile private var installed = false

    /** 安装到默认异常处理器。幂等，多次调用只生效一次。 */
    fun install(appCtx: Context) {
        if (installed) return
        installed = true
        // The previous handler is kept so the crash still reaches it afterwards and the process
        // ends the usual way.
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            try {
                write(appCtx, stackText(e))
            } catch (_: Throwable) {
                // 处理异常时再抛异常也不能拖累系统——这里完全吞掉
            }
            // 判断异常堆栈里是否已经含有 CrashActivity——是则不再拉起，避免无限循环
            val inCrashActivity = e.stackTrace.any { fr ->
                fr.className.startsWith("com.x2.browser.CrashActivity")
            }
            // Only the frames of e itself are checked, not those of its causes.
            if (!inCrashActivity) {
                try {
                    appCtx.startActivity(Intent(appCtx, CrashActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                } catch (_: Throwable) {}
            }
            // 把异常交还默认处理器，让进程按原意退出
            if (prev != null) prev.uncaughtException(t, e)
            else android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    fun stackText(t: Throwable): String {
        val sw = java.io.StringWriter()
        val pw = java.io.PrintWriter(sw)
        // printStackTrace also writes the "Caused by" chain and suppressed exceptions, so the file
        // holds the full chain.
        t.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    fun write(ctx: Context, text: String) {
        try {
            // writeText overwrites, so only the latest crash is kept. Any I/O failure is ignored.
            File(ctx.filesDir, FILE_NAME).writeText(text)
        } catch (_: Throwable) {}
    }

    /** 直接记录一次来自 try-catch 的"软异常"（不触发 UEH，仅落盘）。 */
    fun record(ctx: Context, t: Throwable): String {
        // Overwrites any crash record already on disk.
        val text = stackText(t)
        write(ctx, text)
        return text
    }

    fun read(ctx: Context): String? = try {
        val f = File(ctx.filesDir, FILE_NAME)
        // A blank file counts as no record, the same as a missing one.
        if (f.isFile) f.readText().takeIf { it.isNotBlank() } else null
    } catch (_: Throwable) { null }

    fun clear(ctx: Context) {
        try { File(ctx.filesDir, FILE_NAME).delete() } catch (_: Throwable) {}
    }
}
