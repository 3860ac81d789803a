/*
 * Implements ITrackConfigDbIo without storing anything. Each write invokes its callback at once,
 * and each query answers null on the calling thread, so callers waiting on a callback still
 * proceed.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.db.dao.ITrackConfigDbIo

internal class EmptyTrackConfigDbIo : ITrackConfigDbIo {
    companion object {
        /**
         * One lazily created instance is shared by all users.
         */
        val instance by lazy { EmptyTrackConfigDbIo() }
    }

    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }

    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        callBack?.invoke(null)
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }


    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {
        callBack(null)
    }

}
