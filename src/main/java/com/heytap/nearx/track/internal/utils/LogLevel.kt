/*
 * Logger compares these by declaration order, and a message passes when its level is not before
 * the logger's.
 */
package com.heytap.nearx.track.internal.utils

/**
 * Log levels from most to least verbose; a Logger prints messages at or above its level. The ordinal
 * is stored when a config is passed between processes.
 */
enum class LogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE
}
