package com.oplus.nearx.track.internal;

import com.oplus.nearx.track.ExceptionAdapter;
import com.oplus.nearx.track.internal.db.ExceptionEntity;

public class ExceptionAdapterStrategy extends ExceptionAdapter {

    @Override public boolean recordException(ExceptionEntity entity) {
        ExceptionAdapter adapter = getExceptionAdapter();
        if (adapter == null) {
            adapter = ExceptionAdapterV1.getInstance();
        }
        return adapter.recordException(entity);
    }
}
