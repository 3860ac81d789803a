/*
 * Keeps a list of subscribers and pushes each emitted value or error to them in list order on the
 * calling thread. dispose empties the list and then runs an optional cleanup callback. Other
 * classes reach the scheduler only through getScheduler.
 */
package com.oplus.nearx.cloudconfig.observable

internal class Observable<T : Any> {

    private var subscribers: MutableList<Subscriber<T>> = mutableListOf()

    private var scheduler: Scheduler? = null

    private var onDispose: (() -> Unit)? = null

    fun dispose() {
        subscribers.clear()
        // The callback runs after the clear, so it sees an empty list.
        onDispose?.invoke()
    }

    fun emit(result: T): Boolean {
        subscribers.forEach {
            invokeIfNotNull(it, result)
        }
        // False means no subscriber was registered when the value was emitted.
        return subscribers.isNotEmpty()
    }

    fun error(e: Throwable) {
        subscribers.forEach {
            (it as? OnErrorSubscriber)?.onError(e)
        }
    }

    companion object {
        /**
         * Skips the call when either argument is null, so null values never reach a subscriber.
         */
        internal fun <T> invokeIfNotNull(function: ((T) -> Unit)?, value: T?) {
            if (value != null && function != null) {
                function(value)
            }
        }

        fun getScheduler(observable: Observable<*>): Scheduler? {
            return observable.scheduler
        }
    }
}
