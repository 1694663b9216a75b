package com.oplus.nearx.track.internal;

import com.oplus.nearx.track.internal.db.ExceptionEntity;

import java.util.ArrayList;
import java.util.List;

public class RealExceptionChain {
    private final List<ExceptionInterceptor> mInterceptors;

    public RealExceptionChain(List<ExceptionInterceptor> interceptors) {
        this.mInterceptors = interceptors;
    }

    public List<ExceptionEntity> proceed(Thread t, Throwable e) {
        List<ExceptionEntity> entities = new ArrayList<>();
        for (ExceptionInterceptor interceptor : mInterceptors) {
            if (interceptor.getExceptionProcess() == null) {
                continue;
            }
            try {
                if (interceptor.filter(t, e)) {
                    entities.add(interceptor.obtainExceptionEntity());
                }
            } catch (Throwable ignored) {
            }
        }
        return entities;
    }
}
