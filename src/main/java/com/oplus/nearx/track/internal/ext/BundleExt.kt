/*
 * Writes key-value pairs into a Bundle by each value's runtime type, and reads typed values back.
 * Any exception thrown while reading becomes null or the caller's default instead of propagating.
 */
package com.oplus.nearx.track.internal.ext

import android.os.Bundle
import android.os.Parcelable

/**
 * Each pair is stored by its runtime type, and the same bundle is returned for chaining. Null
 * values and types with no matching branch are skipped silently. A nested Bundle value is merged
 * into this bundle and its key is ignored.
 */
fun Bundle.put(params: Array<out Pair<String, Any?>>): Bundle {
    for ((key, value) in params) {
        when (value) {
            is Int -> putInt(key, value)
            is IntArray -> putIntArray(key, value)
            is Long -> putLong(key, value)
            is LongArray -> putLongArray(key, value)
            is CharSequence -> putCharSequence(key, value)
            is String -> putString(key, value)
            is Float -> putFloat(key, value)
            is FloatArray -> putFloatArray(key, value)
            is Double -> putDouble(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is Char -> putChar(key, value)
            is CharArray -> putCharArray(key, value)
            is Short -> putShort(key, value)
            is ShortArray -> putShortArray(key, value)
            is Boolean -> putBoolean(key, value)
            is BooleanArray -> putBooleanArray(key, value)
            is Bundle -> putAll(value)
            is Parcelable -> putParcelable(key, value)
            is Array<*> -> if (value.isArrayOf<Parcelable>()) {
                // An Array is stored only when isArrayOf confirms a Parcelable element type at
                // runtime, so an Array<String> is dropped.
                putParcelableArray(key, @Suppress("UNCHECKED_CAST") (value as Array<Parcelable>))
            }
        }
    }
    return this
}

/**
 * Bundle获取str，非crash方法
 */
internal fun Bundle.getStringSafely(param: String?): String? {
    // An exception from the lookup yields null, which is the same result a missing key gives.
    return runCatching { getString(param) }.getOrNull()
}

/**
 * Bundle获取int，非crash方法
 */
internal fun Bundle.getIntSafely(param: String?, dfValue: Int = 0): Int {
    // dfValue comes back both when getInt falls back to it, as for a missing key, and when the
    // read throws.
    return runCatching { getInt(param, dfValue) }.getOrDefault(dfValue)
}

/**
 * Bundle获取bool，非crash方法
 */
internal fun Bundle.getBoolSafely(param: String?, dfValue: Boolean = false): Boolean {
    return runCatching { getBoolean(param, dfValue) }.getOrDefault(dfValue)
}

/**
 * Bundle获取float，非crash方法
 */
internal fun Bundle.getFloatSafely(param: String?, dfValue: Float = 0f): Float {
    return runCatching { getFloat(param, dfValue) }.getOrDefault(dfValue)
}

/**
 * Bundle获取long，非crash方法
 */
internal fun Bundle.getLongSafely(param: String?, dfValue: Long = 0): Long {
    return runCatching { getLong(param, dfValue) }.getOrDefault(dfValue)
}

/**
 * Bundle获取long-arr，非crash方法
 */
internal fun Bundle.getLongArraySafely(param: String?): LongArray? {
    return runCatching { getLongArray(param) }.getOrDefault(null)
}

/**
 * Bundle获取str-arr-list，非crash方法
 */
internal fun Bundle.getStringArrayListSafely(param: String?): ArrayList<String>? {
    return runCatching { getStringArrayList(param) }.getOrNull()
}
