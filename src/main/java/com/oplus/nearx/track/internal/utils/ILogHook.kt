/*
 * Contract for hooking the five log levels. Each takes a tag, a format string, an optional
 * throwable and format arguments, and returns a Boolean whose meaning is left to implementations.
 */
package com.oplus.nearx.track.internal.utils

interface ILogHook {
    fun d(tag: String, format: String, error: Throwable? = null, vararg obj: Any): Boolean
    fun e(tag: String, format: String, error: Throwable? = null, vararg obj: Any): Boolean
    fun w(tag: String, format: String, error: Throwable? = null, vararg obj: Any): Boolean
    fun i(tag: String, format: String, error: Throwable? = null, vararg obj: Any): Boolean
    fun v(tag: String, format: String, error: Throwable? = null, vararg obj: Any): Boolean
}
