/*
 * Handles the insert-or-update of one ModuleIdData row when given a timestamp. If a query for the
 * module id returns a non-null result, only that row's update_time is refreshed; otherwise the row
 * is inserted with its create and update time both set to the timestamp. It then adds the id to
 * the owning TrackConfigDbMainIo's cached moduleIds, calls the optional callback and finishes the
 * owning task.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.nearx.track.internal.storage.data.ModuleIdData

internal class InsertOrUpdateModuleIdDataCallback(
    private val taskQueueDb: TrackConfigDbMainIo,
    private val task: InsertOrUpdateModuleIdDataTask,
    private val idData: ModuleIdData,
    private val function: (() -> Unit)?
) : (Long) -> Unit {
    override fun invoke(currentTimeMillis: Long) {
        val result = taskQueueDb.resolveTapDatabase.query(
            QueryParam(false, null, "module_id=" + idData.moduleId),
            ModuleIdData::class.java
        )
        if (result != null) {
            val values = ContentValues()
            values.put("update_time", currentTimeMillis)
            taskQueueDb.resolveTapDatabase.update(
                values,
                "module_id=" + idData.moduleId,
                idData.javaClass
            )
        } else {
            // Create and update time start equal, so a fresh row shows no later update.
            idData.run {
                idData.createTime = currentTimeMillis
                idData.updateTime = idData.createTime
            }
            taskQueueDb.resolveTapDatabase.insert(
                listOf(idData),
                ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
            )
        }
        // moduleIds stays null until queryModuleIds loads it, so before that the ?. leaves the
        // cache untouched.
        taskQueueDb.moduleIds?.add(idData.moduleId)
        function?.invoke()
        // Finishing comes last, after the row write and the callback have both run.
        task.finish()
    }

}
