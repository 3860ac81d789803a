package com.heytap.nearx.track

/**
 * When buffered events are uploaded: after intervalTime milliseconds or once intervalCount events are
 * waiting, whichever comes first.
 */
data class uploadTriggerStrategy(val intervalTime: Long, val intervalCount: Int)
