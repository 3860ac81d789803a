package com.heytap.nearx.track.internal.storage.data

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

/**
 *
 * @param _id 唯一标识
 * @param eventType 大数据事件类型
 * @param eventId 大数据性能子项事件id
 * @param eventTime 性能采集时间
 * @param eventCount 事件累计发生数量
 * @param appVersion 应用版本号
 * @param access 网络制式
 * @param sequenceId  产品序列号
 * @param uploadTryCount 标识上传重试次数
 * @param sessionId 属于一次访问的唯一标识
 * @param eventInfo  事件内容
 * @param eventExtField 扩展字段
 *
 *
 */
@DbEntity(tableName = "track_realtime")
data class TrackRealTimeBean(
        override var _id: Long = 0,
        override @DbFiled var eventType: String = "",
        override @DbFiled var eventId: String = "",
        override @DbFiled var eventTime: Long = 0,
        override @DbFiled var eventCount: Long = 0,
        override @DbFiled var appVersion: String = "",
        override @DbFiled var access: String = "",
        override @DbFiled var sequenceId: String = "",
        override @DbFiled var uploadTryCount: Long = 0,
        override @DbFiled var sessionId: String = "",
        override @DbFiled var eventInfo: String = "",
        override @DbFiled var eventExtField: String = ""
) : ITrackMetaBean
