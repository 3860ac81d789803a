/*
 * Routes the cloud config library's log calls into the track logger, keeping each call's tag,
 * format, throwable and arguments.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.common.Logger
import com.heytap.nearx.track.internal.extension.logger

/**
 * Holds no state, so the one instance kept in each companion object can serve every controller.
 */
class CloudConfigLogHook: Logger.ILogHook {
    /**
     * Each level goes to the same level of the track logger.
     */
    override fun d(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.d(tag, format, th, *obj)
        // Every method returns true after logging, whatever the logger did.
        return true
    }

    override fun e(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.e(tag, format, th, *obj)
        return true
    }

    override fun i(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.i(tag, format, th, *obj)
        return true
    }

    override fun v(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.v(tag, format, th, *obj)
        return true
    }

    override fun w(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.w(tag, format, th, *obj)
        return true
    }
}
