/*
 * Groups an event's id, type and extend text into one data class.
 */
package com.heytap.nearx.track.internal.utils

internal class AllowEventFilter {

    data class EventInfo(
        val eventId: String,
        val eventType: String,
        val extend: String
    )
}
