// Stand-in for HeyTap baselib's QueryParam (the arguments of a SQLite query).
package com.heytap.baselib.database.param

data class QueryParam(
    val distinct: Boolean = false,
    val columns: Array<String>? = null,
    val condition: String? = null,
    val selectionArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val sortOrder: String? = null,
    val limit: String? = null
)
