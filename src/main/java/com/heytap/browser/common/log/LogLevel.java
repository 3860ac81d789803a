/*
 * The thresholds are ordered, and LEVEL_NONE sits above every level, so setting it filters out
 * every line.
 */
package com.heytap.browser.common.log;

/**
 * The log levels {@link ILogImp} takes.
 */
public interface LogLevel {
    int LEVEL_VERBOSE = 0;
    int LEVEL_DEBUG = 1;
    int LEVEL_INFO = 2;
    int LEVEL_WARNING = 3;
    int LEVEL_ERROR = 4;
    int LEVEL_FATAL = 5;
    int LEVEL_NONE = 6;
}
