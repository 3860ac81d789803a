package com.oplus.nearx.cloudconfig.observable

/**
 * Holds the observable, assigned after construction, whose scheduler SubscribeOnValueLambda uses;
 * it must be set before any value arrives.
 */
internal class SubscribeOnHolder {
    lateinit var observable: Observable<*>
}
