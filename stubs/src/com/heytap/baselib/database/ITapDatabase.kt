// Stand-in for HeyTap baselib's ITapDatabase (the entity database interface).
package com.heytap.baselib.database

import android.content.ContentValues
import com.heytap.baselib.database.param.QueryParam

interface ITapDatabase {
    enum class InsertType { TYPE_INSERT_IGNORE_ON_CONFLICT }

    /** Row ids of the inserted entities, -1 where a row was ignored; null on error. */
    fun insert(entityList: List<Any>, insertType: InsertType): Array<Long>?
    fun <T> query(queryParam: QueryParam, clazz: Class<out T>): List<T>?
    fun queryDataCount(clazz: Class<*>, whereClause: String?): Int
    fun delete(whereClause: String?, clazz: Class<*>): Int
    fun update(values: ContentValues, whereClause: String?, clazz: Class<*>): Int
}
