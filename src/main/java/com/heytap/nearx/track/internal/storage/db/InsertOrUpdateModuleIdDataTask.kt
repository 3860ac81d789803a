/*
 * Queue step that hands itself to the callback, so the callback can end the step; the timestamp is
 * read when the step runs, not when it was queued.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.storage.data.ModuleIdData

/**
 * Queued write of one ModuleIdData row, stamped with the current time; see
 * [InsertOrUpdateModuleIdDataCallback].
 */
internal class InsertOrUpdateModuleIdDataTask(
    private val taskQueueDb: TrackConfigDbMainIo,
    private val idData: ModuleIdData,
    private val function: (() -> Unit)?
) : QueueTask.TaskRunnable() {
    override fun run() {
        InsertOrUpdateModuleIdDataCallback(taskQueueDb, this, idData, function)
            .invoke(System.currentTimeMillis())
    }
}
