/*
 * Forwards tagged log calls at five levels to one shared, replaceable Logger.
 */
package com.oplus.nearx.cloudconfig.util

import com.oplus.common.LogLevel
import com.oplus.common.Logger

/**
 * The remote-config client's shared logger for code that has no client at hand.
 */
object LogUtils {
    /**
     * Every method reads this field at call time, so assigning a new Logger redirects all later
     * calls from anywhere in the process.
     */
    @JvmStatic
    var logger: Logger = Logger(LogLevel.LEVEL_WARNING)

    @JvmStatic fun v(tag: String, msg: String) = logger.v(tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = logger.d(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = logger.i(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = logger.w(tag, msg)
    @JvmStatic fun e(tag: String, msg: String) = logger.e(tag, msg)
}
