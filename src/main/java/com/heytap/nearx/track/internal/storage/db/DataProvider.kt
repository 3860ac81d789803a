/*
 * Lets other processes read and write a module's track database through a ContentProvider, with
 * the URI path choosing the operation. Queries read rows from the module's main data database,
 * copy them into a CursorWindow and wrap it in one of the two nested windowed cursors. Updates
 * carry their arguments in ContentValues, and list payloads come as a "size" entry plus JSON
 * strings keyed "0", "1" and so on. Results go back later through notifyChange on a URI that
 * encodes the outcome. The remove, retry-count and close work is added to the single taskQueue
 * instead of running inline.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.CursorWindow
import android.net.Uri
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.common.OverdueDataHelper
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import com.heytap.nearx.track.internal.utils.Base64Util
import com.heytap.nearx.track.internal.utils.DataTransformUtil

class DataProvider : ContentProvider() {
    /**
     * Shared by removeTrackMetaBeanList, updateUploadtryCount and closeTrackDb. Every runnable
     * added here calls finish() at the end of run().
     */
    private val taskQueue = QueueTask()
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Segment 0 names the query. For queryTrackMetaBeanList, segment 1 is the moduleId, segments 2
     * and 3 are a long and an int, and segment 4 is a bean class name. For takeoutAccountToUpload,
     * segments 1 to 3 hold the moduleId, a long and an int. An unknown name yields null. An empty
     * path throws.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        ("DataProvider  query   Uri is $uri").printLogForAnalysis("ProcessData")
        return when (uri.pathSegments[0]) {
            "queryTrackMetaBeanList" -> buildTrackMetaBeanCursor(uri.pathSegments)
            "takeoutAccountToUpload" -> buildAccountCursor(uri.pathSegments)
            else -> {
                null
            }
        }
    }

    /**
     * The path is moduleId/method, so both segments must exist. Null values return 0 before any
     * work. Unknown methods are ignored, and the return is always 0. Any outcome reaches the
     * caller only through notifyResult.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        ("DataProvider  update   Uri is $uri and value is $values ").printLogForAnalysis("ProcessData")
        val moduleId = uri.pathSegments[0]
        val method = uri.pathSegments[1]
        if (values == null) {
            return 0
        }
        // In a process where tracking was never initialized, this stores the provider's
        // application context so later helper calls have an Application.
        if (!NearxTrackHelper.initialized && context != null) {
            NearxTrackHelper.application = context!!.applicationContext as Application
        }
        when (method) {

            "removeTrackMetaBeanList" -> {
                removeTrackMetaBeanList(moduleId, values)
            }

            "updateUploadtryCount" -> {
                updateUploadtryCount(moduleId, values)
            }

            "clearOverdueData" -> {
                clearOverdueData(moduleId, values)
            }

            "insertTrackMetaBeanList" -> {
                insertTrackMetaBeanList(moduleId, values)
            }

            "clearOverdueNotCoreData"-> {
                clearOverdueNotCoreData(moduleId,values)
            }

            "insertOrUpdateAccount" -> {
                insertOrUpdateAccount(moduleId, values)
            }

            "close" -> {
                closeTrackDb(moduleId)
            }

            "startUpload" -> {
                // Upload requests are dropped unless tracking is initialized in this process.
                if (NearxTrackHelper.initialized) {
                    handleStartUpload(moduleId, values)
                }
            }
            else -> {
            }
        }
        return 0
    }

    /**
     * Needs both "isContainRealtime" and "TrackNum" in values, or the !! throws. The count is
     * handed to the module's TrackContext. If addCountAndCheck returns true, overdue data is
     * cleared first and then events are uploaded. Otherwise only a realtime flag triggers an
     * immediate flush of this one module.
     */
    private fun handleStartUpload(moduleId: String, values: ContentValues) {
        val isContainRealtime = values.getAsBoolean("isContainRealtime")
        val trackNum = values.getAsInteger("TrackNum")
        val context = TrackContext.getInstance(moduleId.toLong())
        ("Not main process need upload  moduleID " +
                moduleId + " trackNum " +
                trackNum + "  isContainRealtime  " +
                isContainRealtime + "  ").printLogForAnalysis("RealTimeDataReceiver")
        if (context.addCountAndCheck(trackNum!!)) {
            OverdueDataHelper.clearOverdueData()
            context.uploadEvents()
        } else {
            //如果一批没有上传，还需要检测是否有实时上传
            if (isContainRealtime!!) {
                ("moduleId=[$moduleId], realTimeData, upload soon inMainProcess").printLogForAnalysis("RealTimeDataReceiver")
                TrackUploadManager.flushTrackData(listOf(moduleId.toLong()))
            }
        }
    }

    /**
     * The values are turned into account data by DataTransformUtil. No result notification is sent
     * for this call.
     */
    private fun insertOrUpdateAccount(moduleId: String, values: ContentValues) {
        getDbMainIO(moduleId).insertOrUpdateAccount(DataTransformUtil.valuesToTrackAccountData(values))
    }

    /**
     * Both "overdueTime" and "ntpTime" must be present. The return of the database call is sent
     * back at once with the "Int" type tag.
     */
    private fun clearOverdueData(moduleId: String, values: ContentValues) {
        val dbIo = getDbMainIO(moduleId)
        val overdueTime: Long = values.getAsLong("overdueTime")!!
        val ntpTime: Long = values.getAsLong("ntpTime")!!
        notifyResult(moduleId, values, "Int", dbIo.clearOverdueData(overdueTime, ntpTime), "clearOverdueData")
    }

    /**
     * Same argument contract and reply as clearOverdueData, but calls the not-core variant.
     */
    private fun clearOverdueNotCoreData(moduleId: String,values: ContentValues) {
        val dbIo = getDbMainIO(moduleId)
        val overdueTime: Long = values.getAsLong("overdueTime")!!
        val ntpTime: Long = values.getAsLong("ntpTime")!!
        notifyResult(moduleId,values,"Int",dbIo.clearOverdueNotCoreData(overdueTime,ntpTime),"clearOverdueNotCoreData")
    }

    /**
     * Unlike remove and update, this parses on the calling thread. With "size" "2", keys "0" and
     * "1" are read. An entry that decodes to null is skipped, while a missing key throws. The
     * insert count arrives in the callback and is forwarded to notifyResult.
     */
    private fun insertTrackMetaBeanList(moduleId: String, values: ContentValues) {
        val size = values.getAsString("size")!!.toInt()
        val eventList = ArrayList<ITrackMetaBean>()
        for (i in 0 until size) {
            val key = values.getAsString(i.toString())!!
            val bean = DataTransformUtil.jsonToObject(key) as ITrackMetaBean?
            if(bean!=null){
                eventList.add(bean)
            }
        }
        getDbMainIO(moduleId).insertTrackMetaBeanList(eventList) {
            notifyResult(moduleId, values, "Int", it, "insertTrackMetaBeanList")
        }
    }

    private fun removeTrackMetaBeanList(moduleId: String, values: ContentValues) {
        // Parsing and the remove call both happen inside the queued task, so update() returns
        // before any of this runs.
        taskQueue.add(object : QueueTask.TaskRunnable() {
            override fun run() {
                val size = values.getAsString("size")!!.toInt()
                val removeList = ArrayList<ITrackMetaBean>()
                for (i in 0 until size) {
                    val key = values.getAsString(i.toString())!!

                    val bean = DataTransformUtil.jsonToObject(key) as ITrackMetaBean?
                    if(bean!=null){
                        removeList.add(bean)
                    }
                }
                getDbMainIO(moduleId).removeTrackMetaBeanList(removeList) {
                    notifyResult(moduleId, values, "Int", it, "removeTrackMetaBeanList")
                }
                // finish() is called right after the remove is issued, so the database callback
                // that notifies the caller may fire after the task has finished.
                finish()
            }

        })

    }

    /**
     * Synchronized on the provider instance. A moduleId that isn't numeric throws
     * NumberFormatException.
     */
    @Synchronized
    private fun getDbMainIO(moduleId: String): TrackDataDbMainIO {
        return TrackDbManager.instance.getMainDataDb(moduleId.toLong())
    }

    /**
     * Uses the same size-plus-indexed-JSON payload and queued handling as removeTrackMetaBeanList.
     */
    private fun updateUploadtryCount(moduleId: String, values: ContentValues) {
        taskQueue.add(object : QueueTask.TaskRunnable() {
            override fun run() {
                val size = values.getAsString("size")!!.toInt()
                val updateList = ArrayList<ITrackMetaBean>()
                for (i in 0 until size) {
                    val key = values.getAsString(i.toString())!!

                    val bean = DataTransformUtil.jsonToObject(key) as ITrackMetaBean?
                    if(bean!=null){
                        updateList.add(bean)
                    }
                }
                getDbMainIO(moduleId).updateUploadtryCount(updateList) {
                    notifyResult(moduleId, values, "Int", it, "updateUploadtryCount")
                }
                finish()
            }

        })

    }

    /**
     * Builds DataProviderURI/moduleId/method/callbackID/type/encodedResult. The callbackID from
     * the request is echoed back unchanged. A null type becomes "unknown". A null result is
     * encoded as the text "unknown", so a result of 3 is sent as the Base64 of "3".
     */
    private fun notifyResult(moduleId: String, values: ContentValues, type: String?, result: Any?,  method: String) {
        val cr = GlobalConfigHelper.application.contentResolver
        // Without a ContentResolver the result is silently dropped.
        if (cr != null) {
            cr.notifyChange(Uri.parse("${TrackProviderKey.DataProviderURI}/${moduleId}/$method/${values.getAsString("callbackID")}/${type ?: "unknown"}/${Base64Util.encode(result?.toString() ?: "unknown")}"), null)
        }
    }

    /**
     * Queued on the same taskQueue as the remove and retry-count tasks rather than closed inline.
     */
    private fun closeTrackDb(moduleId: String) {
        taskQueue.add(object : QueueTask.TaskRunnable() {
            override fun run() {
                getDbMainIO(moduleId).close()
                finish()
            }
        })
    }

    /**
     * The argument order is swapped: segments[3] as Int goes first and segments[2] as Long goes
     * second. A null list from the database gives a null cursor. Column indexes 0 to 6 must match
     * TrackAccountDataWindowedCursor's names.
     */
    private fun buildAccountCursor(segments: List<String>): Cursor? {
        val accountData = getDbMainIO(segments[1]).takeoutAccountToUpload(segments[3].toInt(), segments[2].toLong())
                ?: return null
        // setNumColumns must run before the first allocRow. Row i is allocated just before its
        // seven puts, so rows start at index 0.
        val window = CursorWindow("TrackAccountData").also {
            it.setNumColumns(7)
        }
        for (i in 0 until accountData.size) {
            window.allocRow()
            val item = accountData[i]
            window.putLong(item._id, i, 0)
            window.putLong(item.startTime, i, 1)
            window.putLong(item.endTime, i, 2)
            window.putLong(item.postCount, i, 3)
            window.putLong(item.successRequestCount, i, 4)
            window.putLong(item.failRequestCount, i, 5)
            window.putString(item.failRequestReason, i, 6)
        }
        return TrackAccountDataWindowedCursor(window)
    }

    private fun buildTrackMetaBeanCursor(segments: List<String>): Cursor? {

        // Loads the class named by segment 4. A missing class, a bad cast or a missing segment all
        // end in a null cursor.
        @Suppress("UNCHECKED_CAST") val clazz = try {
            Class.forName(segments[4]) as Class<out ITrackMetaBean>
        } catch (e: Exception) {
            null
        } ?: return null
        val trackEventMetas = getDbMainIO(segments[1]).queryTrackMetaBeanList(segments[2].toLong(), segments[3].toInt(), clazz)
                ?: return null
        // Twelve columns, whose indexes 0 to 11 match ITrackMetaBeanWindowedCursor's column names
        // one for one.
        val window = CursorWindow("TrackAccountData").also {
            it.setNumColumns(12)
        }
        for (i in 0 until trackEventMetas.size) {
            window.allocRow()
            val item = trackEventMetas[i]
            window.putLong(item._id, i, 0)
            window.putString(item.eventType, i, 1)
            window.putString(item.eventId, i, 2)
            window.putLong(item.eventTime, i, 3)
            window.putLong(item.eventCount, i, 4)
            window.putString(item.appVersion, i, 5)
            window.putString(item.access, i, 6)
            window.putString(item.sequenceId, i, 7)
            window.putLong(item.uploadTryCount, i, 8)
            window.putString(item.sessionId, i, 9)
            window.putString(item.eventInfo, i, 10)
            window.putString(item.eventExtField, i, 11)
        }
        return ITrackMetaBeanWindowedCursor(window)
    }

    /**
     * insert, delete and getType do nothing here. All writes go through update().
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Serves a prefilled window. The row count is the window's numRows, and each name's array
     * position is the column index written in buildTrackMetaBeanCursor, so changing one means
     * changing the other.
     */
    class ITrackMetaBeanWindowedCursor(window: CursorWindow) : AbstractWindowedCursor() {

        init {
            setWindow(window)
        }

        override fun getCount(): Int {
            return window.numRows
        }

        override fun getColumnNames(): Array<String> {
            return arrayOf("_id" //0
                    , "eventType" //1
                    , "eventId" //2
                    , "eventTime" //3
                    , "eventCount" //4
                    , "appVersion" //5
                    , "access"//6
                    , "sequenceId"//7
                    , "uploadTryCount" //8
                    , "sessionId" //9
                    , "eventInfo"//10
                    , "eventExtField"//11
            )
        }
    }

    /**
     * Same design for account rows. Names are matched by position to the indexes written in
     * buildAccountCursor.
     */
    class TrackAccountDataWindowedCursor(window: CursorWindow) : AbstractWindowedCursor() {

        init {
            this.setWindow(window)
        }

        override fun getCount(): Int {
            return window.numRows
        }

        override fun getColumnNames(): Array<String> {
            return arrayOf("_id" //0
                    , "startTime" //1
                    , "endTime" //2
                    , "postCount" //3
                    , "successRequestCount" //4
                    , "failRequestCount" //5
                    , "failRequestReason"//6
            )
        }
    }
}
