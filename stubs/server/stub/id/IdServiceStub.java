// Stand-in for the phone's ID service (the ID app's provider the StdID SDK calls): answers each id type with an
// id it makes once and keeps; RESET_OUID makes a new OUID.
package stub.id;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IdServiceStub extends ContentProvider {
    private final Map<String, String> ids = new ConcurrentHashMap<>();

    /** Installs the stand-in as the app `pkg` (a system app when `system`) serving `content://pkg.IdentifyProvider`. */
    public static IdServiceStub install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(1);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return Robolectric.setupContentProvider(IdServiceStub.class, pkg + ".IdentifyProvider");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String value;
        if ("RESET_OUID".equals(method)) {
            ids.put("OUID", UUID.randomUUID().toString());
            value = "TRUE";
        } else if ("OUID_STATUS".equals(method)) {
            value = "TRUE";
        } else {
            value = ids.computeIfAbsent(method, k -> UUID.randomUUID().toString());
        }
        Bundle bundle = new Bundle();
        bundle.putString(method, value);
        return bundle;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
