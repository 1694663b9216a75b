/*
 * Static wrapper around TrackApi. Callers set appIn, AppKey, AppSecret and region (directly or via
 * SetDefaultRegion) before InitOBusSDK. That method registers AppId as the module id, runs the
 * static init, configures the AppId instance, and then starts the custom-id thread. posMsg is one
 * shared JSON payload: CreateMsg resets it, SetMsg/SetMsgInt fill it, GetMsg reads it, PostMsg
 * sends it and CompleteMsg nulls it.
 */
package com.pelmevex.obusinit;

import android.app.Application;
import android.util.Log;

import com.oplus.nearx.track.TrackApi;
import com.oplus.nearx.track.TrackApiHelper;
import com.oplus.nearx.track.internal.utils.AppModuleIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OBusSDKInit {
    public static Application appIn;
    /**
     * Serves as both the module id and the key for every TrackApi.getInstance call.
     */
    public static long AppId = 6001L;
    public static String AppKey;
    public static String AppSecret;
    public static String region;
    public static JSONObject posMsg = new JSONObject();
    public static int msgState = 0;

    public static void InitOBusSDK() {
        AppModuleIdHelper.setAppModuleId(AppId);
        // region is read at build time, so changing it after InitOBusSDK has no effect on this
        // config.
        TrackApi.StaticConfig staticConfig = (new TrackApi.StaticConfig.Builder(region)).enableLog(false).build();
        TrackApi.staticInit(appIn, staticConfig);
        TrackApi.Config config = (new TrackApi.Config.Builder(AppKey, AppSecret)).build();
        TrackApi.getInstance(AppId).init(config);
        SetCustomId();
    }

    public static void SetCustomId() {
        (new Thread() {
            public void run() {
                try {
                    TrackApi.getInstance(OBusSDKInit.AppId).setCustomClientId(GoogleAdIdUtils.getGoogleAdIdFromCache(OBusSDKInit.appIn));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    public static void SetDefaultRegion() {
        region = TrackApiHelper.INSTANCE.getRegion();
    }

    public static void PostEvent(String EventGroup, String EventId) {
        TrackApi.getInstance(AppId).track(EventGroup, EventId);
    }

    public static void CreateMsg() {
        posMsg = new JSONObject();
    }

    public static void SetMsg(String EventId, String message) {
        // Recreates the payload if CompleteMsg nulled it. Putting an existing key replaces its
        // value.
        if (posMsg == null) {
            posMsg = new JSONObject();
        }

        try {
            posMsg.put(EventId, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void SetMsgInt(String EventId, int message) {
        if (posMsg == null) {
            posMsg = new JSONObject();
        }

        try {
            posMsg.put(EventId, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String GetMsg(String EventId) {
        if (posMsg == null) {
            return null;
        } else {
            try {
                // A missing key throws JSONException here, so the caller gets null, the same as
                // when posMsg is null.
                return posMsg.getString(EventId);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static void PostMsg(String EventGroup, String EventId) {
        // Posting does not clear posMsg, so keys pile up across posts until CreateMsg or
        // CompleteMsg. After CompleteMsg, null is passed as the payload.
        TrackApi.getInstance(AppId).track(EventGroup, EventId, posMsg);
        Log.d("OBusSDKInit", "AppId: " + AppId + ", EventGroup: " + EventGroup + ", EventId: " + EventId);
    }

    public static void CompleteMsg() {
        posMsg = null;
    }
}
