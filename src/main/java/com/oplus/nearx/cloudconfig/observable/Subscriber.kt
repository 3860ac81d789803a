/*
 * A plain function type that receives values, plus an interface a subscriber adds to also receive
 * errors.
 */
package com.oplus.nearx.cloudconfig.observable

/**
 * Receives each value an Observable emits.
 */
typealias Subscriber<T> = (T) -> Unit

/**
 * A subscriber that also wants to hear of errors.
 */
interface OnErrorSubscriber {
    fun onError(e: Throwable)
}
