/*
 * Each module owns one database file, track_data_<moduleId>.db, which opens on first use; close
 * shuts it only if it was opened. The interface methods queue their work on taskQueue, so that
 * work runs one step at a time and reports back through callbacks. Steps that need the network
 * time fetch it first and only then queue. The public synchronous methods are @Synchronized or
 * lock this, so callers can also run them directly without overlapping queued work.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.ntp.NtpHelper
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.dao.ITrackDataDbIO

/**
 * The event store of one module in the main process: one database per module, one table per upload
 * level, plus the upload account table. Writes run one at a time on [taskQueue]; the synchronous
 * methods serve the data provider, which other processes reach through TrackDataDbProcessIOProxy.
 */
class TrackDataDbMainIO(private val moduleId: Long) : ITrackDataDbIO {

    /**
     * One queue for all asynchronous work of this store; runQueued ends every step it adds.
     */
    private val taskQueue = QueueTask()

    /**
     * lazy in its default synchronized mode opens the database once, on first access, at version 1
     * with these five tables.
     */
    private val tapDatabaseLazy = lazy {
        TapDatabase(
            GlobalConfigHelper.application,
            DbConfig(
                "track_data_$moduleId.db", 1, arrayOf(
                    TrackRealTimeBean::class.java,
                    TrackCoreAllNetBean::class.java,
                    TrackCoreWifiBean::class.java,
                    TrackNotCoreBean::class.java,
                    TrackAccountData::class.java
                )
            )
        )
    }
    private val database: TapDatabase
        get() = tapDatabaseLazy.value

    /**
     * finish in finally ends the step even if the block throws, so later steps still run.
     */
    private fun runQueued(block: () -> Unit) {
        taskQueue.add(object : QueueTask.TaskRunnable() {
            override fun run() {
                try {
                    block()
                } finally {
                    finish()
                }
            }
        })
    }

    override fun <T : ITrackMetaBean> loadMetaBeans(startIndex: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit) {
        runQueued {
            // Unchecked cast: the query returns rows of clazz but typed as the base interface.
            @Suppress("UNCHECKED_CAST")
            callBack(queryTrackMetaBeanList(startIndex, limit, clazz) as List<T>?)
        }
    }

    override fun insertMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        // Insert, update and delete queue their own work, so these overrides only adapt the
        // callback to a nullable one.
        insertTrackMetaBeanList(beanList) { callBack?.invoke(it) }
    }

    override fun updateMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        updateUploadtryCount(beanList) { callBack?.invoke(it) }
    }

    override fun deleteMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        removeTrackMetaBeanList(beanList) { callBack?.invoke(it) }
    }

    override fun clearByModuleId(overdueTime: Long, callBack: ((Int?) -> Unit)?) {
        // The time is fetched before queuing, so steps queued while it is fetched may run first.
        NtpHelper.getTimeAsync { ntpTime ->
            runQueued { callBack?.invoke(clearOverdueData(overdueTime, ntpTime)) }
        }
    }

    /**
     * threshold is a row count, handed to clearOverdueNotCoreData.
     */
    override fun deleteByModuleId(threshold: Long, callBack: ((Int?) -> Unit)?) {
        NtpHelper.getTimeAsync { ntpTime ->
            runQueued { callBack?.invoke(clearOverdueNotCoreData(threshold, ntpTime)) }
        }
    }

    override fun insertAccount(trackAccountData: TrackAccountData) {
        // Runs directly on the caller's thread, not through the queue; the method's lock orders it
        // against queued work.
        insertOrUpdateAccount(trackAccountData)
    }

    override fun loadAccounts(maxLine: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        NtpHelper.getTimeAsync { ntpTime ->
            runQueued { callBack(takeoutAccountToUpload(maxLine, ntpTime)) }
        }
    }

    /**
     * Rows of [clazz] with _id >= [startIndex], oldest first, at most [limit]; null when none.
     */
    @Synchronized
    fun queryTrackMetaBeanList(startIndex: Long, limit: Int, clazz: Class<out ITrackMetaBean>): List<ITrackMetaBean>? {
        // e.g. startIndex 100 and limit 50 read the 50 lowest ids from 100 upward; callers page
        // forward by passing one past the last _id they got.
        return database.query(
            QueryParam(false, null, "_id >= ?", arrayOf(startIndex.toString()), null, null, "_id ASC", limit.toString()),
            clazz
        )
    }

    fun insertTrackMetaBeanList(beanList: List<ITrackMetaBean>, callBack: (Int) -> Unit) {
        runQueued {
            // Locking this orders the write with the @Synchronized methods called directly; rows
            // with a returned id of 0 or more are counted, and a negative id, SQLite's sign of a
            // failed insert such as a conflict, adds nothing.
            val count = synchronized(this) {
                // Each level has its own table, so the beans are stored by their class.
                beanList.groupBy { it.javaClass }.values.sumOf { beans ->
                    database.insert(beans, ITapDatabase.InsertType.TYPE_INSERT_ABORT_ON_CONFLICT)
                        ?.count { it >= 0 } ?: 0
                }
            }
            callBack(count)
        }
    }

    fun removeTrackMetaBeanList(beanList: List<ITrackMetaBean>, callBack: (Int) -> Unit) {
        runQueued {
            val count = synchronized(this) {
                // Deletes each bean by _id from its own table; a bean whose row is already gone
                // adds 0 to the count.
                beanList.sumOf { database.delete("_id = ?", it.javaClass, arrayOf(it._id.toString())) }
            }
            callBack(count)
        }
    }

    /**
     * A failed upload leaves the beans stored with one more try counted.
     */
    fun updateUploadtryCount(beanList: List<ITrackMetaBean>, callBack: (Int) -> Unit) {
        runQueued {
            val count = synchronized(this) {
                beanList.sumOf {
                    val values = ContentValues()
                    // Writes one more than the bean's in-memory count, e.g. 2 becomes 3, rather
                    // than raising the stored column.
                    values.put("upload_try_count", it.uploadTryCount + 1)
                    database.update(values, "_id = ?", it.javaClass, arrayOf(it._id.toString()))
                }
            }
            callBack(count)
        }
    }

    /**
     * Deletes, in every event table, the rows recorded more than [overdueTime] ms before [ntpTime].
     */
    @Synchronized
    fun clearOverdueData(overdueTime: Long, ntpTime: Long): Int {
        // e.g. ntpTime 1 000 000 000 and overdueTime 604 800 000 (7 days) delete rows with
        // event_time below 395 200 000.
        val args = arrayOf((ntpTime - overdueTime).toString())
        return listOf(
            TrackRealTimeBean::class.java,
            TrackCoreAllNetBean::class.java,
            TrackCoreWifiBean::class.java,
            TrackNotCoreBean::class.java
        ).sumOf { database.delete("event_time < ?", it, args) }
    }

    /**
     * Keeps the newest [threshold] not-core rows and deletes the older ones.
     */
    @Synchronized
    fun clearOverdueNotCoreData(threshold: Long, ntpTime: Long): Int {
        // LIMIT "threshold,1" skips threshold rows and takes one; with 10005 rows and threshold
        // 10000 it finds the 10001st newest, and deleting _id <= it removes the 5 oldest. With
        // threshold rows or fewer nothing is found and 0 is returned.
        val newest = database.query(
            QueryParam(false, arrayOf("_id"), null, null, null, null, "_id DESC", "$threshold,1"),
            TrackNotCoreBean::class.java
        )?.firstOrNull() ?: return 0
        return database.delete("_id <= ?", TrackNotCoreBean::class.java, arrayOf(newest._id.toString()))
    }

    /**
     * Adds the counts of [data] to the stored row of the same time slot, or stores it as a new row.
     */
    @Synchronized
    fun insertOrUpdateAccount(data: TrackAccountData) {
        // A slot is matched by its exact start and end times.
        val slotArgs = arrayOf(data.startTime.toString(), data.endTime.toString())
        val stored = database.query(
            QueryParam(false, null, "start_time = ? AND end_time = ?", slotArgs),
            TrackAccountData::class.java
        )?.firstOrNull()
        // No stored row for the slot, so the data is inserted as it is.
        if (stored == null) {
            database.insert(listOf(data), ITapDatabase.InsertType.TYPE_INSERT_ABORT_ON_CONFLICT)
        } else {
            // Counts are summed into the stored row, e.g. 3 stored posts plus 2 gives 5; the
            // failure reason is replaced only by a non-empty one.
            val values = ContentValues()
            values.put("post_count", stored.postCount + data.postCount)
            values.put("success_request_count", stored.successRequestCount + data.successRequestCount)
            values.put("fail_request_count", stored.failRequestCount + data.failRequestCount)
            if (data.failRequestReason.isNotEmpty()) {
                values.put("fail_request_reason", data.failRequestReason)
            }
            database.update(values, "_id = ?", TrackAccountData::class.java, arrayOf(stored._id.toString()))
        }
    }

    /**
     * Reads and removes up to [maxLine] account rows whose time slot ended before [ntpTime].
     */
    @Synchronized
    fun takeoutAccountToUpload(maxLine: Int, ntpTime: Long): List<TrackAccountData>? {
        // Only slots that ended before the network time are taken, oldest _id first, at most
        // maxLine.
        val accounts = database.query(
            QueryParam(false, null, "end_time < ?", arrayOf(ntpTime.toString()), null, null, "_id ASC", maxLine.toString()),
            TrackAccountData::class.java
        ) ?: return null
        // Each row is deleted after it is read, under the method lock, so a later call won't
        // return the same rows.
        accounts.forEach {
            database.delete("_id = ?", TrackAccountData::class.java, arrayOf(it._id.toString()))
        }
        return accounts
    }

    @Synchronized
    fun close() {
        // Checked first because reading database would open the file just to close it.
        if (tapDatabaseLazy.isInitialized()) {
            database.close()
        }
    }
}
