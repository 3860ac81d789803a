package com.oplus.nearx.cloudconfig.observable

/**
 * Passes an error on only when the subscriber also implements OnErrorSubscriber; for any other
 * subscriber the error is dropped and Unit is returned.
 */
internal class SubscribeOnErrorLambda(private val subscriber: (Any?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        ((subscriber as? OnErrorSubscriber)?.onError(it) ?: Unit)
    }
}
