/*
 * Handles "open" by passing the fragment, arguments and callback to a new InnerOpenExecutor on
 * each call, which leaves replying to that class.
 */
package com.heytap.webview.extension.jsapi.common.executor

import com.heytap.webview.extension.jsapi.IJsApiCallback
import com.heytap.webview.extension.jsapi.IJsApiExecutor
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiObject

@JsApi(method = "open")
class CommonOpenExecutor : IJsApiExecutor {
    override fun execute(fragmentInterface: IJsApiFragmentInterface, apiArguments: JsApiObject, callback: IJsApiCallback) {
        InnerOpenExecutor(fragmentInterface, apiArguments, callback).execute()
    }
}
