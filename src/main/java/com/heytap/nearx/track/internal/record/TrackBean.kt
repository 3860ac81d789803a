/*
 * Holds one recorded event; unless given, each instance gets the current session id, a random UUID
 * sequence id, a count of 1 and level CORE_DATA.
 */
package com.heytap.nearx.track.internal.record

import com.heytap.nearx.track.internal.cloudctrl.EventLevel
import com.heytap.nearx.track.internal.common.content.SessionIdHelper

import java.util.UUID

data class TrackBean(
    val eventType: String,
    val eventId: String,
    val eventTime: Long,
    val eventInfo: String,
    val eventCount: Long = 1L,
    val sessionId: String = SessionIdHelper.getSessionId(),
    var eventLevel: EventLevel = EventLevel.CORE_DATA,
    val sequenceId: String = UUID.randomUUID().toString()
)
