// Stand-in for the maker's database helper library (com.oplus.nearx.database), which no registry serves:
// marks a class whose instances are rows of the table tableName.
package com.oplus.nearx.database.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbEntity(val dbType: Int = 0, val tableName: String = "", val addedVersion: Int = 1)
