/*
 * Builds one shared OkHttpClient, created lazily through instance, whose TLS setup, timeouts and
 * single interceptor are fixed at construction. The interceptor sends the config version of each
 * registered BaseControlService in the TAP-APP-CONF-VER request header. It reads the same header
 * from the response and passes each module's new version to that service's notifyUpdate.
 */
package com.heytap.nearx.track.internal.upload.net

import android.content.Context
import android.net.SSLSessionCache
import com.heytap.nearx.track.internal.cloudctrl.BaseControlService
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.getLogger
import com.heytap.nearx.track.internal.extension.getStackTraceString
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

internal class OkHttpClientManager {
    /**
     * Read once, and it must stay above client because property initializers run in declaration
     * order.
     */
    private val timeoutMs = SDKConfigService.instance.getHttpTimeout()

    companion object {
        val instance by lazy { OkHttpClientManager() }
    }

    val client: OkHttpClient = OkHttpClient.Builder().apply {
        val trustManager = SSLHelper.getTrustManager()
        // A factory is built only when a trust manager exists, with TLS sessions cached in the
        // app-private track_sslcache directory.
        val sslFactory = trustManager?.let {
            SSLHelper.getSSLSocketFactory(
                it,
                SSLSessionCache(GlobalConfigHelper.application.getDir("track_sslcache", Context.MODE_PRIVATE))
            )
        }
        val defaultTrustManager = SSLHelper.getTrustManager()

        // Fallback TLS context used when no cached socket factory is available
        val defaultSslFactory = SSLContext.getInstance("TLS")
        // With null arguments, the JSSE context uses the platform's default key managers, trust
        // managers and randomness.
        defaultSslFactory.init(null, null, null)

        // Without a trust manager, no socket factory is set and the builder keeps OkHttp's default
        // TLS settings.
        if (defaultTrustManager != null) {
            val targetSslFactory = sslFactory ?: defaultSslFactory?.socketFactory
            if (targetSslFactory != null)
                sslSocketFactory(targetSslFactory, defaultTrustManager)
        }
        connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        addInterceptor(CloudCtrlUpdateInterceptor())
    }.build()

    private class CloudCtrlUpdateInterceptor : Interceptor {
        companion object {
            private const val HEADER_GATEWAY_CONFIG_VERSION = "TAP-APP-CONF-VER"
        }

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val oldVersions = buildConfigVersionHeader()
            val request = chain.request().newBuilder().addHeader(HEADER_GATEWAY_CONFIG_VERSION, oldVersions).build()
            var response = chain.proceed(request)
            val updateResult = response.header(HEADER_GATEWAY_CONFIG_VERSION)
            updateResult?.also {
                ("gateway exists update, result=[$it]").printLogForAnalysis("GatewayUpdate")
                // For example, the header a:5,b:x,c calls notifyUpdate(5) on service a, and calls
                // notifyUpdate(0) on service b because x is not a number. The entry c is skipped
                // because it has no colon part.
                it.split(",").forEach { result ->
                    val resultList = result.split(":")
                    if (resultList.size < 2) return@forEach
                    val module = resultList.first()
                    val newVersion = resultList[1].toIntOrNull() ?: 0
                    // A failure in one service's update is logged and the loop moves on, so the
                    // response is still returned.
                    try {
                        BaseControlService.getServices()[module]?.notifyUpdate(newVersion)
                    } catch (e: Throwable) {
                        getLogger().d("CloudCtrlUpdateInterceptor", "Throwable error=[${e.getStackTraceString()}]")
                    }
                }
            }
            return response
        }

        /**
         * 将自身模块配置的version一并带上请求的Header
         */
        private fun buildConfigVersionHeader(): String {
            val oldVersions = mutableMapOf<String, String>()
            // Services sharing a module name collapse into one entry, and the last one iterated
            // wins; entries keep their first-insertion order.
            BaseControlService.getServices().values.forEach { service ->
                val (module, version) = service.getConfigInfo()
                oldVersions[module] = version.toInt().toString()
            }
            // For example, services with module a at version 3 and module b at version 7 give
            // a:3,b:7.
            return oldVersions.entries.map { entry -> "${entry.key}:${entry.value}" }.joinToString(",")
        }
    }
}
