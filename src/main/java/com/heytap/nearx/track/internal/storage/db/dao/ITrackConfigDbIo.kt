/*
 * Declares the asynchronous store for per-module configs and known module ids; results arrive
 * through callbacks, which may be null for every operation except queryModuleIds.
 */
package com.heytap.nearx.track.internal.storage.db.dao

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData

/**
 * The store of module configs and known module ids; callbacks run when the work is done.
 */
interface ITrackConfigDbIo {
    fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?)

    fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?)

    fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?)

    fun queryModuleIds(callBack: (Set<Long>?) -> Unit)
}
