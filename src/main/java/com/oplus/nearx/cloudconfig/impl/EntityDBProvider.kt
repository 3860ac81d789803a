/*
 * Answers entity queries for a config whose data is a database file, opened as a TapDatabase named
 * after that file. report records the newest file name, version and path on the shared
 * ConfigTrace. queryEntities opens the database only when the trace state counts as loaded, counts
 * queries in flight, and closes the database when the last one ends. Rows come back as CoreEntity
 * values with id 0 and columns data1 to data20, filtered by an equality or LIKE clause built from
 * the query parameters.
 */
package com.oplus.nearx.cloudconfig.impl

import android.content.Context
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.isLoaded
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.util.LogUtils
import com.oplus.nearx.database.DbConfig
import com.oplus.nearx.database.TapDatabase
import com.oplus.nearx.database.param.QueryParam
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

internal class EntityDBProvider : EntityProvider<CoreEntity> {

    private lateinit var trace: ConfigTrace

    @Volatile
    private var database: TapDatabase? = null
    /**
     * Number of queries in flight; the database stays open while it is above zero.
     */
    private lateinit var activeQueryCount: AtomicInteger
    private lateinit var context: Context
    /**
     * Bare file name, not a path, used as the DbConfig database name.
     */
    private var databaseName: String? = null
    private lateinit var configId: String

    /**
     * Example: "/a/b/cfg.db" gives "cfg.db"; null or empty gives "".
     */
    private fun getFileName(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        return File(path).name
    }

    /**
     * Adopts a new file name only if it exists in the app's database directory; otherwise version
     * -1 schedules prepareConfigFile on the Scheduler. The trace is updated whenever version or
     * path differ.
     */
    override fun report(configId: String, configVersion: Int, path: String) {
        val fileName = getFileName(path)

        if (fileName.isNotEmpty() && fileName != databaseName && context.getDatabasePath(fileName)
                ?.exists() == true
        ) {
            databaseName = fileName
        } else if (configVersion == -1) {
            Scheduler.execute(Runnable {
                trace.dirConfig.prepareConfigFile(configId, 1, File(path))
            })
        }
        if (trace.configVersion != configVersion || trace.configPath != path) {
            trace.configVersion = configVersion
            trace.configPath = path
        }
    }

    /**
     * Re-derives the name from trace.configPath, overwriting any name report stored.
     */
    private fun openExistingDatabase() {
        if (database == null && trace.state.isLoaded()) {
            databaseName = getFileName(trace.configPath)
            databaseName?.apply {
                // A null result from getDatabasePath counts as existing here, since only false
                // blocks opening.
                if (isNotEmpty() && context.getDatabasePath(this)?.exists() != false) {
                    createDatabase()
                }
            }
        }
    }

    /**
     * Double-checked locking on this with the volatile field, so concurrent queries build at most
     * one instance.
     */
    private fun createDatabase() {
        if (database == null) {
            synchronized(this) {
                if (database == null) {
                    database = TapDatabase(
                        context,
                        DbConfig(
                            databaseName,
                            1,
                            arrayOf(CoreEntity::class.java)
                        )
                    )
                }
            }
        }
    }

    /**
     * Clearing the field lets the next query reopen the database.
     */
    private fun closeDatabase() {
        database?.close()
        database = null
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<CoreEntity> {
        // Unloaded configs return at once, without touching the counter.
        if (!trace.state.isLoaded()) return emptyList()

        var results: List<CoreEntity> = emptyList()
        try {
            // Counting and opening share the lock used for counting down and closing, so a query
            // cannot close the database while another is registering.
            synchronized(this) {
                activeQueryCount.incrementAndGet()
                openExistingDatabase()
            }

            // If no database could be opened, the null result leaves results empty.
            val tmpList = database?.query(buildQueryParam(queryParams), CoreEntity::class.java)
            if (!tmpList.isNullOrEmpty()) {
                results = tmpList.map {
                    CoreEntity(
                        0L,
                        data1 = it.getAsString("data1"),
                        data2 = it.getAsString("data2"),
                        data3 = it.getAsString("data3"),
                        data4 = it.getAsString("data4"),
                        data5 = it.getAsString("data5"),
                        data6 = it.getAsString("data6"),
                        data7 = it.getAsString("data7"),
                        data8 = it.getAsString("data8"),
                        data9 = it.getAsString("data9"),
                        data10 = it.getAsString("data10"),
                        data11 = it.getAsString("data11"),
                        data12 = it.getAsString("data12"),
                        data13 = it.getAsString("data13"),
                        data14 = it.getAsString("data14"),
                        data15 = it.getAsString("data15"),
                        data16 = it.getAsString("data16"),
                        data17 = it.getAsString("data17"),
                        data18 = it.getAsString("data18"),
                        data19 = it.getAsString("data19"),
                        data20 = it.getAsString("data20")
                    )
                }
            }
        } catch (e: Exception) {
            // Errors are logged under the config id and swallowed; results is set only after
            // mapping finishes, so a failure returns an empty list.
            LogUtils.e(
                configId,
                "queryEntities error ,message : ${e.message}"
            )
        } finally {
            synchronized(this) {
                activeQueryCount.decrementAndGet()
                // Only the last finishing query closes the database.
                if (activeQueryCount.get() <= 0) {
                    closeDatabase()
                }
            }
        }

        return results
    }

    /**
     * queryMap wins over queryLike; if both are empty, a default QueryParam is used.
     */
    private fun buildQueryParam(params: EntityQueryParams): QueryParam {
        val queryMap = params.queryMap
        if (queryMap.isNullOrEmpty()) {
            val queryLike = params.queryLike
            if (queryLike.isNullOrEmpty()) {
                return QueryParam()
            }
            return queryParams("LIKE", queryLike)
        } else {
            return queryParams("=", queryMap)
        }
    }

    private fun queryParams(
        splitKey: String,
        queryMap: Map<String, String>
    ): QueryParam {
        // Example: keys [a, b] with "=" give "a = ? and b = ?"; values bind in the map's order.
        val where: StringBuilder =
            StringBuilder(queryMap.keys.joinToString(" $splitKey ? and ") + " $splitKey ?")
        // LIKE wraps each value for substring match: "x" becomes "%x%".
        if (splitKey == "LIKE")
            return QueryParam(
                false,
                null,
                where.toString(),
                queryMap.values.map {
                    "%${it}%"
                }.toTypedArray(),
                null,
                null,
                null,
                null
            )
        return QueryParam(
            false,
            null,
            where.toString(),
            queryMap.values.toTypedArray(),
            null,
            null,
            null,
            null
        )
    }
}
