// Stand-in for HeyTap common's Logger: writes to android.util.Log.
package com.heytap.common

import android.util.Log

class Logger {
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
    fun i(tag: String, msg: String) { Log.i(tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg) }
    fun e(tag: String, msg: String) { Log.e(tag, msg) }
}
