/*
 * Static flags gate ID lookups. isAvailable requires initialized, then supported, then a thread
 * other than the main one, and it logs 1001, 1002 or 1003 under IDHelper for the first check that
 * fails.
 */
package legacy.id.sdk.core;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

public class ServiceState {
    public static boolean initialized;
    public static boolean supported;

    public static boolean isAvailable() {
        if (!initialized) {
            Log.e("IDHelper", "1001");
            return false;
        } else if (!supported) {
            Log.e("IDHelper", "1002");
            return false;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e("IDHelper", "1003");
            return false;
        } else {
            return true;
        }
    }

    public static Context resolveContext(Context context) {
        // Keeps the given context, even a null one, when no application context is available.
        return (context == null || context.getApplicationContext() == null) ? context : context.getApplicationContext();
    }
}
