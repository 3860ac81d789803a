/*
 * Process-wide setup for the web container: init stores the application context and fills
 * StyleRegister and JsApiRegister with the built-in styles and JS API executors under fixed names.
 * The three hook groups collect app callbacks that pages and the router consult later. The groups
 * exist as soon as the object loads, so hooks may be added before or after init, while context
 * stays null until init runs.
 */
package com.heytap.webview.extension

import android.content.Context
import com.heytap.webview.extension.activity.DebugStyleFragment
import com.heytap.webview.extension.activity.DefaultStyleFragment
import com.heytap.webview.extension.activity.StyleRegister
import com.heytap.webview.extension.config.IConsoleMessager
import com.heytap.webview.extension.config.IErrorHandler
import com.heytap.webview.extension.config.IRouterInterceptor
import com.heytap.webview.extension.jsapi.JsApiRegister
import com.heytap.webview.extension.jsapi.common.executor.CommonCallExecutor
import com.heytap.webview.extension.jsapi.common.executor.CommonNetworkStateExecutor
import com.heytap.webview.extension.jsapi.common.executor.CommonOpenExecutor
import com.heytap.webview.extension.jsapi.common.executor.CommonReportExecutor
import com.heytap.webview.extension.jsapi.common.executor.CommonStatusBarExecutor

/**
 * Entry point of the web container: holds the application context and the console, error and
 * router hooks every page shares, and registers the built-in styles and JS APIs.
 */
object WebExtManager {
    /**
     * Null until init runs; the private setter means only init changes it.
     */
    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    val consoleMessager = ConsoleMessagerGroup()

    @JvmStatic
    val errorHandler = ErrorHandlerGroup()

    @JvmStatic
    val routerInterceptor = RouterInterceptorGroup()

    /**
     * Registers the "default" and "debug" styles and the common JS APIs. Apps register their own
     * styles and APIs after this, so theirs replace the built-in ones of the same name.
     */
    @JvmStatic
    fun init(context: Context) {
        // The application context is kept so the singleton does not hold an activity; the passed
        // context is kept only when applicationContext is null.
        this.context = context.applicationContext ?: context
        // These style names are the keys FragmentUtil.findFragmentClass and defaultFragmentClass
        // look up, and "default" is the fallback page class.
        StyleRegister.registerFragment("default", DefaultStyleFragment::class.java)
        StyleRegister.registerFragment("debug", DebugStyleFragment::class.java)
        JsApiRegister.registerJsApiExecutor("call", CommonCallExecutor::class.java)
        JsApiRegister.registerJsApiExecutor("network_state", CommonNetworkStateExecutor::class.java)
        JsApiRegister.registerJsApiExecutor("open", CommonOpenExecutor::class.java)
        JsApiRegister.registerJsApiExecutor("report", CommonReportExecutor::class.java)
        JsApiRegister.registerJsApiExecutor("status_bar", CommonStatusBarExecutor::class.java)
    }

    @JvmStatic
    fun addConsoleMessager(messager: IConsoleMessager) = consoleMessager.add(messager)

    @JvmStatic
    fun addErrorHandler(handler: IErrorHandler) = errorHandler.add(handler)

    @JvmStatic
    fun addRouterInterceptor(interceptor: IRouterInterceptor) = routerInterceptor.add(interceptor)
}
