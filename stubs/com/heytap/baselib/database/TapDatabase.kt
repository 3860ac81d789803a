// Stand-in for the maker's database helper library (com.heytap.baselib.database), which no registry serves:
// a small object store on SQLite. Each entity class (annotated DbEntity) is a table; its fields annotated
// DbFiled are columns named in snake_case (moduleId -> module_id), plus the row id "_id".
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.baselib.database.param.QueryParam
import java.lang.reflect.Field
import java.lang.reflect.Modifier

interface ITapDatabase {
    enum class InsertType { TYPE_INSERT_ABORT_ON_CONFLICT, TYPE_INSERT_IGNORE_ON_CONFLICT, TYPE_INSERT_REPLACE_ON_CONFLICT }

    fun <T> query(param: QueryParam, clazz: Class<T>): List<T>?
    fun queryValues(param: QueryParam, clazz: Class<*>): List<ContentValues>?
    fun insert(entities: List<Any>, type: InsertType): Array<Long>?
    fun update(values: ContentValues, where: String?, clazz: Class<*>, whereArgs: Array<String>? = null): Int
    fun delete(where: String?, clazz: Class<*>, whereArgs: Array<String>? = null): Int
    fun close()
}

class DbConfig @JvmOverloads constructor(
    val dbName: String?,
    val dbVersion: Int,
    val entityClasses: Array<Class<*>>,
    val isMainProcess: Boolean = true
)

open class TapDatabase(context: Context, private val config: DbConfig) : ITapDatabase {

    private val helper = object : SQLiteOpenHelper(context, config.dbName, null, config.dbVersion) {
        override fun onCreate(db: SQLiteDatabase) = createTables(db)
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = createTables(db)
    }

    private fun createTables(db: SQLiteDatabase) {
        for (clazz in config.entityClasses) {
            val cols = columns(clazz).filter { it.first != "_id" }.joinToString("") { (name, field) ->
                ", $name ${sqlType(field.type)}" + if (isUnique(field)) " UNIQUE" else ""
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS ${tableName(clazz)} (_id INTEGER PRIMARY KEY AUTOINCREMENT$cols)")
        }
    }

    private val db: SQLiteDatabase get() = helper.writableDatabase

    override fun <T> query(param: QueryParam, clazz: Class<T>): List<T>? {
        val list = ArrayList<T>()
        cursor(param, clazz).use { c ->
            while (c.moveToNext()) {
                @Suppress("UNCHECKED_CAST")
                val obj = newInstance(clazz) as T
                for ((name, field) in columns(clazz)) {
                    val i = c.getColumnIndex(name)
                    if (i >= 0) field.set(obj, readValue(c, i, field.type))
                }
                list.add(obj)
            }
        }
        return if (list.isEmpty()) null else list
    }

    override fun queryValues(param: QueryParam, clazz: Class<*>): List<ContentValues>? {
        val list = ArrayList<ContentValues>()
        cursor(param, clazz).use { c ->
            while (c.moveToNext()) {
                val values = ContentValues()
                for (i in 0 until c.columnCount) {
                    when (c.getType(i)) {
                        Cursor.FIELD_TYPE_INTEGER -> values.put(c.getColumnName(i), c.getLong(i))
                        Cursor.FIELD_TYPE_FLOAT -> values.put(c.getColumnName(i), c.getDouble(i))
                        Cursor.FIELD_TYPE_BLOB -> values.put(c.getColumnName(i), c.getBlob(i))
                        Cursor.FIELD_TYPE_NULL -> values.putNull(c.getColumnName(i))
                        else -> values.put(c.getColumnName(i), c.getString(i))
                    }
                }
                list.add(values)
            }
        }
        return if (list.isEmpty()) null else list
    }

    private fun cursor(p: QueryParam, clazz: Class<*>): Cursor =
        db.query(p.distinct, tableName(clazz), p.columns, p.selection, p.selectionArgs, p.groupBy, p.having, p.orderBy, p.limit)

    override fun insert(entities: List<Any>, type: ITapDatabase.InsertType): Array<Long>? {
        if (entities.isEmpty()) return null
        val conflict = when (type) {
            ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT -> SQLiteDatabase.CONFLICT_IGNORE
            ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT -> SQLiteDatabase.CONFLICT_REPLACE
            else -> SQLiteDatabase.CONFLICT_ABORT
        }
        val ids = ArrayList<Long>()
        db.beginTransaction()
        try {
            for (entity in entities) {
                val values = ContentValues()
                for ((name, field) in columns(entity.javaClass)) {
                    val v = field.get(entity)
                    if (name == "_id" && (v == null || v == 0L || v == 0)) continue
                    putValue(values, name, v)
                }
                ids.add(db.insertWithOnConflict(tableName(entity.javaClass), null, values, conflict))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return ids.toTypedArray()
    }

    override fun update(values: ContentValues, where: String?, clazz: Class<*>, whereArgs: Array<String>?): Int =
        db.update(tableName(clazz), values, where, whereArgs)

    override fun delete(where: String?, clazz: Class<*>, whereArgs: Array<String>?): Int =
        db.delete(tableName(clazz), where, whereArgs)

    /** Runs [block] in one transaction; it is committed when the block returns true. */
    fun doTransaction(block: (ITapDatabase) -> Boolean) {
        db.beginTransaction()
        try {
            if (block(this)) db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun close() = helper.close()

    companion object {
        private fun annotationValue(annotations: Array<Annotation>, simpleName: String, member: String): Any? {
            val a = annotations.firstOrNull { it.annotationClass.java.simpleName == simpleName } ?: return null
            return try { a.annotationClass.java.getMethod(member).invoke(a) } catch (e: Exception) { null }
        }

        @JvmStatic
        fun tableName(clazz: Class<*>): String =
            (annotationValue(clazz.annotations, "DbEntity", "tableName") as? String)?.takeIf { it.isNotEmpty() }
                ?: clazz.simpleName

        private fun isUnique(field: Field) = annotationValue(field.annotations, "DbFiled", "isUnique") == true

        /** The stored fields of [clazz] and its superclasses by column name: "_id" and those annotated DbFiled. */
        @JvmStatic
        fun columns(clazz: Class<*>): List<Pair<String, Field>> {
            val result = ArrayList<Pair<String, Field>>()
            var c: Class<*>? = clazz
            while (c != null && c != Any::class.java) {
                for (f in c.declaredFields) {
                    if (Modifier.isStatic(f.modifiers)) continue
                    val annotated = f.annotations.any { it.annotationClass.java.simpleName == "DbFiled" }
                    if (f.name != "_id" && !annotated) continue
                    val name = (annotationValue(f.annotations, "DbFiled", "columnName") as? String)
                        ?.takeIf { it.isNotEmpty() } ?: snake(f.name)
                    if (result.none { it.first == name }) {
                        f.isAccessible = true
                        result.add(name to f)
                    }
                }
                c = c.superclass
            }
            return result
        }

        private fun snake(name: String): String =
            if (name.startsWith("_")) name else name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()

        private fun sqlType(t: Class<*>): String = when (t) {
            Long::class.javaPrimitiveType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
            Int::class.javaObjectType, Short::class.javaPrimitiveType, Short::class.javaObjectType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
            Double::class.javaPrimitiveType, Double::class.javaObjectType, Float::class.javaPrimitiveType,
            Float::class.javaObjectType -> "REAL"
            ByteArray::class.java -> "BLOB"
            else -> "TEXT"
        }

        private fun readValue(c: Cursor, i: Int, t: Class<*>): Any? {
            if (c.isNull(i)) return if (t.isPrimitive) defaultOf(t) else null
            return when (t) {
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> c.getLong(i)
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> c.getInt(i)
                Short::class.javaPrimitiveType, Short::class.javaObjectType -> c.getShort(i)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getInt(i) != 0
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> c.getDouble(i)
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> c.getFloat(i)
                ByteArray::class.java -> c.getBlob(i)
                else -> c.getString(i)
            }
        }

        private fun defaultOf(t: Class<*>): Any = when (t) {
            Boolean::class.javaPrimitiveType -> false
            Int::class.javaPrimitiveType -> 0
            Short::class.javaPrimitiveType -> 0.toShort()
            Float::class.javaPrimitiveType -> 0f
            Double::class.javaPrimitiveType -> 0.0
            else -> 0L
        }

        private fun putValue(values: ContentValues, name: String, v: Any?) {
            when (v) {
                null -> values.putNull(name)
                is Long -> values.put(name, v)
                is Int -> values.put(name, v)
                is Short -> values.put(name, v)
                is Boolean -> values.put(name, v)
                is Double -> values.put(name, v)
                is Float -> values.put(name, v)
                is ByteArray -> values.put(name, v)
                else -> values.put(name, v.toString())
            }
        }

        /** A new row object: the no-argument constructor, or (for Kotlin classes with defaults) one built
         *  from zero values for each constructor parameter. */
        private fun newInstance(clazz: Class<*>): Any {
            clazz.declaredConstructors.firstOrNull { it.parameterTypes.isEmpty() }?.let {
                it.isAccessible = true
                return it.newInstance()
            }
            val ctor = clazz.declaredConstructors.minByOrNull { it.parameterTypes.size }!!
            ctor.isAccessible = true
            val args = ctor.parameterTypes.map { t ->
                when {
                    t.isPrimitive -> defaultOf(t)
                    t == String::class.java -> ""
                    else -> null
                }
            }
            return ctor.newInstance(*args.toTypedArray())
        }
    }
}
