/*
 * Looks IDs up through ContentResolver.call and turns any exception, a null Bundle or a missing
 * key into an empty string, so callers always get a non-null value; reset and clear build on getId
 * and on the paired provider's cache.
 */
package legacy.id.sdk.core;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/** Asks the phone's ID app through `content://<package>.IdentifyProvider`, method = id type. */
public class IdService {
    public static class IdServiceHolder {
        public static final IdService instance = new IdService();
    }

    protected IdProvider provider() {
        return IdProvider.getInstance();
    }

    protected String target() {
        // Base64-decodes one of two constants, chosen by the paired provider's providerAvailable
        // flag; subclasses can return a plain package name instead.
        return PackageVerifier.convert(provider().providerAvailable ? "Y29tLmhleXRhcC5vcGVuaWQ=" : "Y29tLmNvbG9yb3MubWNz");
    }

    public String getId(Context context, String idType) {
        try {
            Bundle call = context.getContentResolver().call(Uri.parse("content://" + target() + ".IdentifyProvider"), idType, null, null);
            String id = call == null ? null : call.getString(idType);
            return id == null ? "" : id;
        } catch (Exception e) {
            IdLogger.log("2009:" + e);
            return "";
        }
    }

    public String reset(Context context, String idType) {
        String id = getId(context, idType);
        // Makes a fresh query without touching the cache and returns the literal FALSE when that
        // query comes back empty.
        return id.isEmpty() ? "FALSE" : id;
    }

    public void clear(Context context) {
        // Dropping the paired provider's cache makes the next IdProvider.getId query the content
        // provider again.
        provider().cache.clear();
    }
}
