// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier), which no
// registry here serves: the device's advertising id is a random id made once and kept, as Play services does.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * Never fails for missing Play services, unlike the real client.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences sp = context.getSharedPreferences("play_services_adid", Context.MODE_PRIVATE);
        String id = sp.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("adid", id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
