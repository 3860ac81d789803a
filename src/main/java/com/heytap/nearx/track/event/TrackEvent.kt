/*
 * Records a single event without caching or merging. Fields are gathered into a JSON object
 * through bind or put. commit hands the work to an executor, fetches an NTP time asynchronously
 * and writes one TrackBean with that time straight to TrackRecordManager.
 */
package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.dao.ITrack
import com.heytap.nearx.track.internal.common.ntp.NtpHelper
import com.heytap.nearx.track.internal.extension.jsonToString
import com.heytap.nearx.track.internal.extension.runOnExecutor
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.record.TrackRecordManager
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import com.heytap.nearx.visulization_assist.TrackSerializable
import org.json.JSONObject

/**
 * 单条事件埋点,提交时通过ntp获取时间戳后写入
 * @param eventType 上报类型
 * @param eventId 上报id
 */
open class TrackEvent<T : ITrack>(private val eventType: String, private val eventId: String) : ITrack {
    private val data = JSONObject()
    override fun bind(target: TrackSerializable): T {
        TrackParseUtil.fillTrackFields(target, data)
        return this as T
    }

    override fun put(key: String, value: Any?): T {
        // Null values are skipped, so an existing key keeps its earlier value.
        value?.let { data.put(key, it) }
        return this as T
    }

    /**
     *通过ntp获取时间戳
     */
    override fun commit(context: TrackContext) {
        runOnExecutor {
            NtpHelper.getTimeAsync({
                // The JSON is serialized when the time callback runs, not when commit is called.
                TrackRecordManager.track(context, TrackBean(eventType, eventId, it, data.jsonToString()))
            })
        }
    }
}
