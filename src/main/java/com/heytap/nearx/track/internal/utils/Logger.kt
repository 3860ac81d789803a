/*
 * Routes each log call first to the registered hooks and then, unless a hook claims it or the
 * level filters it out, to android.util.Log after formatting the arguments. logLevel is a public
 * mutable property that can change at any time. Hooks sit in a copy-on-write list, so they can be
 * added or removed while other threads are logging.
 */
package com.heytap.nearx.track.internal.utils

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's logger: prints messages at or above [logLevel] to logcat, after offering each to the
 * hooks; a hook that returns true has handled the message.
 */
class Logger @JvmOverloads constructor(var logLevel: LogLevel = LogLevel.LEVEL_NONE) {

    interface ILogHook {
        fun v(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
        fun d(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
        fun i(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
        fun w(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
        fun e(tag: String, format: String, th: Throwable?, vararg obj: Any?): Boolean
    }

    /**
     * Copy-on-write lets log iterate without a lock while hooks change, and addIfAbsent keeps at
     * most one entry per hook.
     */
    private val hooks = CopyOnWriteArrayList<ILogHook>()

    fun addLogHook(hook: ILogHook) {
        hooks.addIfAbsent(hook)
    }

    fun removeLogHook(hook: ILogHook) {
        hooks.remove(hook)
    }

    @JvmOverloads
    fun v(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_VERBOSE, tag, format, th, obj)

    @JvmOverloads
    fun d(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_DEBUG, tag, format, th, obj)

    @JvmOverloads
    fun i(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_INFO, tag, format, th, obj)

    @JvmOverloads
    fun w(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_WARNING, tag, format, th, obj)

    @JvmOverloads
    fun e(tag: String, format: String, th: Throwable? = null, vararg obj: Any?) =
        log(LogLevel.LEVEL_ERROR, tag, format, th, obj)

    private fun log(level: LogLevel, tag: String, format: String, th: Throwable?, obj: Array<out Any?>) {
        // any stops at the first hook that returns true, so later hooks never see that message;
        // hooks are consulted even when the level would drop the message.
        val handled = hooks.any {
            when (level) {
                LogLevel.LEVEL_VERBOSE -> it.v(tag, format, th, *obj)
                LogLevel.LEVEL_DEBUG -> it.d(tag, format, th, *obj)
                LogLevel.LEVEL_INFO -> it.i(tag, format, th, *obj)
                LogLevel.LEVEL_WARNING -> it.w(tag, format, th, *obj)
                else -> it.e(tag, format, th, *obj)
            }
        }
        // Levels compare by enum order. With logLevel LEVEL_INFO (ordinal 2), a LEVEL_DEBUG
        // message (1) is dropped and a LEVEL_WARNING message (3) is printed. LEVEL_NONE drops
        // everything.
        if (handled || level < logLevel || logLevel == LogLevel.LEVEL_NONE) return
        // With no arguments, the format is printed verbatim, so a literal % needs no escaping. A
        // format that doesn't fit its arguments prints raw instead of throwing.
        val msg = if (obj.isEmpty()) format else try {
            String.format(format, *obj)
        } catch (e: Exception) {
            format
        }
        // LEVEL_ERROR takes the else branch; the public methods never pass LEVEL_NONE.
        when (level) {
            LogLevel.LEVEL_VERBOSE -> Log.v(tag, msg, th)
            LogLevel.LEVEL_DEBUG -> Log.d(tag, msg, th)
            LogLevel.LEVEL_INFO -> Log.i(tag, msg, th)
            LogLevel.LEVEL_WARNING -> Log.w(tag, msg, th)
            else -> Log.e(tag, msg, th)
        }
    }
}
