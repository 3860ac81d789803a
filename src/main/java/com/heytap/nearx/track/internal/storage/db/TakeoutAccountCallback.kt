/*
 * Loads account rows for upload from the data provider. Given a time value, it queries with the
 * owner id, that time and the task's row limit, then turns each row into a TrackAccountData and
 * passes the list to the task's callback.
 */
package com.heytap.nearx.track.internal.storage.db

import android.net.Uri
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.utils.ProcessUtil
import java.util.ArrayList

internal class TakeoutAccountCallback(private val task: TakeoutAccountTask): (Long) -> Unit {
    override fun invoke(ntpTime: Long) {
        // For ownerId 5, ntpTime 1000 and maxLine 50, the path ends in
        // takeoutAccountToUpload/5/1000/50.
        val queryUri = "${TrackProviderKey.DataProviderURI}/takeoutAccountToUpload/${task.owner.ownerId}/${ntpTime}/${task.maxLine}"
        val cursor = task.owner.contentResolver.query(Uri.parse(queryUri), null, null, null, null)
        "TrackDataDbIO  takeoutAccountToUpload  isMainProcess :${ProcessUtil.isMainProcess} and cursor is $cursor ".printLogForAnalysis("ProcessData")
        // On a null cursor the callback is not called; an empty cursor gives an empty list.
        if (null != cursor) {
            val list = ArrayList<TrackAccountData>()
            while (cursor.moveToNext()) {
                list.add(TrackAccountData(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getString(6)
                ))
            }
            cursor.close()
            task.callBack(list)
        }
    }
}
