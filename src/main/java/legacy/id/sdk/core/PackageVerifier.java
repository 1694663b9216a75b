/*
 * Static helpers: convert turns Base64 text into a UTF-8 string, and verify tells whether a
 * package is installed with FLAG_SYSTEM set.
 */
package legacy.id.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class PackageVerifier {
    public static String convert(String encoded) {
        // Malformed input makes Base64.decode throw IllegalArgumentException, which reaches the
        // caller.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static boolean verify(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // A non-system app gives false, and so does a missing package, through the caught
            // exception.
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }
}
