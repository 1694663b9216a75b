/*
 * Sends an exception record to heytap statistics as one custom event. recordException turns the
 * entity's TrackField-annotated fields into a string map by reflection, then passes that map with
 * the entity's module id to NearMeStatistics.onBaseEvent. The single instance is created lazily
 * through a holder class.
 */
package com.oplus.nearx.track.internal;

import android.text.TextUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.event.CustomEvent;
import com.oplus.nearx.track.ExceptionAdapter;
import com.oplus.nearx.track.internal.db.ExceptionEntity;
import com.oplus.nearx.visulization_assist.TrackField;
import com.oplus.nearx.visulization_assist.TrackSerializable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 将ExceptionEntity 事件通过heytap统计上发
 */
class ExceptionAdapterV1 extends ExceptionAdapter {

  /**
   * 内部静态类，用于实现单例模式
   */
  private static class Holder {
    /**
     * Holder is initialized on the first getInstance call, and class initialization runs only
     * once, so no locking is needed.
     */
    private static final ExceptionAdapterV1 INSTANCE = new ExceptionAdapterV1();
  }

  @Override public boolean recordException(ExceptionEntity entity) {
    try {
      CustomEvent event = new CustomEvent("01_0000",
          "01_0000_01",
          convertToMap(entity));
      // The long module id is narrowed to int, keeping only its low 32 bits. Any throwable from
      // reflection or from sending makes this return false.
      NearMeStatistics.onBaseEvent(ContextHelper.getAppContext(), (int) entity.moduleId, event);
      return true;
    } catch (Throwable ignored) {

    }
    return false;
  }


  private Map<String, String> convertToMap(TrackSerializable dataExtra)
      throws IllegalAccessException {
    if (dataExtra == null) {
      return null;
    }
    Class dataExtraClass = dataExtra.getClass();
    Map<String, String> map = new HashMap<>();
    // The walk starts at the runtime class and climbs through superclasses, stopping before
    // Object. Superclasses come later, so a parent field with the same key overwrites the child's
    // value.
    do {
      Field[] fields = dataExtraClass.getDeclaredFields();
      for (Field field : fields) {
        TrackField trackField = field.getAnnotation(TrackField.class);
        if (trackField != null) {
          //获取注解上的key
          String key = trackField.value();
          // An empty annotation value falls back to the field name.
          if (TextUtils.isEmpty(key)) {
            key = field.getName();
          }
          //开启访问权限
          field.setAccessible(true);
          // 入行
          map.put(key, String.valueOf(field.get(dataExtra)));
        }
      }

      dataExtraClass = dataExtraClass.getSuperclass();
    } while (null != dataExtraClass && dataExtraClass != Object.class);
    return map;
  }

  public static ExceptionAdapter getInstance() {
    return ExceptionAdapterV1.Holder.INSTANCE;
  }
}
