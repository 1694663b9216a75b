package com.heytap.nearx.cloudconfig.basekit.sp

import android.content.Context
import android.content.SharedPreferences

object SPUtils {
    private const val SP_NAME = "cloud_config_sp"

    @Volatile
    private var sp: SharedPreferences? = null

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun getSpString(key: String): String? = sp?.getString(key, null)

    fun getSpLong(key: String): Long = sp?.getLong(key, 0L) ?: 0L

    fun updateSpString(key: String, value: String) {
        sp?.edit()?.putString(key, value)?.apply()
    }

    fun updateSpLong(key: String, value: Long) {
        sp?.edit()?.putLong(key, value)?.apply()
    }
}
