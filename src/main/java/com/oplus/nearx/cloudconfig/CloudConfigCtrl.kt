/*
 * Manages one module's cloud configuration: it validates local configs at startup, then refreshes
 * them from the data source when the network allows. Update checks go through DataSourceManager,
 * need a connected INetworkCallback service, and are limited by a 120-second window. Services come
 * from NearXServiceManager, and entity converters are picked from an ordered factory list.
 * InitTask runs the startup order, and the _configFetched flag it sets is what isConfigFetched
 * reports.
 */
package com.oplus.nearx.cloudconfig

import android.content.Context
import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.api.EntityConverter
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.api.ICloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.IHardcodeSources
import com.oplus.nearx.cloudconfig.api.StatisticHandler
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.proxy.ProxyManager
import com.oplus.nearx.cloudconfig.receiver.NetStateReceiver
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.net.INetworkCallback
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class CloudConfigCtrl internal constructor(
    context: Context,
    env: Env,
    logger: Logger,
    moduleName: String,
    serviceClasses: List<Class<*>>,
    dirConfig: DirConfig,
    hardcodeSources: List<IHardcodeSources>,
    converterFactories: List<EntityConverter.ConverterFactory>?,
    matchConditions: MatchConditions,
    fireUntilFetched: Boolean,
    updateOnStart: Boolean,
    dataSourceManager: DataSourceManager,
    serviceManager: NearXServiceManager,
    proxyManager: ProxyManager
) : ICloudConfigCtrl {
    companion object {
        /**
         * Values are weak references, so an entry here does not keep a controller alive.
         */
        private val ccMap by lazy { ConcurrentHashMap<Any, WeakReference<CloudConfigCtrl>>() }
    }

    val context: Context = context
    private val env: Env = env
    val logger: Logger = logger
    private val moduleName: String = moduleName
    private val serviceClasses: List<Class<*>> = serviceClasses
    private val dirConfig: DirConfig = dirConfig
    private val hardcodeSources: List<IHardcodeSources> = hardcodeSources
    private val converterFactories: List<EntityConverter.ConverterFactory>? = converterFactories
    private val matchConditions: MatchConditions = matchConditions
    val fireUntilFetched: Boolean = fireUntilFetched
    private val updateOnStart: Boolean = updateOnStart

    private val dataSourceManager: DataSourceManager = dataSourceManager

    private val serviceManager: NearXServiceManager = serviceManager
    private val proxyManager: ProxyManager = proxyManager

    /**
     * Set only by InitTask. With fireUntilFetched false it becomes true before the state listener
     * runs; otherwise only after the startup network attempt, or at once when offline.
     */
    private val _configFetched = AtomicBoolean(false)
    /**
     * Stays 0 until the first successful refresh, so the first check always passes the window; a
     * failed refresh does not move it.
     */
    private var _lastCheckTime: Long = 0L

    // At most one update request per 120 seconds, unless forced
    private fun canRequestUpdate(perNow: Boolean): Boolean {
        return when {
            // The comparison is strict. With the last check at 1,000,000 ms and now at 1,120,000
            // ms, the gap of 120,000 is not greater than 120,000, so the request is refused unless
            // perNow is set.
            System.currentTimeMillis() - _lastCheckTime > 120 * 1000 || perNow -> true
            else -> {
                logDebug(
                    "you has already requested in last 120 seconds [Gateway version checker] from CheckUpdate",
                    "Update($moduleName)"
                )
                false
            }
        }
    }

    val isConfigFetched: Boolean
        get() = _configFetched.get()

    override val isDebugMode: Boolean
        get() = env.isDebug

    override fun moduleName(): Pair<String, Int> {
        return moduleName to dirConfig.getProductVersion()
    }

    override fun <T : Any> getService(clazz: Class<T>): T? {
        return serviceManager.getService(clazz)
    }

    /**
     * The network test runs first, so the throttle is evaluated, and its debug log written, only
     * when online; returns false without touching _lastCheckTime.
     */
    fun checkUpdate(perNow: Boolean): Boolean {
        //1、判断当前网络状态
        return if (isNetworkAvailable() && canRequestUpdate(perNow)) {
            refreshFromSource()
        } else false
    }

    /**
     * Each call gets a fresh empty token list unless one is passed in.
     */
    private fun refreshFromSource(tokenCachedList: List<String> = CopyOnWriteArrayList()): Boolean {
        return dataSourceManager.checkUpdate(context, tokenCachedList).apply {
            if (this) _lastCheckTime = System.currentTimeMillis()
        }
    }

    fun <In : Any, Out : Any> getEntityConverter(inType: Type, outType: Type): EntityConverter<In, Out> {
        return findConverter(null, inType, outType)
    }

    /**
     * Searches factories after skipPast in list order and returns the first non-null converter, so
     * earlier factories take priority. A null or absent skipPast gives index -1 and so starts at
     * 0. For factories [A, B, C] with skipPast A, it tries B then C; on failure the message lists
     * A as skipped and B, C as tried.
     */
    private fun <In : Any, Out : Any> findConverter(skipPast: EntityConverter.ConverterFactory?, inType: Type, outType: Type): EntityConverter<In, Out> {
        //先从自定义的ConverterFactory中找，找到则返回，否则抛出异常
        val start = (converterFactories?.indexOf(skipPast) ?: -1) + 1
        for (i in start until (converterFactories?.size ?: 0)) {
            val adapter: EntityConverter<In, Out>? = converterFactories?.get(i)?.createConverter(this, inType, outType)
            if (adapter != null) {
                return adapter
            }
        }

        val builder = StringBuilder("Could not locate converter from ").append(inType).append(" to ").append(outType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories?.get(i)?.javaClass?.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until (converterFactories?.size ?: 0)) {
            builder.append("\n   * ").append(converterFactories?.get(i)?.javaClass?.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun isNetworkAvailable(): Boolean {
        // Reports false when no INetworkCallback service is registered.
        return getService(INetworkCallback::class.java)?.run {
            return@run isNetworkConnected()
        } ?: false
    }

    fun getServiceInfo(service: Class<*>): Pair<String, Int> {
        return proxyManager.resolveEndpoint(service)
    }


    override fun recordEvent(context: Context, categoryId: String, eventId: String,
                             map: Map<String, String>) {
        // Does nothing when no StatisticHandler service is registered.
        getService(StatisticHandler::class.java)?.recordCustomEvent(context, 20246, categoryId, eventId, map)

    }

    override fun handleException(msg: String, throwable: Throwable) {
        // Exceptions are dropped when no ExceptionHandler service is registered.
        getService(ExceptionHandler::class.java)?.handleException(msg, throwable)
    }

    private fun logInfo(msg: Any, tag: String = "CloudConfig") {
        logger.i(tag, msg.toString())
    }


    private fun logDebug(msg: Any, tag: String) {
        logger.d(tag, msg.toString())
    }

    /**
     * Startup sequence for a controller; the steps run in order on whichever thread executes it.
     */
    class InitTask(private val ctrl: CloudConfigCtrl) : Runnable {

        override fun run() {
            if (ctrl.updateOnStart) {
                NetStateReceiver.register(ctrl.context, ctrl, ctrl.dirConfig)
            }

            ctrl.getService(IRetryPolicy::class.java)?.run {
                // The retry policy is initialised with the match conditions before local configs
                // are validated.
                init(ctrl, ctrl.context, ctrl.matchConditions.conditions())
            }
            // Collects the first element of each service class's endpoint pair, as resolved by
            // proxyManager.
            val serviceList = ctrl.serviceClasses.map { ctrl.getServiceInfo(it).first }
            ctrl.dataSourceManager.validateLocalConfigs(ctrl.context, ctrl.hardcodeSources, serviceList) { _, stateListener ->
                if (!ctrl.fireUntilFetched) {
                    // Marks the config fetched before the listener fires, so listeners already see
                    // isConfigFetched as true.
                    ctrl._configFetched.set(true)
                }
                stateListener()

                if (ctrl.isNetworkAvailable()) {
                    // This bypasses the 120-second throttle; on success it sets _lastCheckTime, so
                    // a checkUpdate call within the next 120 seconds is refused unless forced.
                    val checkUpdate = ctrl.refreshFromSource()

                    // Set whether the refresh succeeded or not; compareAndSet leaves an earlier
                    // true unchanged.
                    ctrl._configFetched.compareAndSet(false, true)

                    ctrl.logInfo(
                        "on ConfigInstance initialized , net checkUpdating " +
                                "${if (checkUpdate) "success" else "failed"}, " +
                                "and fireUntilFetched[${ctrl.fireUntilFetched}]\n"
                    )
                    if (!checkUpdate) {
                        ctrl.dataSourceManager.failPendingConfigs()
                    }
                } else {
                    // Offline: the config is marked fetched and pending configs are failed without
                    // any network attempt.
                    ctrl._configFetched.compareAndSet(false, true)
                    ctrl.dataSourceManager.failPendingConfigs()
                }
            }
        }

    }

}
