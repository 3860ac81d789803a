/*
 * Keeps one TrackContext per app id in a concurrent map and builds it on the first lookup.
 * Building runs under a lock and also records the id as a module id in the config database. Config
 * and module-id queries are passed on and answered through callbacks.
 */
package com.heytap.nearx.track.internal.common.content

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import java.util.concurrent.ConcurrentHashMap

class ContextManager private constructor() {
    private val contexts = ConcurrentHashMap<Long, TrackContext>()

    /**
     * The map is read without locking. Only a miss reaches the synchronized creation path.
     */
    fun getTrackContext(appId: Long): TrackContext = contexts[appId] ?: createTrackContext(appId)

    fun getTrackContextConfig(appId: Long, callback: (ModuleConfig?) -> Unit) {
        getTrackContext(appId).getConfig(callback)
    }

    fun getTrackModuleIdList(callback: (Set<Long>?) -> Unit) {
        TrackDbManager.instance.getConfigDbIo().queryModuleIds(callback)
    }

    @Synchronized
    private fun createTrackContext(appId: Long): TrackContext {
        // Check again under the lock, because another thread may have built the context after this
        // caller's miss. This way only the first caller builds one and writes the module id.
        if (contexts[appId] == null) {
            val trackContext = TrackContext(appId)
            contexts.putIfAbsent(appId, trackContext)
            // Record the module id so it is known to the config database
            TrackDbManager.instance.getConfigDbIo().insertOrUpdateModuleIdData(ModuleIdData(moduleId = appId), null)
        }
        // The map now holds an entry for appId, whether put just now or earlier.
        return contexts[appId]!!
    }

    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so a single ContextManager is built even
         * when many threads ask at once.
         */
        private val instanceLazy: Lazy<ContextManager> = lazy { ContextManager() }
        internal val instance: ContextManager
            get() = instanceLazy.value

    }
}
