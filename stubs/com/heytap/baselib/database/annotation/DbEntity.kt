// Stand-in for the maker's database helper library (com.heytap.baselib.database), which no registry serves:
// marks a class whose instances are rows of the table tableName.
package com.heytap.baselib.database.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbEntity(val tableName: String = "", val addedVersion: Int = 1)
