/*
 * Sends blocks either to the main thread, through a Handler on the main Looper, or to one shared
 * daemon worker thread. execute runs the block inline when the caller is already on a suitable
 * thread. post always queues it.
 */
package com.heytap.webview.extension.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work on the main thread or on the container's background thread.
 */
object ThreadUtil {
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * There is a single thread, so background blocks run one at a time in the order they were
     * submitted. Being a daemon, it never keeps the process alive.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "webext-worker").apply { isDaemon = true }
    }

    private fun isUIThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Runs at once when already on the wanted thread, otherwise hands the block over.
     */
    fun execute(uiThread: Boolean, block: () -> Unit) {
        if (uiThread) {
            if (isUIThread()) block() else uiHandler.post(block)
        } else {
            // Any thread other than main counts as background here, so a caller that is off main
            // runs the block on its own thread, not on the worker.
            if (isUIThread()) worker.execute(block) else block()
        }
    }

    /**
     * Always queues the block, even when already on the wanted thread.
     */
    fun post(uiThread: Boolean, block: () -> Unit) {
        if (uiThread) {
            uiHandler.post(block)
        } else {
            worker.execute(block)
        }
    }

    fun postToUIThread(runnable: Runnable) {
        uiHandler.post(runnable)
    }

    fun postToUIThread(delayMillis: Long, runnable: Runnable) {
        uiHandler.postDelayed(runnable, delayMillis)
    }

    fun removeFromUI(runnable: Runnable?) {
        if (runnable != null) {
            uiHandler.removeCallbacks(runnable)
        }
    }
}
