/*
 * checkUpdate sends each distinct config code with its stored version to the area host. It then
 * passes every returned item to update, which downloads it, verifies it through
 * LocalSourceCloudTask and stores it through a task chosen by config type. Each item's progress
 * goes to a TaskStat obtained from logic. The retry policy is told of failed checks and is reset
 * after good ones.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.impl.CloudConfigStateListener
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.net.ICloudHttpClient
import com.oplus.nearx.net.IRequest
import java.io.IOException

/**
 * Asks the area's config server which of the configs have newer versions, then fetches each newer
 * package and applies it once verified. With no server set for the area, nothing is asked.
 */
internal class ConfigsUpdateLogic(
    private val dirConfig: DirConfig,
    private val logger: Logger,
    private val stateListener: CloudConfigStateListener,
    private val client: ICloudHttpClient,
    private val areaHost: AreaHost,
    private val retryPolicy: IRetryPolicy,
    private val checkUpdateRequest: CheckUpdateRequest,
    private val signatureKey: String,
    private val logic: ILogic
) {
    /**
     * Returns true once the server answers without an error code, even if some item updates then
     * fail. Returns false when no host is set or when the answer carries an error.
     */
    fun checkUpdate(context: Context, keyList: List<String>): Boolean {
        val host = areaHost.host()
        if (host.isEmpty()) {
            logger.d(TAG, "no config server is set, checkUpdate skipped")
            return false
        }
        // Duplicates are dropped first: keys [a, a, b] send two items, each with its stored
        // version, or -1 when none is stored.
        val items = keyList.distinct().map {
            CheckUpdateConfigItem(config_code = it, version = dirConfig.getConfigVersion(it, -1))
        }
        val response = checkUpdateRequest.checkUpdate("$host/v2/checkUpdate", items, dirConfig.getStoredConditionsDimen())
        val code = response.error_code
        // A null error code, 0 or 200 counts as success; any other code is a failure.
        if (code != null && code != 0 && code != 200) {
            logger.d(TAG, "checkUpdate failed, code=[$code]")
            retryPolicy.onRequestFailed("checkUpdate")
            return false
        }
        retryPolicy.reset()
        // update catches its own exceptions, so one bad item does not stop the others.
        response.item_list.forEach { update(context, it) }
        return true
    }

    private fun update(context: Context, item: UpdateConfigItem) {
        val stat = logic.createStat(item)
        try {
            val url = item.url
            // Any exception from here on reaches the catch, which marks the stat as failed and
            // reports through logic.onError.
            if (url.isNullOrEmpty()) throw IOException("config[${item.config_code}] has no download url")
            stat.onStep(1, "download")
            val response = client.sendRequest(IRequest.Builder().url(url).build())
            val body = response.body
            if (!response.isSuccess() || body == null) throw IOException("download failed, code=[${response.code}]")
            stat.onStep(2, "verify")
            val result = LocalSourceCloudTask(dirConfig, body.inputStream(), signatureKey) {
                stateListener.getOrCreateTrace(it)
            }.process()
            if (!result.isSuccess()) throw IOException(result.message)
            stat.onStep(3, "apply")
            // configType 1 goes to the database task and 3 to the plugin task. Any other type, or
            // a missing config item, goes to the file task.
            val stored = when (result.configItem?.configType) {
                1 -> DatabaseHandleCloudTask(dirConfig, result, stat).process()
                3 -> PluginFileHandlerCloudTask(dirConfig, result, stat).process()
                else -> FileHandleCloudTask(dirConfig, result, stat).process()
            }
            // Only a successful store that carries a config item is announced to the state
            // listener, recorded as a config_update event and marked a success.
            stored.configItem?.takeIf { stored.isSuccess() }?.let {
                stateListener.onConfigsApplied(listOf(it))
                logic.onEvent(context, "cloud_config", "config_update", mapOf("config_id" to it.configId, "version" to it.configVersion.toString()))
                stat.onSuccess()
            }
        } catch (e: Exception) {
            stat.onFailure(e)
            logic.onError("update config[${item.config_code}] failed", e)
        }
    }

    /** Remembers that [configId] was loaded at [version]. */
    fun notifyConfigLoaded(configId: String, configType: Int, version: Int) {
        // This only logs and marks the version in dirConfig; nothing is downloaded.
        logger.d(TAG, "config loaded: [$configId, $configType, $version]")
        dirConfig.markUpdated(configId, version)
    }

    companion object {
        private const val TAG = "ConfigsUpdate"
    }
}
