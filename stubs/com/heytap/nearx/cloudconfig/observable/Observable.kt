// Stand-in for the maker's remote-config client (com.heytap.nearx.cloudconfig), which no registry serves:
// a value source whose subscribers are called on the chosen scheduler each time a value is emitted.
package com.heytap.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class Scheduler private constructor(private val executor: Executor) {
    fun schedule(action: Runnable) = executor.execute(action)

    companion object {
        private val ioScheduler = Scheduler(Executors.newFixedThreadPool(3))
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val mainScheduler = Scheduler(Executor { r ->
            if (Looper.myLooper() == Looper.getMainLooper()) r.run() else mainHandler.post(r)
        })

        @JvmStatic fun io(): Scheduler = ioScheduler
        @JvmStatic fun main(): Scheduler = mainScheduler
    }
}

interface Disposable {
    fun dispose()
}

class Observable<T : Any> private constructor(private val source: (Observable<T>) -> Unit) {
    private class Sub<T>(val once: Boolean, val action: (T) -> Unit, val onError: ((Throwable) -> Unit)?)

    private val subscribers = CopyOnWriteArrayList<Sub<T>>()
    private var scheduler: Scheduler? = null
    private var started = false

    fun subscribeOn(scheduler: Scheduler): Observable<T> = apply { this.scheduler = scheduler }

    /** Calls [action] with every value from now on. */
    fun subscribe(action: (T) -> Unit): Disposable = add(Sub(false, action, null))

    fun subscribe(action: (T) -> Unit, onError: (Throwable) -> Unit): Disposable = add(Sub(false, action, onError))

    /** Calls [action] with the next value only. */
    fun subscribeOnce(action: (T) -> Unit): Disposable = add(Sub(true, action, null))

    fun subscribeOnce(action: (T) -> Unit, onError: (Throwable) -> Unit): Disposable = add(Sub(true, action, onError))

    private fun add(sub: Sub<T>): Disposable {
        subscribers.add(sub)
        if (!started) {
            started = true
            val run = Runnable {
                try {
                    source(this)
                } catch (e: Throwable) {
                    error(e)
                }
            }
            scheduler?.schedule(run) ?: run.run()
        }
        return object : Disposable {
            override fun dispose() { subscribers.remove(sub) }
        }
    }

    fun emit(value: T): Boolean {
        for (s in subscribers) {
            if (s.once) subscribers.remove(s)
            s.action(value)
        }
        return subscribers.isNotEmpty()
    }

    fun error(e: Throwable) {
        subscribers.forEach { it.onError?.invoke(e) }
    }

    fun dispose() = subscribers.clear()

    companion object {
        @JvmStatic
        fun <T : Any> create(source: (Observable<T>) -> Unit): Observable<T> = Observable(source)

        @JvmStatic
        fun <T : Any> just(value: T): Observable<T> = Observable { it.emit(value) }
    }
}
