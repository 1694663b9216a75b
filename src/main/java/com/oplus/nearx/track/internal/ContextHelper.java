package com.oplus.nearx.track.internal;

import android.content.Context;

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper;

public class ContextHelper {

    public static Context getAppContext() {
        return GlobalConfigHelper.INSTANCE.getContext();
    }
}
