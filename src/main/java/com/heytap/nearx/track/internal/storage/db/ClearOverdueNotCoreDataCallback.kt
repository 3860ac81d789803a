/*
 * Same flow as the overdue-clearing callback, but with the clearOverdueNotCoreData operation: the
 * task's callback gets an id, and ntpTime, overdueTime and that id are sent through
 * invokeDataProvider.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues

internal class ClearOverdueNotCoreDataCallback(private val task: ClearOverdueNotCoreDataTask ): (Long) -> Unit {
    override fun invoke(nowtime: Long) {
        val values = ContentValues()
        val callbackID = task.owner.resolveCallbackInvokeManager().addCallbackWithArg(task.callBack)
        values.put("ntpTime", nowtime)
        values.put("overdueTime", task.overdueTime)
        values.put("callbackID", callbackID)
        task.owner.invokeDataProvider("${task.owner.ownerId}", "clearOverdueNotCoreData",  values)
        task.finish()
    }
}
