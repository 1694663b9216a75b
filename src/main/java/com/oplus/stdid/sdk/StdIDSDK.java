/*
 * Static facade that reads identifiers through one of two backends: StdIDService/StdIDProvider, or
 * a legacy IdService/IdProvider pair. init must run first: it probes installed packages and sets
 * stdIDVersion, which every other method checks to choose its branch. On the first backend, calls
 * pass through envValid, which rejects use before init, on unsupported devices or on the main
 * thread. On the legacy backend, ServiceState.isAvailable gates each call. Most rejected calls
 * return an empty string rather than null.
 */
package com.oplus.stdid.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import legacy.id.sdk.core.FallbackChecker;
import legacy.id.sdk.core.IdLogger;
import legacy.id.sdk.core.IdProvider;
import legacy.id.sdk.core.IdService;
import legacy.id.sdk.core.PackageVerifier;
import legacy.id.sdk.core.ServiceState;

public class StdIDSDK {
    /**
     * Set by init; hasInit and isSupported feed envValid, and stdIDVersion picks the backend in
     * every public method.
     */
    public static boolean hasInit;
    public static boolean isSupported;
    public static boolean stdIDVersion;

    /**
     * Clearing is gated like the getters: on the first backend it is skipped silently when
     * envValid fails, and on the legacy backend when the service is unavailable.
     */
    public static void clear(Context context) {
        if (stdIDVersion) {
            DebugLog.log(context.getPackageName() + " 2007");
            if (envValid()) {
                StdIDService.Holder.instance.clear(getApplicationContext(context));
                return;
            }
            return;
        }
        IdLogger.log(context.getPackageName() + " 2007");
        if (ServiceState.isAvailable()) {
            IdService.IdServiceHolder.instance.clear(ServiceState.resolveContext(context));
        }
    }

    /**
     * Checks run in order, so before init the result is 1001 even on the main thread. True needs
     * init, support and a caller off the main looper, so these lookups must come from a background
     * thread.
     */
    public static boolean envValid() {
        if (!hasInit) {
            Log.e("StdIDHelper", "1001");
            return false;
        } else if (!isSupported) {
            Log.e("StdIDHelper", "1002");
            return false;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e("StdIDHelper", "1003");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The id getters differ only in the key they request (APID, AUID, DUID, GUID) and the code
     * they log.
     */
    public static String getAPID(Context context) {
        if (stdIDVersion) {
            DebugLog.log("2006");
            if (!envValid()) {
                return "";
            }
            return StdIDProvider.getInstance().getId(getApplicationContext(context), "APID");
        }
        IdLogger.log("2006");
        if (ServiceState.isAvailable()) {
            return IdProvider.getInstance().getId(ServiceState.resolveContext(context), "APID");
        }
        return "";
    }

    public static String getAUID(Context context) {
        if (stdIDVersion) {
            DebugLog.log("2005");
            if (!envValid()) {
                return "";
            }
            return StdIDProvider.getInstance().getId(getApplicationContext(context), "AUID");
        }
        IdLogger.log("2005");
        if (ServiceState.isAvailable()) {
            return IdProvider.getInstance().getId(ServiceState.resolveContext(context), "AUID");
        }
        return "";
    }

    public static Context getApplicationContext(Context context) {
        // Falls back to the given context when it is null or has no application context, so a null
        // argument yields null instead of throwing.
        return (context == null || context.getApplicationContext() == null) ? context : context.getApplicationContext();
    }

    public static String getDUID(Context context) {
        if (stdIDVersion) {
            DebugLog.log("2004");
            if (!envValid()) {
                return "";
            }
            return StdIDProvider.getInstance().getId(getApplicationContext(context), "DUID");
        }
        IdLogger.log("2004");
        if (ServiceState.isAvailable()) {
            return IdProvider.getInstance().getId(ServiceState.resolveContext(context), "DUID");
        }
        return "";
    }

    public static String getGUID(Context context) {
        if (stdIDVersion) {
            DebugLog.log("2001");
            if (!envValid()) {
                return "";
            }
            return StdIDProvider.getInstance().getId(getApplicationContext(context), "GUID");
        }
        IdLogger.log("2001");
        if (ServiceState.isAvailable()) {
            return IdProvider.getInstance().getId(ServiceState.resolveContext(context), "GUID");
        }
        return "";
    }

    public static String getOUID(Context context) {
        if (stdIDVersion) {
            DebugLog.log("2003");
            // OUID is not offered on the first backend: null is returned, unlike the empty string
            // used elsewhere, and envValid is not consulted.
            return null;
        }
        IdLogger.log("2003");
        if (!ServiceState.isAvailable()) {
            return "";
        }
        return IdProvider.getInstance().getId(ServiceState.resolveContext(context), "OUID");
    }

    public static boolean getOUIDStatus(Context context) {
        boolean status = false;
        if (stdIDVersion) {
            DebugLog.log("2002");
            return false;
        }
        IdLogger.log("2002");
        if (ServiceState.isAvailable()) {
            // The status is true only when the provider returns the text TRUE in any letter case;
            // null or any other value gives false.
            status = "TRUE".equalsIgnoreCase(IdProvider.getInstance().getId(ServiceState.resolveContext(context), "OUID_STATUS"));
        }
        return status;
    }

    /**
     * Probing order: the primary package, then a provider package, then a fallback package. The
     * names of the latter two come from PackageVerifier.convert. A successful probe ends init
     * early.
     */
    public static void init(Context context) {
        StdIDService idService = StdIDService.Holder.instance;
        Context applicationContext = getApplicationContext(context);
        // fails with a NullPointerException when the service instance is missing
        idService.getClass();
        DebugLog.log("2008");
        boolean supported = false;
        try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo("com.oplus.stdid", 0);
            // Support needs the package installed, versionCode of at least 1, and a passing
            // PackageVerifier.verify. A missing package throws NameNotFoundException and leaves
            // supported false.
            supported = packageInfo != null && packageInfo.versionCode >= 1 && PackageVerifier.verify(applicationContext, "com.oplus.stdid");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        isSupported = supported;
        // hasInit is set even when unsupported, so later calls log 1002 rather than 1001.
        hasInit = true;
        if (supported) {
            stdIDVersion = true;
            return;
        }
        stdIDVersion = false;
        IdService idService2 = IdService.IdServiceHolder.instance;
        Context resolveContext = ServiceState.resolveContext(context);
        idService2.getClass();
        String providerPackage = PackageVerifier.convert("Y29tLmhleXRhcC5vcGVuaWQ=");
        IdLogger.log("2008:" + providerPackage);
        boolean providerSupported = false;
        try {
            PackageInfo packageInfo2 = resolveContext.getPackageManager().getPackageInfo(providerPackage, 0);
            providerSupported = packageInfo2 != null && packageInfo2.versionCode >= 1 && PackageVerifier.verify(resolveContext, providerPackage);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The legacy probe applies the same install, version and verify test, but stores its
        // result in ServiceState instead of the static fields here.
        ServiceState.supported = providerSupported;
        ServiceState.initialized = true;
        if (providerSupported) {
            IdProvider.getInstance().providerAvailable = true;
            return;
        }
        // providerAvailable stays false on the fallback path, which makes resetOUID return FALSE
        // there.
        IdProvider.getInstance().providerAvailable = false;
        FallbackChecker checker = FallbackChecker.Holder.instance;
        Context resolveContext2 = ServiceState.resolveContext(context);
        checker.getClass();
        String fallbackPackage = PackageVerifier.convert("Y29tLmNvbG9yb3MubWNz");
        IdLogger.log("2008:" + fallbackPackage);
        try {
            // This test only checks that the package is installed, with no version or verify step.
            // supported is still false here because the supported case returned earlier, so it
            // becomes true only if this package exists.
            if (resolveContext2.getPackageManager().getPackageInfo(fallbackPackage, 0) != null) {
                supported = true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ServiceState.supported = supported;
    }

    /**
     * Reading before init logs 1001 but still returns the stored flag, which defaults to false.
     */
    public static boolean isSupported() {
        if (stdIDVersion) {
            if (!hasInit) {
                Log.e("StdIDHelper", "1001");
            }
            return isSupported;
        }
        if (!ServiceState.initialized) {
            Log.e("IDHelper", "1001");
        }
        return ServiceState.supported;
    }

    public static String resetOUID(Context context) {
        if (stdIDVersion) {
            // Reset exists only on the legacy backend; the result is a string, so failure is the
            // text FALSE rather than a boolean.
            return "FALSE";
        }
        IdLogger.log(" 2020");
        if (!ServiceState.isAvailable()) {
            return "FALSE";
        }
        IdProvider instance = IdProvider.getInstance();
        Context resolveContext = ServiceState.resolveContext(context);
        if (!instance.providerAvailable) {
            return "FALSE";
        }
        // Removes any cached OUID and OUID_STATUS entries before asking the service to reset.
        if (instance.cache.size() > 0) {
            if (instance.cache.get("OUID") != null) {
                instance.cache.remove("OUID");
            }
            if (instance.cache.get("OUID_STATUS") != null) {
                instance.cache.remove("OUID_STATUS");
            }
        }
        return IdService.IdServiceHolder.instance.reset(resolveContext, "RESET_OUID");
    }

    /**
     * One switch drives both loggers, so debug output turns on or off for both backends together.
     */
    public static void setLoggable(boolean value) {
        DebugLog.loggable = value;
        IdLogger.loggable = value;
    }

    public static String getSDKVersion() {
        return "1.0.4";
    }
}
