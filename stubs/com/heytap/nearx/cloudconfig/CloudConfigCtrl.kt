// Stand-in for the maker's remote-config client (com.heytap.nearx.cloudconfig), which no registry serves.
// The real client fetches each product's configs from the maker's config servers; no such server is
// reachable here, so a client knows no remote configs: checkUpdate fetches nothing, the product version
// stays -1 and each config service answers its queries with an empty list.
package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.net.INetworkCallback
import java.lang.reflect.Proxy

enum class Env { RELEASE, TEST, DEV }

class CloudConfigCtrl private constructor(
    val context: Context,
    private val builder: Builder
) {
    val logger = Logger(builder.logLevel, builder.logHook)
    private var productVersion = -1

    /** The product id and the version of its configs known here. */
    fun productVersion(): Pair<String, Int> = builder.productId to productVersion

    /** Called when the server reports a newer product version; fetches it when the network allows. */
    fun notifyProductUpdated(version: Int) {
        logger.d("CloudConfig", "product ${builder.productId} updated to $version")
        if (version > productVersion) checkUpdate()
    }

    /** Fetches the product's configs; false when nothing was fetched (always, with no config server). */
    fun checkUpdate(): Boolean {
        if (builder.networkCallback?.isNetworkAvailable() != true) return false
        logger.i("CloudConfig", "no config server for ${builder.productId} (${builder.areaCode}, ${builder.env})")
        return false
    }

    /** An implementation of the config service interface [service]: each query answers an empty list. */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        val info = builder.configParser?.configInfo(service)
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when {
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "${service.simpleName}$info"
                }
                Observable::class.java.isAssignableFrom(method.returnType) -> Observable.just(emptyList<Any>())
                List::class.java.isAssignableFrom(method.returnType) -> emptyList<Any>()
                else -> null
            }
        } as T
    }

    class Builder {
        internal var areaCode = AreaCode.CN
        internal var env = Env.RELEASE
        internal var logLevel = LogLevel.LEVEL_NONE
        internal var logHook: Logger.ILogHook? = null
        internal var productId = ""
        internal var buildInfo = ApkBuildInfo()
        internal var configParser: ConfigParser? = null
        internal var services: Array<out Class<*>> = emptyArray()
        internal var defaultConfigs: Array<out String> = emptyArray()
        internal var networkCallback: INetworkCallback? = null

        fun areaCode(areaCode: AreaCode) = apply { this.areaCode = areaCode }
        fun setEnv(env: Env) = apply { this.env = env }
        fun logLevel(level: LogLevel) = apply { this.logLevel = level }
        fun logHook(hook: Logger.ILogHook) = apply { this.logHook = hook }
        fun productId(productId: String) = apply { this.productId = productId }
        fun setBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }
        fun setConfigParser(parser: ConfigParser, services: Array<out Class<*>>) = apply {
            this.configParser = parser
            this.services = services
        }
        /** Asset paths of configs shipped with the app. */
        fun localAssetConfigs(vararg assetPaths: String) = apply { this.defaultConfigs = assetPaths }
        fun setNetworkCallback(callback: INetworkCallback) = apply { this.networkCallback = callback }
        fun build(context: Context): CloudConfigCtrl = CloudConfigCtrl(context.applicationContext ?: context, this)
    }
}
