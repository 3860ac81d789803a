/*
 * Holds the process-wide settings that tracking code shares: network adapters per app id, upload
 * strategy, build info, enabled flag, environment, timeout, logger and executor. Most are plain
 * mutable fields. Three are resolved on read. The application comes from NearxTrackHelper, then
 * from ActivityThread by reflection, then from a read under NearxTrackHelper.lock. The executor
 * falls back to a fixed pool of non-daemon threads. The logger falls back to a fresh Logger.
 */
package com.heytap.nearx.track.internal.common.content

import android.app.Application
import com.heytap.nearx.track.ApkBuildInfo
import com.heytap.nearx.track.INetworkAdapter
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.utils.Logger
import com.heytap.nearx.track.internal.utils.ReflectUtil
import com.heytap.nearx.track.uploadTriggerStrategy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

internal object GlobalConfigHelper {

    val networkAdapters = ConcurrentHashMap<Long, INetworkAdapter>()

    var uploadStrategy: uploadTriggerStrategy? = null

    internal var buildInfo: ApkBuildInfo? = null

    /**
     * Sources are tried in order. The third is read under the lock and asserted non-null, so it
     * throws if no application was found.
     */
    internal val application: Application
        get() = NearxTrackHelper.application ?: loadCurrentApplication()
        ?: synchronized(NearxTrackHelper.lock) {
            NearxTrackHelper.application!!
        }

    internal var enabled: Boolean = true

    /**
     * Setting this back to null brings back the default pool, because the getter substitutes it.
     */
    internal var executor: Executor? = null
        get() = field ?: defaultExecutor

    /**
     * The pool size is the processor count plus one, so 8 cores give 9 threads.
     */
    private val defaultExecutor: Executor =
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1,
                TrackThreadFactory())

    internal var env: TrackEnv = TrackEnv.RELEASE

    /**
     * With no logger set, each read creates a new Logger.
     */
    internal val logger: Logger
        get() = NearxTrackHelper.logger ?: Logger()

    /**
     * 30 * 1000 gives 30000 milliseconds.
     */
    var timeoutMillis = 30 * 1000

    /**
     * The hidden static call can return null. The cast then throws, and that exception is caught
     * like any other, so the result is null.
     */
    private fun loadCurrentApplication(): Application? {
        return try {
            ReflectUtil.invokeStaticMethod("android.app.ActivityThread",
                    "currentApplication", arrayOf<Class<*>>(),
                    arrayOf<Any>(), null) as Application
        } catch (e: Exception) {
            null
        }
    }

    private class TrackThreadFactory : ThreadFactory {
        private val group: ThreadGroup
        private val threadNumber = AtomicInteger(1)

        init {
            val securityManager = System.getSecurityManager()
            // Threads join the security manager's group when one is installed, and otherwise the
            // creating thread's group.
            group = securityManager?.threadGroup ?: Thread.currentThread().threadGroup
        }

        override fun newThread(runnable: Runnable): Thread {
            // Names run track_thread_1, track_thread_2 and so on. A stack size of 0 means the
            // platform default.
            val thread = Thread(group, runnable,
                    "track_thread_" + threadNumber.getAndIncrement(),
                    0)
            // New threads inherit the creator's daemon flag and priority, so both are reset here.
            if (thread.isDaemon) thread.isDaemon = false
            if (thread.priority != Thread.NORM_PRIORITY) thread.priority = Thread.NORM_PRIORITY
            return thread
        }
    }


}
