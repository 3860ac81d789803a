/*
 * Keeps module config and module id rows for the main process in a TapDatabase file named
 * track_config.db, which is opened lazily on first use. Each write, and each read that cannot be
 * answered from the cache, is queued as a task on one QueueTask; the task does the database work,
 * calls the optional callback and then finishes. The module id upsert is queued as an
 * InsertOrUpdateModuleIdDataTask that works through the same database instance. Once
 * queryModuleIds has read the id table, the set of known module ids is cached in moduleIds and
 * later module id upserts add to it.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.baselib.database.DbConfig
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.db.dao.ITrackConfigDbIo

internal class TrackConfigDbMainIo : ITrackConfigDbIo {
    private val taskQueue = QueueTask()
    /**
     * Lazy, so the database is only created when a task first touches it; resolveTapDatabase is
     * internal so the module id callback can share the same instance.
     */
    private val tapDatabaseLazy = lazy { createTapDatabase() }
    internal val resolveTapDatabase: TapDatabase
        get() = tapDatabaseLazy.value

    /**
     * The config database of the main process, with the module config and module id tables.
     */
    private fun createTapDatabase(): TapDatabase = TapDatabase(
        GlobalConfigHelper.application,
        DbConfig("track_config.db", 1, arrayOf(ModuleConfig::class.java, ModuleIdData::class.java))
    )

    /**
     * Null means not yet loaded; only queryModuleIds assigns it, and module id upserts can add to
     * it only after that.
     */
    internal var moduleIds: HashSet<Long>? = null

    /**
     * 1.根据ModuleId查找数据库中的数据
     * 2.如果数据库存在对应的数据，则更新ModuleConfig中的字段
     * 3，没有找到对应的数据则进行插入操作
     * 4.回调执行成功的动作
     */
    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?) {
        taskQueue.add(object : QueueTask.TaskRunnable() {
            override fun run() {
                val result = resolveTapDatabase.query(
                    QueryParam(false, null, "module_id=" + config.moduleId),
                    ModuleConfig::class.java
                )
                // The update path rewrites only url, head_property, event_property and channel;
                // other columns of the existing row keep their values.
                if (result != null) {
                    val values = ContentValues()
                    values.put("url", config.url)
                    values.put("head_property", config.headProperty)
                    values.put("event_property", config.eventProperty)
                    values.put("channel", config.channel)
                    resolveTapDatabase.update(
                        values,
                        "module_id=" + config.moduleId,
                        config.javaClass
                    )
                } else {
                    // A conflicting row is ignored rather than replaced.
                    resolveTapDatabase.insert(
                        listOf(config),
                        ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                    )
                }
                callBack?.invoke()
                finish()
            }
        })
    }

    /**
     * 1.根据moduleId查询ModuleConfig
     * 2.执行回调动作
     */
    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        taskQueue.add(object : QueueTask.TaskRunnable() {
            override fun run() {
                // With no callback, no query is made and the task only finishes.
                callBack?.let {
                    val resultList = resolveTapDatabase.query(
                        QueryParam(false, null, "module_id='" + moduleId + "'"),
                        ModuleConfig::class.java
                    )
                    // The first matching row is returned; a null or empty result gives null.
                    it.invoke(
                        if (resultList != null && resultList.isNotEmpty()) resultList[0]
                        else null
                    )
                }
                finish()
            }
        })
    }

    /**
     * 1.根据ModuleId查找数据库中的数据
     * 2.如果数据库中存在，更新更新时间
     * 3.如果不存在则插入ModuleIdData
     * 4.执行回调动作
     */
    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        taskQueue.add(
            InsertOrUpdateModuleIdDataTask(
                this,
                idData,
                callBack
            )
        )
    }

    /**
     * 1.从moduleIds获取ModulesId
     * 2.如果为空，则查询数据库内容
     */
    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {
        // A cache hit answers at once on the calling thread without queuing; a miss queues a read
        // of the whole id table.
        moduleIds?.let { callBack.invoke(it) } ?: taskQueue.add(object :
            QueueTask.TaskRunnable() {
            override fun run() {
                val resultList = resolveTapDatabase.query(QueryParam(), ModuleIdData::class.java)
                // Duplicates collapse here, so rows with ids 3, 3 and 7 give the set {3, 7}.
                val result = resultList?.map { it.moduleId }?.toSet()
                // A null query result leaves the cache unset, so the next call queries again.
                result?.let {
                    moduleIds = HashSet(result)
                }
                callBack.invoke(result)
                finish()
            }
        })
    }

}
