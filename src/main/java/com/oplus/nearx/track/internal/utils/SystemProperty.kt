/*
 * Reads a system property by reflection, and returns def when the lookup or the cast fails.
 */
package com.oplus.nearx.track.internal.utils

/**
 * 通过反射读取 android.os.SystemProperties
 */
object SystemProperty {
    fun get(key: String, def: String = ""): String = runCatching {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, def) as String
    }.getOrDefault(def)
}
