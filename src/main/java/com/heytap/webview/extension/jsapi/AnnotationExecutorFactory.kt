/*
 * Reflects over the fragment's public methods, including inherited ones, on every lookup. The
 * first method whose JsApi full name matches and whose parameters are exactly (JsApiObject,
 * IJsApiCallback) becomes a MethodExecutor carrying the annotation's uiThread flag.
 */
package com.heytap.webview.extension.jsapi

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Finds the JS APIs a fragment declares on its own methods with [JsApi].
 */
class AnnotationExecutorFactory(private val fragment: IJsApiFragmentInterface) {

    /**
     * The executor for the public method of the fragment whose [JsApi] has this name, or null.
     */
    fun createJsApiExecutor(name: String): ExecutorInfo? {
        for (method in fragment.javaClass.methods) {
            val api = method.getAnnotation(JsApi::class.java) ?: continue
            // @JsApi(method = "share", product = "app") matches "app.share"; when two methods
            // match, the winner follows the unspecified order of getMethods.
            if (api.fullName() == name && fits(method)) {
                return ExecutorInfo(MethodExecutor(method), api.uiThread)
            }
        }
        return null
    }

    private fun fits(method: Method): Boolean {
        val types = method.parameterTypes
        // Exact class equality, so a subtype parameter or a swapped order is skipped.
        return types.size == 2 && types[0] == JsApiObject::class.java && types[1] == IJsApiCallback::class.java
    }

    private class MethodExecutor(private val method: Method) : IJsApiExecutor {
        override fun execute(fragment: IJsApiFragmentInterface, arguments: JsApiObject, callback: IJsApiCallback) {
            try {
                method.invoke(fragment, arguments, callback)
            } catch (e: InvocationTargetException) {
                // Unwrapping lets the caller see the method's own exception instead of the
                // reflection wrapper.
                throw e.targetException
            }
        }
    }
}
