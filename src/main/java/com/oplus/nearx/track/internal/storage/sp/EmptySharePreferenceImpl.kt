/*
 * Acts as both the preferences and their editor, so callers can keep their usual read-edit-apply
 * code when no real store can be opened. Each read returns the caller's default, each write or
 * removal is dropped, and listeners are not kept. Because stored data never changes, no change
 * callback can fire.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.SharedPreferences

/**
 * 打不开 SharedPreferences 时的空实现：读返回默认值，写不生效
 */
class EmptySharePreferenceImpl : SharedPreferences, SharedPreferences.Editor {
    override fun getAll(): MutableMap<String, *> = mutableMapOf<String, Any>()
    override fun getString(key: String?, defValue: String?): String? = defValue
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? = defValues
    override fun getInt(key: String?, defValue: Int): Int = defValue
    override fun getLong(key: String?, defValue: Long): Long = defValue
    override fun getFloat(key: String?, defValue: Float): Float = defValue
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = defValue
    /**
     * False for every key, which matches the empty map that getAll returns.
     */
    override fun contains(key: String?): Boolean = false
    /**
     * Returning this sends edit().putX(...).apply() chains to the no-op editor methods below.
     */
    override fun edit(): SharedPreferences.Editor = this
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) = Unit
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) = Unit
    override fun putString(key: String?, value: String?): SharedPreferences.Editor = this
    override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor = this
    override fun putInt(key: String?, value: Int): SharedPreferences.Editor = this
    override fun putLong(key: String?, value: Long): SharedPreferences.Editor = this
    override fun putFloat(key: String?, value: Float): SharedPreferences.Editor = this
    override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor = this
    override fun remove(key: String?): SharedPreferences.Editor = this
    override fun clear(): SharedPreferences.Editor = this
    /**
     * False tells a caller that uses commit that nothing was written.
     */
    override fun commit(): Boolean = false
    override fun apply() = Unit
}
