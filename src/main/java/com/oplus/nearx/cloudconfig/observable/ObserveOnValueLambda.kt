/*
 * Moves delivery of each value to a worker from the holder's scheduler, so the subscriber runs on
 * that worker's thread instead of the emitting one.
 */
package com.oplus.nearx.cloudconfig.observable

internal class ObserveOnValueLambda(
    private val holder: ObserveOnHolder,
    private val subscriber: (Any?) -> Unit
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        holder.scheduler.createWorker().schedule(Runnable {
            // The null check runs inside the task, so a null value still schedules a task but
            // reaches no subscriber.
            Observable.invokeIfNotNull<Any>(subscriber, value)
        })
    }
}
