/*
 * Decides for one appId whether an upload may go ahead, based on a health level that is stored in
 * shared preferences. On construction, a cached level is restored only if it is less than two
 * minutes old. Upload requests are queued on a private QueueTask, so they run one after another.
 * The first request that finds no state runs a network health check and caches the result. A
 * HEALTH level answers true straight away; any other level hands the task and the callback to a
 * config request.
 */
package com.heytap.nearx.track.internal.common.troublectrl

import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.JsonContainer
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.getStackTraceString
import com.heytap.nearx.track.internal.extension.logger
import com.heytap.nearx.track.internal.storage.SharePreHelper
import com.heytap.nearx.track.internal.upload.net.RequestHelper
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

class HealthChecker(private val appId: Long) {

    companion object {
        private const val TAG = "HealthChecker"
    }

    internal var healthState: HealthState? = null
    private val taskQueue = QueueTask()

    private val requestCount = AtomicLong()

    private val failureCount = AtomicLong()

    init {
        restoreHealthState()
    }

    private fun restoreHealthState() {
        val healthCheckCache = SharePreHelper.getSharePreIO().getString(
            "health_check_cache_$appId", null
        )

        healthCheckCache?.let {
            try {
                val jsonContainer = JsonContainer.fromJson(healthCheckCache)

                val lastCheckTime = jsonContainer.getLong("lastCheckTime")
                // 两分钟内认为有效，不做健康检查
                if (abs(System.currentTimeMillis() - lastCheckTime) < 120 * 1000L) {
                    healthState = HealthState(
                        HealthLevel.fromValue(jsonContainer.getInt("health_level")),
                        lastCheckTime
                    )
                    logger.i("HealthChecker", "recoverHealthState, healthState=[$healthState]")
                }
            } catch (e: Exception) {
                // A malformed cache or a missing key lands here, and healthState stays null, so
                // the next upload runs a fresh check.
                logger.e("HealthChecker", "setGlobalConfig error=[${e.getStackTraceString()}]")
            }
        }
    }

    fun applyForUpload(count: Int, uploadHost: String, callback: (Boolean) -> Unit) {
        // With an empty host, no check is done and the callback runs at once on the caller's
        // thread, without going through the queue.
        if (uploadHost.isEmpty()) {
            logger.w(TAG, "applyForUpload, uploadHost is empty, return true")
            callback.invoke(true)
            return
        }
        taskQueue.add(object : QueueTask.TaskRunnable() {
            override fun run() {
                // The check runs only while no state exists. Later tasks reuse the same
                // healthState until it is replaced.
                if (healthState == null) {
                    healthState = RequestHelper.checkHealth(appId, uploadHost)
                    logger.i("HealthChecker", "applyForUpload: result=[$healthState]")
                    SharePreHelper.getSharePreIO().putString("health_check_cache_$appId", JSONObject().apply {
                        put("health_level", healthState!!.healthLevel.value())
                        put("lastCheckTime", healthState!!.lastCheckTime)
                    }.toString())
                }
                // On a non-HEALTH level, this task does not call finish itself. Later tasks stay
                // queued until finish is called on this task, which is passed to
                // UploadConfigObserver.
                healthState!!.takeIf { it.healthLevel != HealthLevel.HEALTH }?.let {
                    SDKConfigService.instance.requestConfig(it.healthLevel,
                        UploadConfigObserver(this, it, callback)
                    )
                } ?: run {
                    // The finish call releases the queue so the next waiting request can run.
                    callback.invoke(true)
                    this.finish()
                }

            }
        })
    }

    fun updateHealthLevel(healthState: HealthState) {
        // Going through the queue applies the new level only after the upload requests already
        // waiting ahead of it.
        taskQueue.add(UpdateHealthLevelTask(this, healthState))
    }
    data class HealthState(val healthLevel: HealthLevel, val lastCheckTime: Long)
}
