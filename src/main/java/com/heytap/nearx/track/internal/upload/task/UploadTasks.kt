/*
 * Binds each event table's bean class to the shared upload loop in BaseUploadTask. The subclasses
 * differ only in which class they read and, for the two Wi-Fi-only levels, in an extra network
 * check added to the base gate. NotCoreUploadTask also trims its table before the base run starts.
 */
package com.heytap.nearx.track.internal.upload.task

import com.heytap.nearx.track.internal.common.OverdueDataHelper
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.upload.task.dao.BaseUploadTask
import com.heytap.nearx.track.internal.utils.NetworkUtil

/*
 * One upload task per event level (EventLevel), each reading its own table; TrackUploadManager
 * queues them per module.
 */

/** Realtime events: sent on any network, as soon as they are stored. */
internal class RealtimeUploadTask(moduleId: Long) : BaseUploadTask<TrackRealTimeBean>(moduleId) {
    /**
     * classType tells the base task which table to read at run time, because the generic type
     * parameter is erased.
     */
    override val classType: Class<TrackRealTimeBean> = TrackRealTimeBean::class.java
}

/** Core events: sent on any network. */
internal class CoreUploadTask(moduleId: Long) : BaseUploadTask<TrackCoreAllNetBean>(moduleId) {
    override val classType: Class<TrackCoreAllNetBean> = TrackCoreAllNetBean::class.java
}

/** Sub-core events: sent on Wi-Fi only. */
internal class SubCoreUploadTask(moduleId: Long) : BaseUploadTask<TrackCoreWifiBean>(moduleId) {
    override val classType: Class<TrackCoreWifiBean> = TrackCoreWifiBean::class.java

    /**
     * Both the base conditions and Wi-Fi must hold, so this returns false on mobile, on ethernet,
     * and when the network type is UNKNOWN.
     */
    override fun canUpload(): Boolean = super.canUpload() && NetworkUtil.isWifi(application)
}

/**
 * Not-core events: sent on Wi-Fi only; the oldest rows beyond the configured threshold are cleared
 * first (OverdueDataHelper.clearNotCoreData).
 */
internal class NotCoreUploadTask(moduleId: Long) : BaseUploadTask<TrackNotCoreBean>(moduleId) {
    override val classType: Class<TrackNotCoreBean> = TrackNotCoreBean::class.java

    override fun canUpload(): Boolean = super.canUpload() && NetworkUtil.isWifi(application)

    override fun run() {
        // super.run starts only from inside clearNotCoreData's callback, so trimming finishes
        // before any rows are read; if that callback is never invoked, this run uploads nothing.
        OverdueDataHelper.clearNotCoreData(moduleId) {
            super.run()
        }
    }
}
