/*
 * A no-argument callback that disposes the wrapped Observable, which clears its subscribers and
 * then runs its cleanup action.
 */
package com.oplus.nearx.cloudconfig.observable

internal class MapDisposeAction(private val observable: Observable<*>) : () -> Unit {
    override fun invoke() {
        observable.dispose()
    }
}
