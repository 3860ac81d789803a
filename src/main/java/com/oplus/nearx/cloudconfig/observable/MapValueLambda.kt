/*
 * Runs each value through the holder's mapper and gives the result to the subscriber via
 * invokeIfNotNull.
 */
package com.oplus.nearx.cloudconfig.observable

internal class MapValueLambda(
    private val holder: MapCallHolder,
    private val subscriber: (Any) -> Unit
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // The mapper is read on every call, so replacing it in the holder changes later mappings.
        Observable.invokeIfNotNull(subscriber, holder.mapper(value))
    }
}
