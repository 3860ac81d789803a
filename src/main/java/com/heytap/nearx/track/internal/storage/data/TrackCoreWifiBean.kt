package com.heytap.nearx.track.internal.storage.data

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

/**
 *
 * 所有wifi会上报的Track优先级的事件都在此表中
 */
@DbEntity(tableName = "track_core_wifi")
data class TrackCoreWifiBean(
    /**
     * 数据库索引
     */
    override var _id: Long = 0,
    /**
     * 事件类型
     */
    @field:DbFiled
    override var eventType: String = "",
    /**
     * 事件ID
     */
    @field:DbFiled
    override var eventId: String = "",
    /**
     * 事件发生时间
     */
    @field:DbFiled
    override var eventTime: Long = 0,
    /**
     * 事件发生次数
     */
    @field:DbFiled
    override var eventCount: Long = 0,
    /**
     * app version名称
     */
    @field:DbFiled
    override var appVersion: String = "",
    /**
     * 上传网络类型
     */
    @field:DbFiled
    override var access: String = "",
    /**
     * 事件ID在session中的序号
     */
    @field:DbFiled
    override var sequenceId: String = "",
    /**
     * 该条数据已经尝试上传的次数
     */
    @field:DbFiled
    override var uploadTryCount: Long = 0,
    /**
     * sessionId
     */
    @field:DbFiled
    override var sessionId: String = "",
    /**
     * 事件的具体信息
     */
    @field:DbFiled
    override var eventInfo: String = "",
    /**
     * 事件扩展字段
     */
    @field:DbFiled
    override var eventExtField: String = "",
) : ITrackMetaBean
