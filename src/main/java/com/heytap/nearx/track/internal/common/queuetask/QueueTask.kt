/*
 * Runs tasks one at a time, in the order they were added, on an executor. A task is handed to the
 * executor only after the previous one has called finish, which reaches onTaskFinished and starts
 * the next queued task. The running flag and the queue are the shared state; every change to them
 * goes through the synchronized add or onTaskFinished.
 */
package com.heytap.nearx.track.internal.common.queuetask

import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import java.util.LinkedList
import java.util.concurrent.Executor

/**
 * The default executor is read when the queue is built, and the !! throws there if it is still
 * null.
 */
internal class QueueTask(private val executor: Executor = GlobalConfigHelper.executor!!) {

    companion object

    internal abstract class TaskRunnable : Runnable {

        private var queueTask: QueueTask? = null

        internal fun attach(queueTask: QueueTask) {
            this.queueTask = queueTask
        }

        // Each task calls this itself when its work is done, so the queue moves on to the next one
        open fun finish() {
            queueTask?.apply {
                onTaskFinished()
            }
        }
    }

    private var running = false

    private val queue = LinkedList<TaskRunnable>()

    private fun nextTask() {
        // On an empty queue this returns null, so running stays false until the next add starts a
        // task.
        val task = queue.pollFirst()
        if (task != null) {
            running = true
            executor.execute { task.run() }
        }
    }

    @Synchronized
    internal fun onTaskFinished() {
        running = false
        nextTask()
    }

    /**
     * Queues [block] as a task that finishes when the block returns.
     */
    internal fun execute(block: () -> Unit) {
        // The finally block means finish still runs if block throws, so one failing block does not
        // leave the queue blocked.
        add(object : TaskRunnable() {
            override fun run() {
                try {
                    block()
                } finally {
                    finish()
                }
            }
        })
    }

    @Synchronized
    internal fun add(task: TaskRunnable) {
        task.attach(this)
        val empty = queue.isEmpty()
        queue.addLast(task)
        // The task starts at once only when nothing is running and nothing was waiting; otherwise
        // onTaskFinished will reach it in turn.
        if (!running && empty) {
            nextTask()
        }
    }
}
