// Stand-in for the maker's database helper library (com.oplus.nearx.database), which no registry serves:
// the same SQLite object store as the com.heytap.baselib.database stand-in, whose queries answer rows as
// ContentValues.
package com.oplus.nearx.database

import android.content.ContentValues
import android.content.Context
import com.oplus.nearx.database.param.QueryParam

class DbConfig @JvmOverloads constructor(
    val dbName: String?,
    val dbVersion: Int,
    val entityClasses: Array<Class<*>>,
    val isMainProcess: Boolean = true
)

class TapDatabase(context: Context, config: DbConfig) {
    private val db = com.heytap.baselib.database.TapDatabase(
        context, com.heytap.baselib.database.DbConfig(config.dbName, config.dbVersion, config.entityClasses, config.isMainProcess)
    )

    fun query(p: QueryParam, clazz: Class<*>): List<ContentValues>? = db.queryValues(
        com.heytap.baselib.database.param.QueryParam(p.distinct, p.columns, p.selection, p.selectionArgs, p.groupBy, p.having, p.orderBy, p.limit),
        clazz
    )

    fun insert(entities: List<Any>): Array<Long>? =
        db.insert(entities, com.heytap.baselib.database.ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)

    fun delete(where: String?, clazz: Class<*>): Int = db.delete(where, clazz)

    fun close() = db.close()
}
