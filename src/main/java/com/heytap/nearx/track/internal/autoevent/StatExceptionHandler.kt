/*
 * Makes itself the process-wide default uncaught-exception handler the first time instance() is
 * called, after saving the handler that was set before it. Modules add collectors. When a crash
 * happens, each collector whose interceptor has a process and whose filter accepts the thread and
 * throwable commits one event to its own module. That event carries the thread name, the stack
 * trace and the module version. A failure in one collector is logged and skipped, and the handler
 * saved earlier, if any, then receives the crash.
 */
package com.heytap.nearx.track.internal.autoevent

import android.util.Log
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.TrackExceptionCollector
import com.heytap.nearx.track.event.TrackEvent
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's uncaught-exception handler: each module whose process accepts the crash records it as an
 * "$exception" event, then the previous handler runs.
 */
class StatExceptionHandler private constructor() : Thread.UncaughtExceptionHandler {

    /**
     * Read before init replaces the default, so the earlier handler is kept; these initializers
     * run in order, so this line must stay above init.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Copy-on-write, so a collector added while a crash is being handled doesn't disturb the
     * iteration; addIfAbsent keeps one collector from recording a crash twice.
     */
    private val collectors = CopyOnWriteArrayList<TrackExceptionCollector>()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun addCollector(collector: TrackExceptionCollector) {
        collectors.addIfAbsent(collector)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        collectors.forEach { collector ->
            try {
                // A collector with no interceptor or no process is skipped without recording
                // anything.
                val process = collector.interceptor?.process ?: return@forEach
                if (process.filter(thread, throwable)) {
                    TrackEvent<TrackEvent<*>>("\$exception", "\$crash")
                        .put("\$thread", thread.name)
                        .put("\$exception", Log.getStackTraceString(throwable))
                        .put("\$moduleVersion", process.getModuleVersion())
                        .commit(TrackContext.getInstance(collector.moduleId))
                }
            } catch (e: Exception) {
                "record crash of module ${collector.moduleId} failed: $e".printLogForAnalysis("StatExceptionHandler")
            }
        }
        // Passed on only after every collector has committed its event, so the crash keeps the
        // behaviour it had before this handler, e.g. the platform default.
        previous?.uncaughtException(thread, throwable)
    }

    companion object {
        /**
         * Synchronized lazy creation runs the constructor once, so the handler installs itself
         * only once even when instance() is called from several threads.
         */
        private val handler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { StatExceptionHandler() }

        @JvmStatic
        fun instance(): StatExceptionHandler = handler
    }
}
