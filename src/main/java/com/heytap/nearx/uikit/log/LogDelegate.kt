/*
 * Receives each log call's priority, tag, optional message and optional throwable.
 */
package com.heytap.nearx.uikit.log

/**
 * A log output channel used by [NearLog].
 */
interface LogDelegate {
    fun log(priority: Int, tag: String, msg: String?, tr: Throwable?)
}
