/*
 * Queued steps that need the current network time, or that must run a callback in queue order. The
 * two clear tasks pass themselves to their callbacks, which end the task. TakeoutAccountTask and
 * the two callback tasks end themselves in finally once their work is done, even if it throws.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.ntp.NtpHelper
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

/*
 * The queued steps of the process proxies (TrackDataDbProcessIOProxy, TrackConfigDbProcessIoProxy).
 */

internal fun createCallbackInvokeManager(): CallbackInvokeManager = CallbackInvokeManager()

/**
 * Sends the overdue clear once the current (NTP) time is known; [ClearOverdueDataCallback] ends the task.
 */
internal class ClearOverdueDataTask(
    val owner: TrackDataDbProcessIOProxy,
    val callBack: ((Int?) -> Unit)?,
    val overdueTime: Long
) : QueueTask.TaskRunnable() {
    override fun run() {
        // run returns at once; the step stays open until the callback has the time and ends it.
        NtpHelper.getTimeAsync(ClearOverdueDataCallback(this))
    }
}

/**
 * As [ClearOverdueDataTask], for the not-core data; [overdueTime] carries the row threshold.
 */
internal class ClearOverdueNotCoreDataTask(
    val owner: TrackDataDbProcessIOProxy,
    val callBack: ((Int?) -> Unit)?,
    val overdueTime: Long
) : QueueTask.TaskRunnable() {
    override fun run() {
        // The row threshold travels in overdueTime, so callers must pass a row count here, not a
        // time span.
        NtpHelper.getTimeAsync(ClearOverdueNotCoreDataCallback(this))
    }
}

/**
 * Takes out the accounts to upload once the current (NTP) time is known.
 */
internal class TakeoutAccountTask(
    val owner: TrackDataDbProcessIOProxy,
    val maxLine: Int,
    val callBack: (List<TrackAccountData>?) -> Unit
) : QueueTask.TaskRunnable() {
    override fun run() {
        // The callback is built before the lookup and applied once the network time arrives.
        val callback = TakeoutAccountCallback(this)
        NtpHelper.getTimeAsync { ntpTime ->
            try {
                // finish in finally ends the step even if taking out the accounts throws.
                callback(ntpTime)
            } finally {
                finish()
            }
        }
    }
}

/**
 * Runs a module config callback as its own queued step.
 */
internal class ModuleConfigCallbackTask(
    private val function: ((ModuleConfig?) -> Unit)?,
    private val config: ModuleConfig?
) : QueueTask.TaskRunnable() {
    override fun run() {
        try {
            // Running the callback as a queued step keeps it in order with the queue's other work;
            // a null callback just ends the step.
            function?.invoke(config)
        } finally {
            finish()
        }
    }
}

/**
 * Runs a module id set callback as its own queued step.
 */
internal class ModuleIdSetCallbackTask(
    private val function: ((Set<Long>?) -> Unit)?,
    private val set: Set<Long>?
) : QueueTask.TaskRunnable() {
    /**
     * As for module configs, with finish in finally so a throwing callback still ends the step.
     */
    override fun run() {
        try {
            function?.invoke(set)
        } finally {
            finish()
        }
    }
}
