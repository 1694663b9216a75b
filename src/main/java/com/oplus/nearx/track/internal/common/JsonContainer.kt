/*
 * Wraps an org.json JSONObject so that reads never throw. Each getter first checks the key with
 * isEmpty, then returns either the value or a fallback of null, false or 0. The fallback is used
 * when the key is missing, holds JSON null, or holds a type that cannot be converted. Instances
 * come only from create, which parses a string and lets a JSONException from malformed text reach
 * the caller.
 */
package com.oplus.nearx.track.internal.common

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class JsonContainer private constructor(private val jsonObject: JSONObject) {

    /**
     * Checks whether the named value in the json object is null.
     *
     * @param name the name of the value.
     * @return true if the named value is null.
     */
    fun isEmpty(name: String): Boolean {
        // Returns true both for an absent key and for an explicit JSON null, because org.json's
        // isNull covers both cases.
        return jsonObject.isNull(name) || null == jsonObject.opt(name)
    }

    fun getJSONObject(name: String): JSONObject? {
        // optJSONObject also returns null when the value exists but is not an object.
        return if (isEmpty(name)) null else jsonObject.optJSONObject(name)
    }

    fun getString(name: String): String? {
        // optString converts non-string values to text, so a stored number 5 comes back as "5".
        return if (isEmpty(name)) null else jsonObject.optString(name)
    }

    /**
     * Falls back to false for missing, null or unconvertible values, so a stored false cannot be
     * told apart from a missing key.
     */
    fun getBoolean(name: String): Boolean {
        var ret = false
        try {
            if (!isEmpty(name)) {
                ret = jsonObject.getBoolean(name)
            }
        } catch (e: JSONException) {
            // ignore
        }

        return ret
    }

    /**
     * org.json converts numbers and numeric strings here, so 3.7 becomes 3; anything else ends as
     * 0, which looks the same as a real zero.
     */
    fun getInt(name: String): Int {
        var ret = 0
        try {
            if (!isEmpty(name)) {
                ret = jsonObject.getInt(name)
            }
        } catch (e: JSONException) {
            // ignore
        }

        return ret
    }


    fun getLong(name: String): Long {
        var ret: Long = 0
        try {
            if (!isEmpty(name)) {
                ret = jsonObject.getLong(name)
            }
        } catch (e: JSONException) {
            // ignore
        }

        return ret
    }

    fun getDouble(name: String): Double {
        var ret = 0.0
        try {
            if (!isEmpty(name)) {
                ret = jsonObject.getDouble(name)
            }
        } catch (e: JSONException) {
            // ignore
        }

        return ret
    }

    /**
     * The value is read as a double and then narrowed, so precision beyond Float's is lost, and
     * doubles beyond Float's range become infinity.
     */
    fun getFloat(name: String): Float {
        var ret = 0.0f
        try {
            if (!isEmpty(name)) {
                ret = jsonObject.getDouble(name).toFloat()
            }
        } catch (e: JSONException) {
            // ignore
        }

        return ret
    }

    /**
     * getJSONArray throws when the value is not an array, and the catch turns that into null.
     */
    fun getJSONArray(name: String): JSONArray? {
        var ret: JSONArray? = null
        try {
            if (!isEmpty(name)) {
                ret = jsonObject.getJSONArray(name)
            }
        } catch (e: JSONException) {
            // ignore
        }

        return ret
    }


    override fun toString(): String {
        return jsonObject.toString()
    }

    companion object {

        /**
         * This is the only way to build an instance, because the constructor is private; for a
         * malformed string, the JSONObject constructor throws a JSONException that is not caught
         * here.
         */
        fun create(jsonString: String): JsonContainer {
            val jsonObject = JSONObject(jsonString)
            return JsonContainer(jsonObject)
        }
    }
}
