/*
 * Single entry point for UIKit logging. Each call passes through isLoggable before it is forwarded
 * to the current LogDelegate, which is a LogcatLogImpl at the start. The Throwable-only and
 * message-plus-Throwable Error overloads use tagPrefix as their tag, and every other method takes
 * the caller's tag.
 */
package com.heytap.nearx.uikit.log

import android.util.Log

/**
 * Log通道，用于添加Log实现、统一Log输出控制.
 */
object NearLog {

    private val enabled = false
    private var delegate: LogDelegate? = LogcatLogImpl()
    /**
     * With 0, every android.util.Log priority passes the level test, since they are all positive.
     */
    private var minLevel = 0
    private var tagPrefix = "[UIKit]"

    @JvmStatic
    fun Debug(tag: String, msg: String) {
        if (isLoggable(Log.DEBUG)) {
            // The non-null assertion runs only after isLoggable has confirmed that delegate is not
            // null.
            delegate!!.log(Log.DEBUG, tag, msg, null)
        }
    }

    @JvmStatic
    fun Info(tag: String, msg: String) {
        if (isLoggable(Log.INFO)) {
            delegate!!.log(Log.INFO, tag, msg, null)
        }
    }

    @JvmStatic
    fun Warn(tag: String, msg: String) {
        if (isLoggable(Log.WARN)) {
            delegate!!.log(Log.WARN, tag, msg, null)
        }
    }

    @JvmStatic
    fun Error(tag: String, msg: String) {
        if (isLoggable(Log.ERROR)) {
            delegate!!.log(Log.ERROR, tag, msg, null)
        }
    }

    @JvmStatic
    fun Error(throwable: Throwable) {
        if (isLoggable(Log.ERROR)) {
            // With a null message, the delegate logs only the throwable's stack trace.
            delegate!!.log(Log.ERROR, tagPrefix, null, throwable)
        }
    }

    @JvmStatic
    fun Error(msg: String, throwable: Throwable) {
        if (isLoggable(Log.ERROR)) {
            delegate!!.log(Log.ERROR, tagPrefix, msg, throwable)
        }
    }

    @JvmStatic
    fun Error(tag: String, msg: String, throwable: Throwable) {
        if (isLoggable(Log.ERROR)) {
            delegate!!.log(Log.ERROR, tag, msg, throwable)
        }
    }

    private fun isLoggable(level: Int): Boolean {
        // True only when a delegate is set, the enabled flag is true and the level is at or above
        // minLevel.
        return delegate != null && enabled && level >= minLevel
    }


}
