/*
 * Declares a key-value store with one apply overload per value type, typed reads that each take a
 * def argument, and removal of single keys or all keys.
 */
package com.oplus.nearx.track.internal.storage.sp

interface ISharePrefercence {
    fun apply(key: String, value: String?)
    fun apply(key: String, value: Int)
    fun apply(key: String, value: Long)
    fun apply(key: String, value: Float)
    fun apply(key: String, value: Set<String>?)
    fun apply(key: String, value: Boolean)
    fun getString(key: String, def: String?): String?
    fun getInt(key: String, def: Int): Int
    fun getLong(key: String, def: Long): Long
    fun getFloat(key: String, def: Float): Float
    fun getStringSet(key: String, def: Set<String>?): Set<String>?
    fun getBoolean(key: String, def: Boolean): Boolean
    fun removeKey(key: String)
    fun clear()
}
