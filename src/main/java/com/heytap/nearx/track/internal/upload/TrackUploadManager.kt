/*
 * Turns a set of module ids into upload work: each module gets its own set of four QueueTask lanes
 * (realtime, core, sub-core and not-core), and each upload pass adds one task per module to each
 * lane. dispatchUploads first calls resetCount on each module's TrackContext, then enqueues the
 * four task kinds in that fixed order. Each of the four kinds is gated separately by isCtaAllowed.
 * Queues are created on first use and kept in a companion-level ConcurrentHashMap, so repeat
 * passes for the same module add to the same lanes. Once registerBackgroundListener has run, each
 * move of the app to the background starts a pass over all module ids from ContextManager.
 */
package com.heytap.nearx.track.internal.upload

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.heytap.nearx.track.internal.common.IGoBackGroundListener
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.isCtaAllowed
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.upload.task.CoreUploadTask
import com.heytap.nearx.track.internal.upload.task.NotCoreUploadTask
import com.heytap.nearx.track.internal.upload.task.RealtimeUploadTask
import com.heytap.nearx.track.internal.upload.task.SubCoreUploadTask
import com.heytap.nearx.track.internal.upload.task.dao.BaseUploadTask
import java.util.concurrent.ConcurrentHashMap

internal class TrackUploadManager private constructor() {
    private fun flushTrackData(moduleIds: Iterable<Long>) {
        // distinct() keeps a module id listed twice from being reset twice.
        moduleIds.distinct().forEach { moduleId ->
            TrackContext.getInstance(moduleId).resetCount()
        }
    }

    /**
     * Holds one lane per task kind for a single module; enqueueTask picks the lane by the task's
     * exact class.
     */
    internal class UploadTaskQueue {
        val realtimeQueue: QueueTask = QueueTask()

        val coreQueue: QueueTask = QueueTask()

        val subCoreQueue: QueueTask = QueueTask()

        val notCoreQueue: QueueTask = QueueTask()
    }

    /**
     * Counts are reset before any task is enqueued, and the reset is not gated by isCtaAllowed, so
     * it happens even when no task is added.
     */
    private fun dispatchUploads(moduleIds: Iterable<Long>) {
        flushTrackData(moduleIds)
        uploadRealtime(moduleIds)
        uploadCore(moduleIds)
        uploadSubCore(moduleIds)
        uploadNotCore(moduleIds)
    }

    private fun registerBackgroundListener() {
        AppLifeManager.instance.addBackgroundListener(
            object : IGoBackGroundListener {
                override fun onGoBackground() {
                    uploadAll()
                }
            }
        )
    }

    private fun uploadAll() {
        // The module id list arrives through a callback; a null list means nothing is reset or
        // enqueued on this pass.
        ContextManager.instance.getTrackModuleIdList { moduleIds ->
            if (moduleIds != null) {
                dispatchUploads(moduleIds)
            }
        }
    }

    private fun uploadRealtime(moduleIds: Iterable<Long>){
        // When isCtaAllowed is false the method returns before any log line or task; the same gate
        // opens each of the three upload methods below.
        if (!isCtaAllowed()) return
        // distinct() gives each module at most one task of this kind per call; for example, ids
        // [3, 3, 5] enqueue two tasks, for 3 and 5.
        moduleIds.distinct().forEach { moduleId ->
            ("moduleId=[$moduleId], uploadModuleRealtime").printLogForAnalysis("UploadTaskStart")
            enqueueTask(RealtimeUploadTask(moduleId))
        }
    }

    private fun uploadCore(moduleIds: Iterable<Long>){
        if (!isCtaAllowed()) return
        moduleIds.distinct().forEach { moduleId ->
            ("moduleId=[$moduleId], uploadModuleCore").printLogForAnalysis("UploadTaskStart")
            enqueueTask(CoreUploadTask(moduleId))
        }
    }

    private fun uploadSubCore(moduleIds: Iterable<Long>){
        if (!isCtaAllowed()) return
        moduleIds.distinct().forEach { moduleId ->
            ("moduleId=[$moduleId], uploadModuleSubCore").printLogForAnalysis("UploadTaskStart")
            enqueueTask(SubCoreUploadTask(moduleId))
        }
    }

    private fun uploadNotCore(moduleIds: Iterable<Long>){
        if (!isCtaAllowed()) return
        moduleIds.distinct().forEach { moduleId ->
            ("moduleId=[$moduleId], uploadModuleNotCore").printLogForAnalysis("UploadTaskStart")
            enqueueTask(NotCoreUploadTask(moduleId))
        }
    }

    /**
     * The lock-free read runs first, and only a miss goes through the synchronized createQueue.
     */
    private fun getQueue(moduleId: Long): UploadTaskQueue = uploadQueues[moduleId] ?: createQueue(moduleId)

    @Synchronized
    private fun createQueue(moduleId: Long): UploadTaskQueue {
        // The check is repeated under the lock, so two threads missing the same id at once end up
        // sharing one UploadTaskQueue.
        if (uploadQueues[moduleId] == null) {
            uploadQueues.putIfAbsent(moduleId, UploadTaskQueue())
        }
        return uploadQueues[moduleId]!!
    }

    private fun <T : BaseUploadTask<*>> enqueueTask(task: T) {
        val queue = getQueue(task.moduleId)
        // Matches on the exact runtime class, so a subclass of one of these four task types is not
        // routed and falls to the exception below.
        val taskQueue = when (task.javaClass) {
            RealtimeUploadTask::class.java -> queue.realtimeQueue
            CoreUploadTask::class.java -> queue.coreQueue
            SubCoreUploadTask::class.java -> queue.subCoreQueue
            NotCoreUploadTask::class.java -> queue.notCoreQueue
            else -> throw IllegalArgumentException("Not exists the task of ${task.javaClass.name}")
        }
        taskQueue.add(task)
    }

    companion object {
        private val INSTANCE = TrackUploadManager()

        /**
         * Nothing here removes entries, so a module's queues stay in the map once created.
         */
        private val uploadQueues = ConcurrentHashMap<Long, UploadTaskQueue>()

        fun getInstance() = INSTANCE

        fun dispatchUploads(moduleIds: Iterable<Long>) {
            INSTANCE.dispatchUploads(moduleIds)
        }

        fun registerBackgroundListener() {
            INSTANCE.registerBackgroundListener()
        }

        fun flushTrackData(moduleIds: Iterable<Long>) {
            INSTANCE.uploadRealtime(moduleIds)
        }
    }
}
