package com.heytap.nearx.track.internal.storage.db.dao

import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

/**
 * Every operation except insertAccount hands its result to a callback instead of returning it, so
 * callers must continue their work inside that callback.
 */
interface ITrackDataDbIO {
    /** Up to [limit] rows of [clazz] whose _id is at least [startIndex], in _id order. */
    fun <T : ITrackMetaBean> loadMetaBeans(startIndex: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit)
    fun insertMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?)
    /** Counts one more upload try for each bean. */
    fun updateMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?)
    fun deleteMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?)
    /** Clears the rows older than [overdueTime] ms before the current (NTP) time. */
    fun clearByModuleId(overdueTime: Long, callBack: ((Int?) -> Unit)?)
    /** Clears the oldest not-core rows beyond [threshold] rows. */
    fun deleteByModuleId(threshold: Long, callBack: ((Int?) -> Unit)?)
    fun insertAccount(trackAccountData: TrackAccountData)
    /** Takes out (reads and removes) up to [maxLine] account rows whose time slot has ended. */
    fun loadAccounts(maxLine: Int, callBack: (List<TrackAccountData>?) -> Unit)
}
