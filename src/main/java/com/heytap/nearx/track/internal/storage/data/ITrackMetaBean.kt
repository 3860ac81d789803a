/*
 * Fields shared by every level's event rows, so storage and upload code treat all levels alike;
 * _id orders rows for paging and uploadTryCount is raised after each failed upload.
 */
package com.heytap.nearx.track.internal.storage.data

/**
 * One stored event waiting for upload; each upload level has its own table (TrackRealTimeBean,
 * TrackCoreAllNetBean, TrackCoreWifiBean, TrackNotCoreBean).
 */
interface ITrackMetaBean {
    var _id: Long
    var eventType: String
    var eventId: String
    var eventTime: Long
    var eventCount: Long
    var appVersion: String
    var access: String
    var sequenceId: String
    var uploadTryCount: Long
    var sessionId: String
    var eventInfo: String
    var eventExtField: String
}
