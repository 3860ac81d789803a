/*
 * Maps stored integers to upload levels; fromValue turns any unknown number, e.g. 7 or -1, into
 * NO_CORE_DATA.
 */
package com.heytap.nearx.track.internal.cloudctrl

/**
 * How urgently an event is uploaded, and so which table it waits in.
 */
enum class EventLevel(val value: Int) {
    REALTIME_DATA(0), CORE_DATA(1), SUB_CORE_DATA(2), NO_CORE_DATA(3);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): EventLevel = values().firstOrNull { it.value == value } ?: NO_CORE_DATA
    }
}
