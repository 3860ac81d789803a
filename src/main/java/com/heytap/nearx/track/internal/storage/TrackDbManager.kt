/*
 * Supplies the config store and per-module data stores. In the main process these access the
 * database directly; in other processes they go through proxies; before user unlock, empty stores
 * are returned instead. Data stores are cached by module id in concurrent maps, and a miss is
 * filled inside a synchronized method so each id gets one store. getMainDataDb and mainConfigDb
 * expose the direct main-process stores as well.
 */
package com.heytap.nearx.track.internal.storage

import com.heytap.nearx.track.internal.extension.isUserUnlocked
import com.heytap.nearx.track.internal.storage.db.EmptyTrackConfigDbIo
import com.heytap.nearx.track.internal.storage.db.EmptyTrackDataDbIO
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbMainIo
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbProcessIoProxy
import com.heytap.nearx.track.internal.storage.db.TrackDataDbMainIO
import com.heytap.nearx.track.internal.storage.db.TrackDataDbProcessIOProxy
import com.heytap.nearx.track.internal.storage.db.dao.ITrackConfigDbIo
import com.heytap.nearx.track.internal.storage.db.dao.ITrackDataDbIO
import com.heytap.nearx.track.internal.utils.ProcessUtil
import java.util.concurrent.ConcurrentHashMap

class TrackDbManager private constructor() {

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TrackDbManager()
        }
    }

    private val trackConfigMainDb by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        TrackConfigDbMainIo()
    }

    private val trackConfigProcessDb by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        TrackConfigDbProcessIoProxy()
    }

    /**
     * The process is decided once, at first use, and that choice is kept for the object's
     * lifetime.
     */
    private val trackConfigDb: ITrackConfigDbIo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        if (ProcessUtil.isMainProcess) {
            trackConfigMainDb
        } else {
            trackConfigProcessDb
        }
    }

    fun getConfigDbIo(): ITrackConfigDbIo {
        // The empty store is not cached, so unlock is re-checked on every call.
        return if (isUserUnlocked()) trackConfigDb else EmptyTrackConfigDbIo.instance
    }

    internal val mainConfigDb: TrackConfigDbMainIo
        get() = trackConfigMainDb

    /**
     * Main-process stores keyed by module id, filled by getMainDataDb.
     */
    private val mainDbCache: ConcurrentHashMap<Long, TrackDataDbMainIO> =
        ConcurrentHashMap<Long, TrackDataDbMainIO>(2)

    /**
     * Holds either a main-process store or a proxy for each module id, depending on the process.
     */
    private val dataDbCache = ConcurrentHashMap<Long, ITrackDataDbIO>()

    fun getDataDb(moduleId: Long): ITrackDataDbIO {
        return if (isUserUnlocked()) {
            // The lock-free lookup serves the common case; only a miss takes the synchronized
            // path.
            dataDbCache[moduleId] ?: createDataDb(moduleId)
        } else {
            EmptyTrackDataDbIO.instance
        }

    }

    @Synchronized
    private fun createDataDb(moduleId: Long): ITrackDataDbIO {
        // The check is repeated under the lock, so two threads that both missed the same id still
        // create only one store.
        if (dataDbCache[moduleId] == null) {
            dataDbCache.putIfAbsent(
                moduleId, if (ProcessUtil.isMainProcess) {
                    getMainDataDb(moduleId)
                } else {
                    TrackDataDbProcessIOProxy(moduleId)
                }
            )
        }
        // The entry is present here, since it was either already cached or just inserted above.
        return dataDbCache[moduleId]!!
    }

    /**
     * Returns the cached direct store for the id, creating and caching a new TrackDataDbMainIO on
     * first request.
     */
    fun getMainDataDb(moduleId: Long): TrackDataDbMainIO {
        var trackDataDbIo: TrackDataDbMainIO? = mainDbCache[moduleId]
        if (trackDataDbIo == null) {
            trackDataDbIo = TrackDataDbMainIO(moduleId)
            mainDbCache[moduleId] = trackDataDbIo
        }
        return trackDataDbIo
    }
}
