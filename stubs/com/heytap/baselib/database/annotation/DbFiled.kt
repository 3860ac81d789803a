// Stand-in for the maker's database helper library (com.heytap.baselib.database), which no registry serves:
// marks a field stored as a column; the column is columnName, or the field name in snake_case.
package com.heytap.baselib.database.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbFiled(val columnName: String = "", val isUnique: Boolean = false, val addedVersion: Int = 1)
