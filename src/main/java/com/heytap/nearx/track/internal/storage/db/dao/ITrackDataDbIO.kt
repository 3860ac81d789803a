package com.heytap.nearx.track.internal.storage.db.dao

import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

/**
 * Every operation except insertAccount hands its result to a callback instead of returning it, so
 * callers must continue their work inside that callback.
 */
interface ITrackDataDbIO {
    fun <T : ITrackMetaBean> loadMetaBeans(moduleId: Long,limit:Int, rawType: Class<T>, callback: (trackIds: List<T>) -> Unit)
    fun insertMetaBeans(beans: List<ITrackMetaBean>, callback: (count: Int) -> Unit)
    fun updateMetaBeans(beans: List<ITrackMetaBean>, callback: (count: Int) -> Unit)
    fun deleteMetaBeans(beans: List<ITrackMetaBean>, callback: (count: Int) -> Unit)
    fun clearByModuleId(moduleId: Long, callback: (moduleId: Int) -> Unit)
    fun deleteByModuleId(moduleId: Long,callback: (moduleId: Int) -> Unit)
    fun insertAccount(account: TrackAccountData)
    fun loadAccounts(min_id: Int,callback: (accounts: List<TrackAccountData>) -> Unit)
}
