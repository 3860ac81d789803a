/*
 * Coordinates where cloud configs come from: hardcoded local sources, configs already stored under
 * dirConfig, and the remote update service. validateLocalConfigs unpacks each hardcoded source
 * through LocalSourceCloudTask and routes it by type to a file, database or plugin handler. It
 * then lists the stored configs, reporting each stage to stateListener. checkUpdate merges the
 * requested keys with the ids the listener tracks and passes them to a ConfigsUpdateLogic built
 * lazily from services on ctrl. As that logic's Callback and ILogic, this class sends events,
 * errors, loaded configs and task stats back to ctrl and the logic.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.Callback
import com.oplus.nearx.cloudconfig.api.IHardcodeSources
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.impl.CloudConfigStateListener
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.cloudconfig.util.isNetworkAvailable
import com.oplus.nearx.env.ConstEnv
import com.oplus.nearx.net.ICloudHttpClient
import java.util.concurrent.CopyOnWriteArrayList

internal class DataSourceManager : Callback<ConfigData>, ILogic {
    /**
     * dirConfig, ctrl, matchConditions and stateListener are lateinit: any method, or the first
     * read of configsLogic, before they are assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var dirConfig: DirConfig

    private lateinit var ctrl: CloudConfigCtrl
    private lateinit var matchConditions: MatchConditions
    /**
     * stateCode and sourceKey keep these initial values unless reassigned. sourceKey serves both
     * as the stat source and as the productId given to CheckUpdateRequest, and it is captured when
     * configsLogic is first built.
     */
    private var stateCode: Int = 0
    private var sourceKey: String = ""
    lateinit var stateListener: CloudConfigStateListener
        private set
    //获取远端更新配置列表实例
    private val configsLogic: Lazy<ConfigsUpdateLogic?> =
        lazy(mode = LazyThreadSafetyMode.NONE) {
            // Built on first read with no locking (LazyThreadSafetyMode.NONE); a missing
            // ICloudHttpClient or IRetryPolicy service falls back to a default.
            val client = ctrl.getService(ICloudHttpClient::class.java)
                    ?: ICloudHttpClient.defaultClient()
            val areaHost = ctrl.getService(AreaHost::class.java)
            val retryPolicy = ctrl.getService(IRetryPolicy::class.java) ?: DefaultRetryPolicy()
            // Without an AreaHost service the lazy value is null, and that null is cached. Every
            // later getConfigsLogic call then returns null, so checkUpdate returns false and
            // onConfigLoaded does nothing.
            areaHost?.let {
                ConfigsUpdateLogic(
                        dirConfig,
                        ctrl.logger,
                        stateListener,
                        client,
                        it,
                        retryPolicy,
                        CheckUpdateRequest(
                                client, ctrl.logger, sourceKey,
                                matchConditions
                        ),
                        buildSignatureKey(),
                        this
                )
            }
        }




    fun checkUpdate(context: Context, keyList: List<String>): Boolean {
        // Plain list concatenation keeps duplicates: keyList [a] with tracked ids [a, b] gives [a,
        // a, b].
        val keyConfig = keyList + stateListener.getConfigIds()

        val netWorkCheck = isNetworkAvailable(context)
        logDebug("正在请求更新 方法：checkUpdate  网路状态 ： $netWorkCheck   ")
        // Returns true only when there is at least one key, the network is available, the update
        // logic exists and its checkUpdate returns true.
        return if (keyConfig.isNotEmpty() && netWorkCheck) {
            getConfigsLogic()?.checkUpdate(context, keyConfig.toList()) == true
        } else {
            false
        }
    }


    fun validateLocalConfigs(
            context: Context,
            localConfigs: List<IHardcodeSources>,
            defaultConfigs: List<String>,
            callback: (List<ConfigData>, () -> Unit) -> Unit
    ) {

        // Order matters: names are registered first, then asset configs are unpacked and reported
        // as updated. Only after that are stored configs listed, so the listing runs after the
        // asset tasks have written their output.
        stateListener.onConfigNamesReceived(defaultConfigs)
        val assetConfigList = loadAssetConfigs(context, localConfigs)
        stateListener.onConfigsUpdated(assetConfigList)
        val fileConfigList = loadLocalConfigs()
        // onConfigsApplied runs only if the callback invokes the lambda it receives, so the caller
        // decides when the file configs count as applied.
        callback(fileConfigList) {
            stateListener.onConfigsApplied(fileConfigList)
        }
    }

    private fun loadAssetConfigs(context: Context, localConfigs: List<IHardcodeSources>): List<ConfigData> {
        val assetConfigList: CopyOnWriteArrayList<ConfigData> = CopyOnWriteArrayList()
        // Each source is handled on its own: an exception is logged and passed to
        // ctrl.handleException, and the loop moves on to the next source.
        localConfigs.forEach {
            try {
                val result = LocalSourceCloudTask(
                        dirConfig,
                        it.hardcodedBytes()?.inputStream(),
                        buildSignatureKey(),
                        this::traceConfig
                ).process()
                if (result.isSuccess()) {
                    // 2: file, 1: database, 3: plugin
                    when (result.configItem?.configType) {
                        2 -> {
                            logDebug("Local unzip ConfigItem[${result.configItem?.configId}] and copy to file dir: $result", "Asset")
                            FileHandleCloudTask(dirConfig, result, null).process()
                        }
                        1 -> {
                            logDebug("Local unzip ConfigItem[${result.configItem?.configId}] and copy to database dir: $result", "Asset")
                            DatabaseHandleCloudTask(dirConfig, result, null).process()
                        }
                        3 -> {
                            logDebug("Local unzip ConfigItem[${result.configItem?.configId}] and copy to ZipFile dir: $result", "Asset")
                            PluginFileHandlerCloudTask(dirConfig, result, null).process()
                        }
                    }
                    // Added for every successful result, including configTypes other than 1, 2 and
                    // 3 that matched no branch above and were never handled.
                    result.configItem?.let(assetConfigList::add)
                } else {
                    logDebug(
                            "Local ConfigItem[${result.configItem?.configId}] ," +
                                    result.toString() + " taskName:LocalSourceCloudTask checkFileFailed"
                    , "Asset")
                }
            } catch (e: Exception) {
                logDebug("copy default assetConfigs failed: $e", "Asset")
                ctrl.handleException(e.message ?: "copy default assetConfigs failed: ", e)
            }
        }
        return assetConfigList
    }

    private fun loadLocalConfigs(): List<ConfigData> {
        logDebug("start checkout local configFiles and do merge when duplicated.", "DataSource")
        // A failed listing is reported to ctrl and replaced by an empty list, so
        // validateLocalConfigs still reaches its callback.
        val newConfigList = try {
            dirConfig.listLocalConfigs()
        } catch (e: Exception) {
            logDebug("checkUpdateRequest failed, reason is $e", "Request")
            ctrl.handleException(e.message ?: "", e)
            CopyOnWriteArrayList()
        }
        logDebug("refresh local configs and newConfigList is $newConfigList" , "DataSource")
        return newConfigList
    }

    private fun traceConfig(configId: String): ConfigTrace {
        return stateListener.getOrCreateTrace(configId)
    }

    /**
     * Missing item fields get defaults: config_code "", type 0 and version -1.
     */
    override fun createStat(configItem: UpdateConfigItem): TaskStat = TaskStat.create(
            stateCode,
            sourceKey,
            configItem.config_code ?: "",
            configItem.type ?: 0,
            configItem.version ?: -1,
            matchConditions.niceCheckCode,
            matchConditions.packageName,
            ctrl,
            stateListener
    ) { logDebug(it, "TASK") }

    private fun buildSignatureKey(): String = ConstEnv.signatureKey(ctrl)

    override fun onEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)  = ctrl.recordEvent(context, categoryId, eventId, map)

    override fun onError(msg: String, throwable: Throwable) = ctrl.handleException(msg, throwable)
    /**
     * Tells the update logic which id, type and version finished loading.
     */
    override fun onConfigLoaded(result: ConfigData) {
        getConfigsLogic()?.notifyConfigLoaded(
                result.configId,
                result.configType,
                result.configVersion
        )
    }

    override fun onLoadFailure(t: Throwable) {
        logDebug("on config Data loaded failure: $t")
    }

    /**
     * Marks every tracked config id as failed with code -4 and an IllegalStateException; null ids
     * are only logged.
     */
    fun failPendingConfigs() {
        stateListener.getConfigIds().forEach {
            if (it != null) {
                stateListener.onFailureWithThrowable(
                        0,
                        it,
                        -4,
                        IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                )
            } else {
                logDebug("Exception State checkingList[] configId:$it is null ")
            }
        }
    }

    /**
     * Each call reads the lazy value, so the first call builds ConfigsUpdateLogic and later calls
     * return that same instance, or null.
     */
    private fun getConfigsLogic(): ConfigsUpdateLogic? {
        return configsLogic.value
    }
    private fun logDebug(message: Any, tag: String = "DataSource") {
        ctrl.logger.d(tag, message.toString())
    }

    companion object
}
