/*
 * Handles "report" by always replying success. The arguments are used only for logging, and only
 * when WebExtEnvironment.debug is set.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.util.Log
import com.heytap.webview.extension.WebExtEnvironment
import com.heytap.webview.extension.jsapi.IJsApiCallback
import com.heytap.webview.extension.jsapi.IJsApiExecutor
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiObject

@JsApi(method = "report")
class CommonReportExecutor : IJsApiExecutor {
    override fun execute(fragment: IJsApiFragmentInterface, apiArguments: JsApiObject, callback: IJsApiCallback) {
        if (WebExtEnvironment.debug) {
            // Logs the arguments' toString under the tag "report".
            Log.d("report", apiArguments.toString())
        }
        callback.success()
    }
}
