/*
 * Returns the advertising ID, asking Play services only while the private SharedPreferences file
 * has no stored value, and stores the answer for later calls.
 */
package com.pelmevex.obusinit;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleAdIdUtils {
    private static final String SP_NAME = "google_ad_id";
    private static final String KEY_AD_ID = "ad_id";

    /**
     * 首次从 Play 服务读取广告 ID 并缓存，之后直接读缓存
     */
    public static String getGoogleAdIdFromCache(Context context) throws Exception {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String adId = sp.getString(KEY_AD_ID, null);
        if (adId == null) {
            // Must run off the main thread, and its exceptions reach the caller; a null ID stores
            // nothing, so the next call asks again.
            adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            sp.edit().putString(KEY_AD_ID, adId).apply();
        }
        return adId;
    }
}
