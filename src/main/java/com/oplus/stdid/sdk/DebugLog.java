/*
 * Writes debug messages under the StdIDHelper tag only while loggable is true.
 */
package com.oplus.stdid.sdk;

import android.util.Log;

public class DebugLog {
    public static boolean loggable;

    public static void log(String message) {
        if (loggable) {
            Log.d("StdIDHelper", message);
        }
    }
}
