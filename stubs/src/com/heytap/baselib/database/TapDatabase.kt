// Stand-in for HeyTap baselib's TapDatabase: a small SQLite mapper. Table = the entity class's simple name,
// columns = its instance fields (Long/Int/String/Boolean), `_id` INTEGER PRIMARY KEY AUTOINCREMENT.
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.heytap.baselib.database.param.QueryParam
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

class TapDatabase(context: Context, dbName: String, private val entities: Array<Class<*>>) : ITapDatabase {

    private val helper = object : SQLiteOpenHelper(context, dbName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {}
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        override fun onOpen(db: SQLiteDatabase) = entities.forEach { clazz ->
            val cols = fields(clazz).filter { it.name != ID }.joinToString("") { ", ${it.name} ${sqlType(it.type)}" }
            db.execSQL("CREATE TABLE IF NOT EXISTS ${clazz.simpleName} ($ID INTEGER PRIMARY KEY AUTOINCREMENT$cols)")
        }
    }

    private val db: SQLiteDatabase get() = helper.writableDatabase

    override fun insert(entityList: List<Any>, insertType: ITapDatabase.InsertType): Array<Long>? = orNull("insert") {
        val w = db
        w.beginTransaction()
        try {
            entityList.map { w.insertWithOnConflict(it.javaClass.simpleName, ID, values(it), SQLiteDatabase.CONFLICT_IGNORE) }
                .toTypedArray().also { w.setTransactionSuccessful() }
        } finally {
            w.endTransaction()
        }
    }

    override fun <T> query(queryParam: QueryParam, clazz: Class<out T>): List<T>? = orNull("query") {
        with(queryParam) {
            db.query(distinct, clazz.simpleName, columns, condition, selectionArgs, groupBy, having, sortOrder, limit)
        }.use { c -> List(c.count) { c.moveToNext(); read(c, clazz) } }
    }

    override fun queryDataCount(clazz: Class<*>, whereClause: String?): Int =
        orNull("count") { DatabaseUtils.queryNumEntries(db, clazz.simpleName, whereClause).toInt() } ?: 0

    override fun delete(whereClause: String?, clazz: Class<*>): Int =
        orNull("delete") { db.delete(clazz.simpleName, whereClause, null) } ?: 0

    override fun update(values: ContentValues, whereClause: String?, clazz: Class<*>): Int =
        orNull("update") { db.update(clazz.simpleName, values, whereClause, null) } ?: 0

    private fun values(entity: Any) = ContentValues().apply {
        fields(entity.javaClass).forEach { f ->
            when (val v = f.get(entity)) {
                null -> if (f.name != ID) putNull(f.name)
                is Long -> if (f.name != ID || v > 0) put(f.name, v)
                is Int -> put(f.name, v)
                is Boolean -> put(f.name, v)
                else -> put(f.name, v.toString())
            }
        }
    }

    private fun <T> read(c: Cursor, clazz: Class<out T>): T {
        val entity = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        fields(clazz).forEach { f ->
            val i = c.getColumnIndex(f.name)
            if (i < 0 || c.isNull(i)) return@forEach
            f.set(entity, when (f.type) {
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> c.getLong(i)
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> c.getInt(i)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getInt(i) != 0
                else -> c.getString(i)
            })
        }
        return entity
    }

    private inline fun <R> orNull(op: String, block: () -> R): R? = try {
        block()
    } catch (e: Exception) {
        Log.e(TAG, "$op failed: $e")
        null
    }

    private companion object {
        const val TAG = "TapDatabase"
        const val ID = "_id"
        val SUPPORTED: Set<Class<*>?> = setOf(
            Long::class.javaPrimitiveType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
            Int::class.javaObjectType, Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType, String::class.java
        )
        val FIELDS = ConcurrentHashMap<Class<*>, List<Field>>()

        fun fields(clazz: Class<*>): List<Field> = FIELDS.getOrPut(clazz) {
            generateSequence<Class<*>>(clazz) { it.superclass }.takeWhile { it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && it.type in SUPPORTED }
                .onEach { it.isAccessible = true }.toList()
        }

        fun sqlType(type: Class<*>) = if (type == String::class.java) "TEXT" else "INTEGER"
    }
}
