/*
 * Records tracking events for one module through a chain of callbacks. A batch first passes the
 * blacklist filter and then the event rules, which give each event a level. Next the module config
 * is read, each event becomes a level-specific storage bean, and the beans are inserted into the
 * module's data store. After the insert, the main process either starts an upload when the
 * context's count check passes or flushes real-time data. Other processes instead report the count
 * and real-time flag through a ContentProvider. The chain starts while NearxTrackHelper.lock is
 * held, but the callbacks may run later on other threads.
 */
package com.heytap.nearx.track.internal.record

import android.content.ContentValues
import android.net.Uri
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.cloudctrl.EventLevel
import com.heytap.nearx.track.internal.cloudctrl.EventRule
import com.heytap.nearx.track.internal.common.OverdueDataHelper
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.getLogger
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.TrackProviderKey
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import com.heytap.nearx.track.internal.utils.NetworkUtil
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import com.heytap.nearx.track.internal.utils.ProcessUtil

class TrackRecordManager private constructor() {

    companion object {

        /**
         * A single manager is created on first use under synchronization; the two companion track
         * functions are the only way in.
         */
        private val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TrackRecordManager()
        }

        /**
         * A lone bean is wrapped in a mutable list because the filtering step removes entries from
         * the list in place.
         */
        fun track(trackContext: TrackContext, trackBean: TrackBean) {
            instance.track(trackContext, mutableListOf(trackBean))
        }

        fun track(
            trackContext: TrackContext,
            trackBeanList: MutableList<TrackBean>
        ) {
            instance.track(trackContext, trackBeanList)
        }
    }

    /**
     * Used only by updateRecord, on the path taken outside the main process.
     */
    private val contentResolver = GlobalConfigHelper.application.contentResolver

    private fun track(
        trackContext: TrackContext,
        trackBeanList: MutableList<TrackBean>,
    ) {
        // The blacklist is asked first while holding NearxTrackHelper.lock, the event rules once
        // it has answered. trackBeanList is changed in place by their observers.
        synchronized(NearxTrackHelper.lock) {
            val moduleId = trackContext.moduleId
            trackContext.blackEventRuleService.filterEvents(object :
                TimeoutObserver<MutableList<TrackBean>>(trackBeanList) {
                // The blacklist drops its events from trackBeanList in place; with no answer in
                // time the batch goes on unfiltered.
                override fun onDataSent(data: MutableList<TrackBean>) {
            // Rules are fetched inside the filter callback, so levels are assigned only to the
            // events that survived the blacklist.
            trackContext.eventRuleService.get(
                object :
                    TimeoutObserver<EventRule?>() {
                    // A null rule, for example on timeout, sends every bean to NO_CORE_DATA, so
                    // the whole batch is stored as non-core data.
                    override fun onDataSent(data: EventRule?) {
                        // 获取事件等级
                        trackBeanList.forEach { bean ->
                            bean.eventLevel =
                                data?.getEventLevel(bean.eventId) ?: EventLevel.NO_CORE_DATA
                        }

                        // The flag is set while mapping and read later in the insert callback,
                        // which captures this same variable.
                        var isContainRealtime = false

                        // 获取后台业务配置
                        TrackDbManager.instance.getConfigDbIo().queryModuleConfig(moduleId) { config: ModuleConfig? ->
                            try {
                                // Beans map one to one. For example, two beans at REALTIME_DATA
                                // and CORE_DATA become a TrackRealTimeBean and a
                                // TrackCoreAllNetBean, and isContainRealtime becomes true.
                                val trackMetaList = trackBeanList.map {
                                    val trackMeta = createMetaBean(it, config, it.eventLevel)
                                    if (trackMeta is TrackRealTimeBean) {
                                        isContainRealtime = true
                                    }
                                    trackMeta
                                }.toList()

                                "moduleId=[$moduleId], trackData=[$trackMetaList], size=[${trackMetaList.size}]"
                                    .printLogForAnalysis("TrackRecord")

                                // 持久化数据
                                TrackDbManager.instance.getDataDb(moduleId)
                                    .insertMetaBeans(trackMetaList) { count: Int? ->
                                        if (ProcessUtil.isMainProcess) {
                                            // 当前属于主进程
                                            if (trackContext.addCountAndCheck(count ?: 0)) {
                                                // Overdue rows are cleared before the upload starts,
                                                // so expired data is not sent with this upload.
                                                OverdueDataHelper.clearOverdueData()
                                                trackContext.uploadEvents()
                                            } else if (isContainRealtime) {
                                                //通知开启实时上传
                                                "moduleId=[$moduleId], realTimeData, upload soon"
                                                    .printLogForAnalysis("RealTimeDataReceiver")
                                                // Reached only when the count check failed but the
                                                // batch held a real-time event. The flush is limited
                                                // to this module.
                                                TrackUploadManager.flushTrackData(moduleIds = listOf(moduleId))
                                            }
                                        } else {
                                            // 非主进程：通过 ContentProvider 更新记录
                                            val values = ContentValues().apply {
                                                // count may be null here; the main-process branch
                                                // treats null as 0, but here it is passed on
                                                // unchanged.
                                                put("TrackNum", count)
                                                put("isContainRealtime", isContainRealtime)
                                            }
                                            // The provider side receives the module id as the host
                                            // and "startUpload" as the key, along with the count
                                            // and flag.
                                            updateRecord(moduleId.toString(), "startUpload", values)
                                        }
                                    }
                            } catch (e: Exception) {
                                // If building the beans throws, insertMetaBeans is never reached
                                // and the batch is not stored; the error is only logged at debug
                                // level.
                                getLogger().d("TrackRecordManager", e.toString())
                            }
                        }
                    }
                })
                }
            })
        }
    }

    /**
     * The concrete bean type chosen by the level decides which kind of record is stored. Fields
     * are copied from the TrackBean, while environment values are read at the moment of recording.
     */
    private fun createMetaBean(
        trackBean: TrackBean,
        bizModule: ModuleConfig?,
        eventLevel: EventLevel
    ): ITrackMetaBean {
        val trackMeta = when (eventLevel) {
            EventLevel.REALTIME_DATA -> {
                TrackRealTimeBean()
            }
            EventLevel.CORE_DATA -> {
                TrackCoreAllNetBean()
            }
            EventLevel.SUB_CORE_DATA -> {
                TrackCoreWifiBean()
            }
            EventLevel.NO_CORE_DATA -> {
                TrackNotCoreBean()
            }
        }.also {
            it.eventType = trackBean.eventType
            it.eventId = trackBean.eventId
            it.eventTime = trackBean.eventTime
            it.eventCount = trackBean.eventCount
            // The app version and network type describe the device when the event is recorded, not
            // when it happened.
            it.appVersion = PhoneMsgUtil.getAppVersion().toString()
            it.access = NetworkUtil.getNetworkType(GlobalConfigHelper.application)
            it.sequenceId = trackBean.sequenceId
            // Each new record starts with no upload attempts.
            it.uploadTryCount = 0
            it.sessionId = trackBean.sessionId
            it.eventInfo = trackBean.eventInfo
            // Falls back to an empty string when the module has no config.
            it.eventExtField = bizModule?.eventProperty ?: ""
        }
        return trackMeta
    }

    private fun updateRecord(host: String, key: String, values: ContentValues?) {
        // For example, host "1001" and key "startUpload" give
        // "<DataProviderURI>/1001/startUpload".
        val string = "${TrackProviderKey.DataProviderURI}/$host/$key"
        // With no selection, the whole update is described by the URI and values.
        contentResolver.update(Uri.parse(string), values, null, null)
    }
}
