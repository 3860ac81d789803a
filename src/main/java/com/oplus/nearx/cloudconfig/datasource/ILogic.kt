/*
 * ConfigsUpdateLogic calls createStat once per update item, before any step runs, and sends its
 * config_update events and its failures through onEvent and onError.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.stat.TaskStat

/**
 * What the update logic asks of its owner (DataSourceManager): a record per config item, and where
 * events and errors go.
 */
internal interface ILogic {
    fun createStat(configItem: UpdateConfigItem): TaskStat

    fun onEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)

    fun onError(msg: String, throwable: Throwable)
}
