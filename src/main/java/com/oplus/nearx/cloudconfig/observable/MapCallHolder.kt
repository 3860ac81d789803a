/*
 * Holds a mapping function, assigned after construction, that MapValueLambda applies to every
 * incoming value.
 */
package com.oplus.nearx.cloudconfig.observable

internal class MapCallHolder {
    /**
     * Must be set before the first value arrives, since reading an unset lateinit property throws.
     */
    lateinit var mapper: (Any?) -> Any
}
