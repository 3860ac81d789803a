/*
 * Holds the scheduler, assigned after construction, that ObserveOnValueLambda uses to deliver
 * values.
 */
package com.oplus.nearx.cloudconfig.observable

internal class ObserveOnHolder {
    /**
     * Must be set before the first value arrives, since reading an unset lateinit property throws.
     */
    lateinit var scheduler: Scheduler
}
