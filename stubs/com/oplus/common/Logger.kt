// Stand-in for the maker's common logging library (com.oplus.common), which no registry serves: a logger whose
// messages are first offered to a hook (true = handled) and otherwise printed to logcat from its level up.
package com.oplus.common

import android.util.Log

enum class LogLevel { LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE }

class Logger @JvmOverloads constructor(var logLevel: LogLevel = LogLevel.LEVEL_NONE, var logHook: ILogHook? = null) {

    interface ILogHook {
        fun v(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
        fun d(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
        fun i(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
        fun w(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
        fun e(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
    }

    @JvmOverloads fun v(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_VERBOSE, tag, format, th, obj)
    @JvmOverloads fun d(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_DEBUG, tag, format, th, obj)
    @JvmOverloads fun i(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_INFO, tag, format, th, obj)
    @JvmOverloads fun w(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_WARNING, tag, format, th, obj)
    @JvmOverloads fun e(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_ERROR, tag, format, th, obj)

    private fun log(level: LogLevel, tag: String, format: String, th: Throwable?, obj: Array<out Any?>) {
        val hook = logHook
        val handled = hook != null && when (level) {
            LogLevel.LEVEL_VERBOSE -> hook.v(tag, format, th, *obj)
            LogLevel.LEVEL_DEBUG -> hook.d(tag, format, th, *obj)
            LogLevel.LEVEL_INFO -> hook.i(tag, format, th, *obj)
            LogLevel.LEVEL_WARNING -> hook.w(tag, format, th, *obj)
            else -> hook.e(tag, format, th, *obj)
        }
        if (handled || level < logLevel || logLevel == LogLevel.LEVEL_NONE) return
        val msg = if (obj.isEmpty()) format else try { String.format(format, *obj) } catch (e: Exception) { format }
        Log.println(when (level) {
            LogLevel.LEVEL_VERBOSE -> Log.VERBOSE
            LogLevel.LEVEL_DEBUG -> Log.DEBUG
            LogLevel.LEVEL_INFO -> Log.INFO
            LogLevel.LEVEL_WARNING -> Log.WARN
            else -> Log.ERROR
        }, tag, if (th != null) msg + "\n" + Log.getStackTraceString(th) else msg)
    }
}
