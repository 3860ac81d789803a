/*
 * Keeps one ConfigTrace per config id and a list of preloaded ids, and updates both as config
 * names arrive, hardcoded or cached configs are loaded, an update begins, or a load ends. Each
 * callback first updates or creates the matching trace, then forwards the same event to every
 * registered listener. A trace's preload flag is read from preloadConfigIds whenever the trace is
 * created or refreshed, so ids received earlier carry the flag into later events. Only
 * onFailureWithMessage and onFailureWithThrowable go on to notify dataSourceManager, and they do
 * so after the listeners.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.api.IConfigStateListener
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CloudConfigStateListener : IConfigStateListener {

    /**
     * Traces keyed by config id; the concurrent map lets getOrCreateTrace insert atomically with
     * putIfAbsent.
     */
    private lateinit var configTraces: ConcurrentHashMap<String, ConfigTrace>
    /**
     * Preloaded ids in arrival order; onConfigNamesReceived adds only ids that are not already
     * present.
     */
    private lateinit var preloadConfigIds: CopyOnWriteArrayList<String>
    /**
     * Listeners are told of each event only after this class has updated its own traces.
     */
    private lateinit var listeners: CopyOnWriteArrayList<IConfigStateListener>
    private lateinit var dataSourceManager: DataSourceManager
    private lateinit var dirConfig: DirConfig
    private lateinit var logger: Logger

    /**
     * Returns the existing trace if there is one, else builds a new one; if another thread inserts
     * first, putIfAbsent returns that trace and the new one is dropped.
     */
    internal fun getOrCreateTrace(configId: String): ConfigTrace {
        configTraces[configId]?.let {
            return it
        }
        val trace = ConfigTrace(dirConfig, configId).apply {
            logInfo("new Trace[${configId}] is created.")
        }

        return configTraces.putIfAbsent(configId, trace) ?: trace
    }

    /**
     * Preloaded config ids first, followed by the other traced ids.
     */
    internal fun getConfigIds(): List<String> {
        // Example: preload [a, b] with traces {b, c} gives [a, b, c]; traced ids follow the map's
        // key order, which is not sorted.
        return if (configTraces.isNotEmpty()) {
            (preloadConfigIds + configTraces.keys.filterNot { it in preloadConfigIds })
        } else {
            // Returns the live preload list itself rather than a copy.
            preloadConfigIds
        }
    }

    override fun onConfigNamesReceived(configIdList: List<String>) {
        logInfo("onConfigBuild and preload.. $configIdList")
        if (configIdList.isNotEmpty()) {
            // Example: preloaded [a] and received [a, b] gives list [b].
            val list = configIdList.filter { !preloadConfigIds.contains(it) }
            // Marks traces that already exist; traces created later read membership in
            // preloadConfigIds instead.
            list.forEach { configTraces[it]?.preload = true }
            preloadConfigIds.addAll(list)
        }

        // Listeners receive the full received list, including ids already preloaded, and are
        // called even when it is empty.
        listeners.toList().forEach {
            it.onConfigNamesReceived(configIdList)
        }
    }

    /**
     * Traces created or refreshed here are marked as hardcoded.
     */
    override fun onConfigsUpdated(configList: List<ConfigData>) {
        logInfo("on hardcoded Configs copied and preload.. $configList")
        configList.forEach {
            if (configTraces[it.configId] == null) {
                configTraces[it.configId] = ConfigTrace(
                    dirConfig,
                    it.configId,
                    it.configType,
                    it.configVersion,
                    true,
                    preloadConfigIds.contains(it.configId)
                ).apply {
                    logInfo("new Trace[${it.configId}] is create when onHardCodeLoaded....")
                }
            } else {
                configTraces[it.configId]?.also { trace ->
                    trace.configType = it.configType
                    trace.configVersion = it.configVersion
                    trace.isHardcode = true
                    // The preload flag is recomputed from the current list, so it can be cleared
                    // as well as set.
                    trace.preload = preloadConfigIds.contains(it.configId)
                }
            }
        }
        listeners.toList().forEach {
            it.onConfigsUpdated(configList)
        }
    }

    override fun onConfigsApplied(configList: List<ConfigData>) {
        logInfo("onConfig cached .. $configList")
        configList.forEach {
            // The version is stored in dirConfig before the trace is touched, for every config in
            // the list.
            dirConfig.setConfigVersion(it.configId, it.configVersion)

            if (configTraces[it.configId] == null) {
                configTraces[it.configId] = ConfigTrace(
                    dirConfig,
                    it.configId,
                    it.configType,
                    it.configVersion,
                    false,
                    preloadConfigIds.contains(it.configId)
                )
                logInfo("new Trace[${it.configId}] is create when onCacheConfigLoaded....")
            } else {
                configTraces[it.configId]?.also { trace ->
                    trace.configType = it.configType
                    trace.configVersion = it.configVersion
                    trace.preload = preloadConfigIds.contains(it.configId)
                }
            }

            // Runs for both new and existing traces: the path is rebuilt from id, version and type
            // before state is set.
            configTraces[it.configId]?.also { trace ->
                trace.configPath = trace.dirConfig.getFilePath(it.configId, it.configVersion, it.configType)
                trace.state = 1
            }
        }

        listeners.toList().forEach {
            it.onConfigsApplied(configList)
        }
    }

    /**
     * Creates a trace holding only the id and preload flag when none exists, so the state can
     * always be recorded.
     */
    override fun onConfigUpdated(configId: String) {
        if (configTraces[configId] == null) {
            configTraces[configId] = ConfigTrace(
                dirConfig,
                configId,
                preload = preloadConfigIds.contains(configId)
            ).apply {
                logInfo("new Trace[$configId] is create when onConfigVersionChecking....")
            }
        }
        configTraces[configId]?.state = 10

        listeners.toList().forEach {
            it.onConfigUpdated(configId)
        }
    }

    /**
     * Keeps the failing step on the trace along with the new state.
     */
    override fun onFailure(configType: Int, configId: String, step: Int) {
        if (configTraces[configId] == null) {
            configTraces[configId] = ConfigTrace(dirConfig, configId).apply {
                logInfo("new Trace[$configId] is create when onConfigLoading....")
            }
        }
        configTraces[configId]?.also {
            it.step = step
            it.state = 40
        }
        listeners.toList().forEach {
            it.onFailure(configType, configId, step)
        }
    }

    override fun onFailureWithMessage(
        configType: Int,
        configId: String,
        configVersion: Int,
        configFilePath: String
    ) {
        logInfo("onConfigUpdated .. [${configId}, $configType, $configVersion] -> $configFilePath")
        // The version is stored only when a file path was supplied.
        if (configFilePath.isNotEmpty()) {
            dirConfig.setConfigVersion(configId, configVersion)
        }

        if (configTraces[configId] == null) {
            configTraces[configId] = ConfigTrace(dirConfig, configId).apply {
                logInfo("new Trace[${configId}] is create when onConfigUpdated....")
            }
        }
        configTraces[configId]?.also {
            it.configType = configType
            it.configPath = configFilePath
            it.configVersion = configVersion
            // Example: version 3 gives state 101; version 0 or -1 gives -8.
            it.state = if (configVersion > 0) 101 else -8
        }
        listeners.toList().forEach {
            it.onFailureWithMessage(configType, configId, configVersion, configFilePath)
        }
        // Data source manager is told of the load after all listeners.
        dataSourceManager.onConfigLoaded(ConfigData(configId, configType, configVersion))
    }

    override fun onFailureWithThrowable(
        configType: Int,
        configId: String,
        step: Int,
        cause: Throwable?
    ) {
        logDebug("onConfig loading failed.. [${configId}, $configType] -> $step(message:$cause)")
        // Unlike the other callbacks, no trace is created here; an unknown id only reaches the
        // listeners and the manager.
        configTraces[configId]?.also {
            it.step = step
            it.state = 200
        }
        listeners.toList().forEach {
            it.onFailureWithThrowable(configType, configId, step, cause)
        }
        // A null cause is replaced by an IllegalStateException naming the step, so onLoadFailure
        // always receives an exception.
        dataSourceManager.onLoadFailure(
            cause ?: IllegalStateException("download failed, current step is $step")
        )
    }

    /**
     * Both log helpers write under the tag "ConfigState".
     */
    private fun logDebug(msg: String) {
        logger.d("ConfigState", msg)
    }

    private fun logInfo(msg: String) {
        logger.i("ConfigState", msg)
    }
}
