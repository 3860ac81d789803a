/*
 * Plain int constants, so levels compare with < and >=. LEVEL_NONE sits one above FATAL and so
 * passes no message.
 */
package com.heytap.kernel.log;

/**
 * Log levels, least to most severe; a logger writes messages at or above its level.
 */
public interface LogLevel {
    int LEVEL_VERBOSE = 0;
    int LEVEL_DEBUG = 1;
    int LEVEL_INFO = 2;
    int LEVEL_WARN = 3;
    int LEVEL_ERROR = 4;
    int LEVEL_FATAL = 5;
    int LEVEL_NONE = 6;
}
