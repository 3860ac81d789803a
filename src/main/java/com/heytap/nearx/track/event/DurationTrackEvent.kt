/*
 * Base for duration events, holding the report type and id.
 */
package com.heytap.nearx.track.event

open class DurationTrackEvent<T : Any> {
    //上报类型
    internal var eventType: String? = null
    //上报id
    internal var eventId: String? = null

    companion object
}
