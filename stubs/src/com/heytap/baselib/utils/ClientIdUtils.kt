// Stand-in for HeyTap baselib's ClientIdUtils: a random client id made once and kept in SharedPreferences.
package com.heytap.baselib.utils

import android.content.Context
import java.util.UUID

object ClientIdUtils {
    private const val SP_NAME = "heytap_client_id"
    private const val KEY = "client_id"

    @Synchronized
    fun getClientId(context: Context): String {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return sp.getString(KEY, null) ?: UUID.randomUUID().toString().replace("-", "")
            .also { sp.edit().putString(KEY, it).apply() }
    }
}
