package com.pelmevex.obusinit;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.function.BooleanSupplier;

import stub.cloud.StubCloud;
import stub.id.IdServiceStub;

/**
 * The start: does the Unity host's part (the phone's ID service and the cloud stand in; fills OBusSDKInit's fields and calls its static methods, then sends the
 * app to the background) against the stand-in cloud, and prints what the cloud received.
 * Run: mvn -B test -Dtest=ObusExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ObusExample {
    private static final String RULE = "{\"eventType\":\"game\",\"eventId\":\"%s\",\"uploadType\":%d,\"trackType\":1,"
            + "\"headSwitch\":0,\"dataType\":1,\"samplingIntervals\":\"\",\"acceptNetType\":\"ALL\"}";

    @Test
    public void run() throws Exception {
        StubCloud cloud = new StubCloud("example-secret");
        cloud.start();
        ShadowSystemProperties.override("debug.oplus.track.host", cloud.url());
        IdServiceStub.install("com.oplus.stdid", true);
        OBusSDKInit.SetDefaultRegion();
        cloud.serve("compass_6001", 1, "{\"BUSINESS_6001_EventRule_V3\":["
                + String.format(RULE, "start", 0) + "," + String.format(RULE, "pay", 0) + ","
                + String.format(RULE, "level_up", 1) + "],\"BUSINESS_6001_BanList_V3\":[{\"eventType\":\"game\","
                + "\"eventId\":\"pay\",\"blackKey\":\"[card_no]\",\"operationBlackList\":\"\"}]}", null);
        cloud.serve("global-domain_1281", 1, "{\"BUSINESS_" + OBusSDKInit.region + "_DOMAIN\":[{\"tag\":\"BIZ\",\"host\":\""
                + cloud.url() + "\"},{\"tag\":\"TECH\",\"host\":\"" + cloud.url() + "\"}]}", null);

        OBusSDKInit.appIn = RuntimeEnvironment.getApplication();
        OBusSDKInit.AppKey = "example-key";
        OBusSDKInit.AppSecret = "example-secret";
        OBusSDKInit.InitOBusSDK();
        waitFor(() -> cloud.configRequests().contains("compass_6001"));
        Thread.sleep(1000);

        OBusSDKInit.PostEvent("game", "start");
        OBusSDKInit.PostEvent("game", "not_on_the_rules");
        OBusSDKInit.PostEvent("game", "level_up");
        OBusSDKInit.CreateMsg();
        OBusSDKInit.SetMsg("card_no", "4111-1111");
        OBusSDKInit.SetMsgInt("gold", 30);
        System.out.println("GetMsg(gold) = " + OBusSDKInit.GetMsg("gold"));
        OBusSDKInit.PostMsg("game", "pay");
        OBusSDKInit.CompleteMsg();
        Thread.sleep(1000);

        Robolectric.buildActivity(Activity.class).setup().stop();
        waitFor(() -> cloud.uploads().stream().mapToInt(u -> u.optJSONArray("body").length()).sum() >= 3);
        System.out.println("The stand-in cloud received " + cloud.uploads().size() + " upload(s):");
        for (JSONObject upload : cloud.uploads()) {
            System.out.println(upload.toString(2));
        }
        cloud.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
