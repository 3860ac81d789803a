package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.common.Logger
import com.heytap.nearx.track.internal.extension.logger

/**
 * Forwards every level to the track logger and returns true from each method.
 */
class CloudConfigLogHook: Logger.ILogHook {
    /**
     * b goes to debug, e to error, c to info, a to verbose and d to warn; keep this mapping when
     * changing levels.
     */
    override fun b(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.debug(tag, format, th, obj)
        return true
    }

    override fun e(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.error(tag, format, th, obj)
        return true
    }

    override fun c(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.info(tag, format, th, obj)
        return true
    }

    override fun a(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.verbose(tag, format, th, obj)
        return true
    }

    override fun d(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean {
        logger.warn(tag, format, th, obj)
        return true
    }
}
