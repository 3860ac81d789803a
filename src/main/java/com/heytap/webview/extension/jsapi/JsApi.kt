package com.heytap.webview.extension.jsapi

/**
 * Marks a JS API: on an IJsApiExecutor class, or on a fragment method taking (JsApiObject,
 * IJsApiCallback). Pages call it as "product.method", or "method" when product is empty.
 * uiThread says whether it runs on the main thread.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class JsApi(val method: String, val product: String = "", val uiThread: Boolean = true)

/**
 * The name pages call this API by.
 */
internal fun JsApi.fullName(): String = if (product.isEmpty()) method else "$product.$method"
