/*
 * Wraps an Android SharedPreferences file behind ISharePrefercence. Typed writes go through one
 * shared editor, and reads go straight to the preferences. The apply overloads persist
 * asynchronously, while removeKey and clear use commit, which writes before returning.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.Context
import android.content.SharedPreferences
import com.oplus.nearx.track.internal.utils.logger

class SharePreferenceImpl(context: Context, fileName: String) :
    ISharePrefercence {
    // Falls back to an empty implementation when the preference file cannot be opened
    private val sharePreference: SharedPreferences = try {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    } catch (e: Exception) {
        logger.e(TAG, e.toString())
        EmptySharePreferenceImpl()
    }

    /**
     * Created once and reused by every write, so anything staged but not yet applied is saved by
     * whichever apply or commit runs next.
     */
    private val editor: SharedPreferences.Editor = sharePreference.edit()

    override fun apply(key: String, value: String?) {
        // As with the Android editor, a null value removes the key instead of storing null.
        editor.putString(key, value).apply()
    }

    override fun apply(key: String, value: Int) {
        editor.putInt(key, value).apply()
    }

    override fun apply(key: String, value: Long) {
        editor.putLong(key, value).apply()
    }

    override fun apply(key: String, value: Float) {
        editor.putFloat(key, value).apply()
    }

    override fun apply(key: String, value: Set<String>?) {
        editor.putStringSet(key, value).apply()
    }

    override fun apply(key: String, value: Boolean) {
        editor.putBoolean(key, value).apply()
    }

    /**
     * Returns def when the key is absent. Android throws ClassCastException if the stored value
     * has another type.
     */
    override fun getString(key: String, def: String?): String? {
        return sharePreference.getString(key, def)
    }

    override fun getInt(key: String, def: Int): Int {
        return sharePreference.getInt(key, def)
    }

    override fun getLong(key: String, def: Long): Long {
        return sharePreference.getLong(key, def)
    }

    override fun getFloat(key: String, def: Float): Float {
        return sharePreference.getFloat(key, def)
    }

    override fun getStringSet(key: String, def: Set<String>?): Set<String>? {
        return sharePreference.getStringSet(key, def)
    }

    override fun getBoolean(key: String, def: Boolean): Boolean {
        return sharePreference.getBoolean(key, def)
    }

    override fun removeKey(key: String) {
        // remove only stages the change, and commit then writes it together with any other staged
        // edits.
        editor.remove(key)
        editor.commit()
    }

    override fun clear() {
        editor.clear()
        editor.commit()
    }

    companion object {
        private const val TAG = "SharePreferenceImpl"
    }

}
