/*
 * Wraps one module's IExceptionProcess so that a crash can be filtered and turned into an
 * ExceptionEntity. filter must run before obtainExceptionEntity, because filter stores the stack
 * trace text used for the entity's exception and md5 fields. The trace from the most recent filter
 * call is the one used.
 */
package com.oplus.nearx.track.internal;

import android.text.TextUtils;
import android.util.Log;

import com.oplus.nearx.track.IExceptionProcess;
import com.oplus.nearx.track.internal.db.ExceptionEntity;
import com.oplus.nearx.visulization_assist.TrackField;
import com.oplus.nearx.visulization_assist.TrackSerializable;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionInterceptor {
    private long mModuleId;
    private IExceptionProcess mExceptionProcess;
    private String mThrowable;

    public ExceptionInterceptor(long moduleId, IExceptionProcess exceptionProcess) {
        this.mModuleId = moduleId;
        this.mExceptionProcess = exceptionProcess;
    }

    public IExceptionProcess getExceptionProcess() {
        return mExceptionProcess;
    }

    boolean filter(Thread t, Throwable e) {
        // The trace is captured even when the process rejects the exception.
        this.mThrowable = Log.getStackTraceString(e);
        return mExceptionProcess.filter(t, e);
    }

    ExceptionEntity obtainExceptionEntity() {
        ExceptionEntity e = new ExceptionEntity();
        e.moduleId = mModuleId;
        try {
            // If getKvProperties returns null, convertToJson returns null and toString throws.
            // That exception is caught and kvProperties stays unset, as it does on reflection or
            // JSON errors.
            e.kvProperties = convertToJson(mExceptionProcess.getKvProperties()).toString();
        } catch (Exception ignore) {

        }
        e.moduleVersion = mExceptionProcess.getModuleVersion();
        e.exception = mThrowable;
        e.md5 = MD5Util.getMD5String(mThrowable);
        // The timestamp is taken when the entity is built, in epoch milliseconds.
        e.eventTime = System.currentTimeMillis();
        return e;
    }

    private JSONObject convertToJson(TrackSerializable dataExtra)
            throws JSONException, IllegalAccessException {
        if (dataExtra == null) {
            return null;
        }
        Class dataExtraClass = dataExtra.getClass();
        JSONObject jsonObject = new JSONObject();
        // Subclass fields are read first, then each superclass up to but not including Object. A
        // later put replaces an equal key. Values are stored as strings, so a null field becomes
        // "null".
        do {
            Field[] fields = dataExtraClass.getDeclaredFields();
            for (Field field : fields) {
                TrackField trackField = field.getAnnotation(TrackField.class);
                if (trackField != null) {
                    //获取注解上的key
                    String key = trackField.value();
                    if (TextUtils.isEmpty(key)) {
                        key = field.getName();
                    }
                    //开启访问权限
                    field.setAccessible(true);
                    // 入行
                    jsonObject.put(key, String.valueOf(field.get(dataExtra)));
                }
            }

            dataExtraClass = dataExtraClass.getSuperclass();
        } while (null != dataExtraClass && dataExtraClass != Object.class);
        return jsonObject;
    }
}
