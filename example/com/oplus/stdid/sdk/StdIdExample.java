package com.oplus.stdid.sdk;

import android.content.Context;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.id.IdServiceStub;

/** The host's part for the StdID SDK: a phone with the ID app, then ids asked from a background thread. */
@RunWith(RobolectricTestRunner.class)
public class StdIdExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StdIDSDK.setLoggable(true);
        System.out.println("StdID SDK " + StdIDSDK.getSDKVersion());

        IdServiceStub.install("com.heytap.openid", true);
        StdIDSDK.init(context);
        print("legacy app com.heytap.openid", context);

        IdServiceStub.install("com.oplus.stdid", true);
        StdIDSDK.init(context);
        print("new app com.oplus.stdid", context);
    }

    private static void print(String phone, Context context) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            System.out.println(phone + ": isSupported=" + StdIDSDK.isSupported());
            System.out.println("  GUID=" + StdIDSDK.getGUID(context) + " DUID=" + StdIDSDK.getDUID(context));
            System.out.println("  AUID=" + StdIDSDK.getAUID(context) + " APID=" + StdIDSDK.getAPID(context));
            System.out.println("  OUID=" + StdIDSDK.getOUID(context) + " OUIDStatus=" + StdIDSDK.getOUIDStatus(context));
            System.out.println("  resetOUID=" + StdIDSDK.resetOUID(context) + " OUID now=" + StdIDSDK.getOUID(context));
            StdIDSDK.clear(context);
            return null;
        });
        new Thread(task).start();
        task.get();
    }
}
