/*
 * Two queued steps for the health checker. One reads the per-level settings map to decide whether
 * a module that is not healthy may upload. It calls back with that choice and then ends its queued
 * task. The other step swaps in a new health state. Both steps end their task so that the
 * checker's queue can move on.
 */
package com.heytap.nearx.track.internal.common.troublectrl

import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.logger

/**
 * Answers an upload of a module that is not healthy once the SDK config for its level is known:
 * the setting "<level>_upload" (e.g. "sub_health_upload") decides; without it a sub-healthy module
 * uploads and an unhealthy one waits. Then the checker's queued task ends.
 */
internal class UploadConfigObserver(
    private val task: QueueTask.TaskRunnable,
    private val healthState: HealthChecker.HealthState,
    private val callback: (Boolean) -> Unit
) : TimeoutObserver<Map<String, String>>(emptyMap()) {
    override fun onDataSent(data: Map<String, String>) {
        val level = healthState.healthLevel
        // For example, UNHEALTHY with "unhealthy_upload"="true" uploads, and with no entry it
        // waits; toBoolean makes any value other than "true" (any case) false.
        val allowed = data["${level.name.lowercase()}_upload"]?.toBoolean() ?: (level == HealthLevel.SUB_HEALTH)
        logger.i("HealthChecker", "healthState=[$healthState], config=[$data], upload=[$allowed]")
        try {
            callback(allowed)
        } finally {
            task.finish()
        }
    }
}

/**
 * Replaces the checker's health state, in turn with its other queued work.
 */
internal class UpdateHealthLevelTask(
    private val checker: HealthChecker,
    private val healthState: HealthChecker.HealthState
) : QueueTask.TaskRunnable() {
    override fun run() {
        // Run through the queue so the state changes only between other queued steps, never in the
        // middle of one.
        checker.healthState = healthState
        finish()
    }
}
