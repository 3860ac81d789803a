/*
 * Handles "call" by reading the "number" argument and opening the system dialer with that number
 * filled in. An empty or missing number fails with code 2, and no dialer is opened.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.heytap.webview.extension.jsapi.IJsApiCallback
import com.heytap.webview.extension.jsapi.IJsApiExecutor
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiObject

/**
 * H5 拨打电话接口
 */
@JsApi(method = "call")
class CommonCallExecutor : IJsApiExecutor {
    override fun execute(fragment: IJsApiFragmentInterface, apiArguments: JsApiObject, callback: IJsApiCallback) {
        val number = apiArguments.getString("number")
        if (TextUtils.isEmpty(number)) {
            callback.fail(2, "illegal argument!")
            return
        }
        dial(fragment, number)
        // Success is reported as soon as startActivity returns. ACTION_DIAL only shows the number,
        // so the user still has to place the call.
        callback.success()
    }

    private fun dial(fragment: IJsApiFragmentInterface, number: String?) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        fragment.getActivity().startActivity(intent)
    }
}
