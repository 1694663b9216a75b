package com.oplus.nearx.track;

import com.oplus.nearx.track.internal.db.ExceptionEntity;

public abstract class ExceptionAdapter {
    private static volatile ExceptionAdapter sExceptionAdapter;

    public abstract boolean recordException(ExceptionEntity entity);

    public static void setExceptionAdapter(ExceptionAdapter adapter) {
        sExceptionAdapter = adapter;
    }

    protected static ExceptionAdapter getExceptionAdapter() {
        return sExceptionAdapter;
    }
}
