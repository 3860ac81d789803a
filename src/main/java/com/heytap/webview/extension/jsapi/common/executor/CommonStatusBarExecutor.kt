/*
 * Handles "status_bar" by passing the host activity and the "dark_model" flag to
 * FragmentUtil.setStatusBarModel, then replying success.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.app.Activity
import com.heytap.webview.extension.jsapi.IJsApiCallback
import com.heytap.webview.extension.jsapi.IJsApiExecutor
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiObject
import com.heytap.webview.extension.utils.FragmentUtil

/**
 * 设置状态栏风格 H5 接口
 */
@JsApi(method = "status_bar")
class CommonStatusBarExecutor : IJsApiExecutor {
    override fun execute(
            fragment: IJsApiFragmentInterface,
            apiArguments: JsApiObject,
            callback: IJsApiCallback
    ) {
        FragmentUtil.setStatusBarModel(
                fragment.getActivity() as Activity,
                apiArguments.getBoolean("dark_model", false)
        )
        callback.success()
    }
}
