/*
 * Turns a time value into a clearOverdueData request: the task's callback is stored under an id,
 * then the time, the task's overdueTime and that id go to the data provider before the task
 * finishes.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues

internal class ClearOverdueDataCallback(private val task: ClearOverdueDataTask ): (Long) -> Unit {
    override fun invoke(nowtime: Long) {
        val values = ContentValues()
        val callbackID = task.owner.resolveCallbackInvokeManager().addCallbackWithArg(task.callBack)
        values.put("ntpTime", nowtime)
        values.put("overdueTime", task.overdueTime)
        values.put("callbackID", callbackID)
        task.owner.invokeDataProvider("${task.owner.ownerId}", "clearOverdueData",  values)
        task.finish()
    }
}
