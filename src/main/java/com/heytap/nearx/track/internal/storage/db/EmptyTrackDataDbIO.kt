/*
 * A do-nothing ITrackDataDbIO that stores and reads nothing. Each write or delete that takes a
 * callback reports 0 to it, each load reports null, and insertAccount returns without acting, so
 * callers still get their callbacks without any database behind them.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.db.dao.ITrackDataDbIO

class EmptyTrackDataDbIO : ITrackDataDbIO {

    companion object {
        /**
         * A single shared instance, built on first access; the class holds no state, so one object
         * can serve every caller.
         */
        val instance: EmptyTrackDataDbIO by lazy { EmptyTrackDataDbIO() }
    }

    override fun insertMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun deleteMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun updateMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun <T : ITrackMetaBean> loadMetaBeans(
        startIndex: Long,
        limit: Int,
        clazz: Class<T>,
        callBack: (List<T>?) -> Unit
    ) {
        // The load callback is not optional and always receives null, never an empty list.
        callBack.invoke(null)
    }

    override fun deleteByModuleId(threshold: Long, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun clearByModuleId(overdueTime: Long, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun loadAccounts(maxLine: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        callBack.invoke(null)
    }

    override fun insertAccount(trackAccountData: TrackAccountData) {

    }


}
