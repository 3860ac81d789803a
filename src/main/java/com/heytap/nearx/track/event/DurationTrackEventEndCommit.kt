/*
 * Callable that records a duration event's end: when invoked, it fetches an NTP time and writes a
 * TrackBean stamped with that end time.
 */
package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.common.ntp.NtpHelper
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.record.TrackRecordManager
import kotlin.jvm.internal.Ref

/**
 * jsonDataString is a shared holder whose value is read when the time callback runs, and a null
 * becomes an empty string.
 */
internal class DurationTrackEventEndCommit(private val event: DurationTrackEvent<*>, private val context: TrackContext, private val jsonDataString: Ref.ObjectRef<String?>) : () -> Unit {
    override fun invoke() {
        NtpHelper.getTimeAsync { endTime ->
            TrackRecordManager.track(context, TrackBean(event.eventType ?: "", event.eventId ?: "",
                    endTime, jsonDataString.element ?: ""))
        }
    }
}
