/*
 * The client as its own parts see it: a debug flag, the product id and config version, service
 * lookup, and where statistics events and errors are sent.
 */
package com.oplus.nearx.cloudconfig.api

import android.content.Context

/**
 * What the config client offers its parts: its product and version, its services, and reporting.
 */
interface ICloudConfigCtrl {
    val isDebugMode: Boolean

    /** The product id and its config version. */
    fun moduleName(): Pair<String, Int>

    fun <T : Any> getService(clazz: Class<T>): T?

    fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)

    fun handleException(msg: String, throwable: Throwable)
}
