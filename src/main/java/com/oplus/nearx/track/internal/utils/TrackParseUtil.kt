/*
 * Reflectively copies each @TrackField field of an object into a JSONObject as toString text,
 * walking from the object's class up through its superclasses and stopping before Object.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.visulization_assist.TrackField
import org.json.JSONObject

object TrackParseUtil {

    /**
     * 把带 @TrackField 注解的字段（含父类）写入 json，key 为注解值，为空时用字段名
     */
    fun convertToJsonByTrackField(obj: Any, json: JSONObject) {
        var clazz: Class<*>? = obj.javaClass
        while (clazz != null && clazz != Any::class.java) {
            clazz.declaredFields.forEach { field ->
                val trackField = field.getAnnotation(TrackField::class.java) ?: return@forEach
                field.isAccessible = true
                // A null value makes put remove the key, and a superclass field that shares a key
                // overwrites the subclass's value.
                json.put(trackField.value.ifEmpty { field.name }, field.get(obj)?.toString())
            }
            clazz = clazz.superclass
        }
    }
}
