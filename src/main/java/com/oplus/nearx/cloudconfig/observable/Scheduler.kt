/*
 * Decides where work runs, and instances come only from the companion: one for IO and one with
 * mainThread set. The main scheduler hands out a single lazily created MainWorker, while the IO
 * scheduler creates a new IOWorker on each call, and every IOWorker shares the companion's
 * executor. MainWorker runs an action inline when it is already on the main looper and otherwise
 * posts it to a main-looper Handler.
 */
package com.oplus.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

internal class Scheduler private constructor(private val mainThread: Boolean = false) {

    fun createWorker(): Worker {
        // Every main-thread worker is the same object, and the lazy creation means its Handler is
        // built only on first use.
        return if (mainThread) mainWorker
        else IOWorker(ioExecutor)
    }

    private val mainWorker by lazy { MainWorker() }

    interface Worker {
        fun schedule(action: Runnable)
    }

    class MainWorker : Worker {

        private val handler = Handler(Looper.getMainLooper())

        override fun schedule(action: Runnable) {
            // Running inline skips the post, so on the main thread the action finishes before
            // schedule returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                handler.post { action.run() }
            }
        }
    }

    class IOWorker(private val executor: Executor) : Worker {
        override fun schedule(action: Runnable) {
            executor.execute(action)
        }
    }

    companion object {

        /**
         * Shared by all IO workers and execute, so at most five tasks run at once.
         */
        private var ioExecutor = Executors.newFixedThreadPool(5)

        private val ioScheduler = Scheduler()

        private val mainScheduler = Scheduler(true)

        /**
         * Uses the same pool as the IO workers, so these tasks compete with scheduled deliveries.
         */
        fun execute(task: Runnable) {
            ioExecutor.execute(task)
        }

    }
}
