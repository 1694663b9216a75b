/*
 * Shared SDK logger. Every level goes through print, which first offers the message to an optional
 * hook and otherwise writes it to Logcat with its tag prefixed by "Track.".
 */
package com.oplus.nearx.track.internal.utils

import android.util.Log
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * One instance for the whole process; obtainLogger gives Java callers access to it.
 */
val logger: Logger = Logger()

@JvmName("obtainLogger")
fun getLogger(): Logger = logger

/**
 * SDK 日志：设置了 ILogHook 时先交给它处理，否则仅在 enableLog 打开时输出
 */
class Logger {
    var logHook: ILogHook? = null

    fun v(tag: String, msg: String, throwable: Throwable? = null) =
        print(Log.VERBOSE, tag, msg, throwable) { it.v(tag, msg, throwable) }

    fun d(tag: String, msg: String, throwable: Throwable? = null) =
        print(Log.DEBUG, tag, msg, throwable) { it.d(tag, msg, throwable) }

    fun i(tag: String, msg: String, throwable: Throwable? = null) =
        print(Log.INFO, tag, msg, throwable) { it.i(tag, msg, throwable) }

    fun w(tag: String, msg: String, throwable: Throwable? = null) =
        print(Log.WARN, tag, msg, throwable) { it.w(tag, msg, throwable) }

    fun e(tag: String, msg: String, throwable: Throwable? = null) =
        print(Log.ERROR, tag, msg, throwable) { it.e(tag, msg, throwable) }

    /**
     * 埋点核心流程日志
     */
    fun logCore(tag: String, msg: String) = i(tag, msg)

    private inline fun print(priority: Int, tag: String, msg: String, throwable: Throwable?, hook: (ILogHook) -> Boolean) {
        // A hook that returns true takes the message; when the hook returns false or is not set,
        // output still depends on enableLog.
        if (logHook?.let(hook) == true || !GlobalConfigHelper.enableLog) return
        // Example: d("Upload", "sent") with no hook and logging on prints at DEBUG under the tag
        // Track.Upload.
        Log.println(priority, "Track.$tag", if (throwable == null) msg else msg + "\n" + throwable.getStackMsg())
    }
}
