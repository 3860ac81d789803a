package com.heytap.nearx.track.internal.cloudctrl.dao

/**
 * One blacklist entry: the event (type and id) is not uploaded under the operators in operationBlackList.
 */
data class EventBlackConfig(
    val eventType: String = "",
    val eventId: String = "",
    val operationBlackList: String = ""
)
