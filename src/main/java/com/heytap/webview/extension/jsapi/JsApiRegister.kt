/*
 * Process-wide map from full method names to executor classes; registering an existing name
 * replaces its class, and JsApiManager reads entries when instantiating executors.
 */
package com.heytap.webview.extension.jsapi

object JsApiRegister {

    private val executorMap: MutableMap<String, Class<out IJsApiExecutor>> = LinkedHashMap()

    fun registerJsApiExecutor(
            fullMethodName: String,
            clazz: Class<out IJsApiExecutor>) {
        executorMap[fullMethodName] = clazz
    }


    internal fun getJsApiExecutor(fullMethodName: String): Class<out IJsApiExecutor>? {
        return executorMap[fullMethodName]
    }
}
