/*
 * Logs debug messages under the IDHelper tag, but only while the static loggable switch is true.
 */
package legacy.id.sdk.core;

import android.util.Log;

public class IdLogger {
    public static boolean loggable;

    public static void log(String message) {
        if (loggable) {
            Log.d("IDHelper", message);
        }
    }
}
