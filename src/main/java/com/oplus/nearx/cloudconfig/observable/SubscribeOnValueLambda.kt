/*
 * Delivers each value on a worker taken from the scheduler of the holder's observable, reading
 * that scheduler anew for every value.
 */
package com.oplus.nearx.cloudconfig.observable

internal class SubscribeOnValueLambda(
    private val holder: SubscribeOnHolder,
    private val subscriber: (Any?) -> Unit
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // When getScheduler returns null, the safe calls end the chain and the value is never
        // delivered.
        Observable.getScheduler(holder.observable)?.createWorker()?.schedule(Runnable {
            Observable.invokeIfNotNull<Any>(subscriber, value)
        })
    }
}
