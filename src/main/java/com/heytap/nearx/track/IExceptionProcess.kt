package com.heytap.nearx.track

/**
 * A module's say in crash reporting: which uncaught exceptions it records, and its version.
 */
interface IExceptionProcess {
    /** True when the module records this crash. */
    fun filter(thread: Thread, throwable: Throwable): Boolean

    /** The module's version, sent with its crash events. */
    fun getModuleVersion(): String
}
