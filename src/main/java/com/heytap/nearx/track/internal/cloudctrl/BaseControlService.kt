/*
 * Keeps a process-wide registry of control services keyed by product id, and gives each subclass a
 * path to its cloud control backend. Every request goes through getControl. It returns a default
 * control when no build info is set, and otherwise a CloudConfig for this product and compass id.
 * Service lookups are serialized on a shared lock. Update checks are throttled per instance to one
 * successful check every 30 minutes.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.app.Application
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * 描述：ControlProxy
 */
abstract class BaseControlService(protected val productId: String, protected val compassId: Long) {

    companion object {
        /**
         * Keyed by productId, so registering a second service with the same product id replaces
         * the first one.
         */
        private val services: ConcurrentHashMap<String, BaseControlService> = ConcurrentHashMap()
        private val logHook = CloudConfigLogHook()
        private val env: Env =
            if (GlobalConfigHelper.env == TrackEnv.TEST) Env.TEST else Env.RELEASE
        private val defaultAssets =
            GlobalConfigHelper.application.assets.list("track_default")
                ?.map { "track_default" + File.separator + it }
                ?.toTypedArray()

        fun getServices(): ConcurrentHashMap<String, BaseControlService> {
            return services
        }

        fun register(service: BaseControlService) {
            services[service.productId] = service
        }
    }

    private val app: Application = GlobalConfigHelper.application

    private var lastUpdateTime = 0L

    fun getControl(): IControl {
        // No caching happens here: with build info present, every call constructs a new
        // CloudConfig, which builds its own controller.
        return when (GlobalConfigHelper.buildInfo) {
            null -> {
                IControl.defaultControl()
            }
            else -> {
                CloudConfig(productId, compassId)
            }
        }
    }

    fun notifyUpdate(version: Int) {
        logger.v("BaseControlService", "productId of [$productId], notifyUpdate version=[$version]")
        getControl().notifyUpdate(version)
    }

    fun getConfigInfo(): Pair<String, Int> {
        return getControl().getConfigInfo()
    }

    /**
     * 同步获取控制请求
     */
    protected fun <T> getService(clazz: Class<T>): T {
        // All instances share NearxTrackHelper.lock, so calls through this method for different
        // products run one at a time.
        synchronized(NearxTrackHelper.lock) {
            return getControl().getService(clazz)
        }
    }

    protected fun checkUpdate(): Boolean {
        val current = System.currentTimeMillis()
        // abs keeps a clock set backwards from blocking checks. With lastUpdateTime at 0, the
        // first call always passes the 1800000 ms (30 minute) gate.
        val diffTime = abs(current - lastUpdateTime)
        // The && skips the backend check inside the window. A failed check leaves lastUpdateTime
        // unchanged, so the next call tries again at once.
        val isCheckUpdate = diffTime > 1800000L && getControl().checkUpdate()
        if (isCheckUpdate) {
            logger.v("BaseControlService", "productId of [$productId], checkUpdate success!")
            lastUpdateTime = current
            return true
        }
        return false
    }
}
