// Stand-in for the maker's database helper library (com.heytap.baselib.database), which no registry serves:
// the arguments of one SQLiteDatabase.query call.
package com.heytap.baselib.database.param

class QueryParam @JvmOverloads constructor(
    val distinct: Boolean = false,
    val columns: Array<String>? = null,
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
