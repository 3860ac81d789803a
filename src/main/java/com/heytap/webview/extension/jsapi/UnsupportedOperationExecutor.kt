/*
 * Fallback executor that answers every call with failure code 1, whatever the arguments.
 */
package com.heytap.webview.extension.jsapi

/**
 * 未实现的方法
 */
class UnsupportedOperationExecutor : IJsApiExecutor {
    override fun execute(fragment: IJsApiFragmentInterface, arguments: JsApiObject, callback: IJsApiCallback) {
        callback.fail(1, "unsupported operation!")
    }
}
