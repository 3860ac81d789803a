/*
 * Converts one value type into another, possibly throwing IOException, and offers a factory for
 * converters.
 */
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import java.io.IOException
import java.lang.reflect.Type

interface EntityConverter<F, T> {
    @Throws(IOException::class)
    fun convert(from: F): T

    open class ConverterFactory{
    /**
     * The base factory returns null, meaning no converter for this type pair.
     */
    open fun <In:Any, Out:Any>createConverter(retrofit: CloudConfigCtrl, inType: Type, outType: Type): EntityConverter<In, Out>? {
        return null
    }
}
}
