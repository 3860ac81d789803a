/*
 * Handles "network_state" by replying with a JSON object whose "network_state" key holds the
 * active network's type name in upper case, or "NO" when there is no active network.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.heytap.webview.extension.jsapi.IJsApiCallback
import com.heytap.webview.extension.jsapi.IJsApiExecutor
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiObject
import org.json.JSONObject
import java.util.Locale

/**
 * 网络状态查询 H5 接口
 */
@JsApi(method = "network_state")
class CommonNetworkStateExecutor : IJsApiExecutor {
    override fun execute(fragment: IJsApiFragmentInterface, apiArguments: JsApiObject, callback: IJsApiCallback) {
        val context = fragment.getActivity()
        val networkType = getActiveNetworkType(context)
        val retVal = JSONObject().put("network_state", networkType)
        callback.success(retVal)
    }

    private fun getActiveNetworkType(ctx: Context): String {
        val connectMgr = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectMgr.activeNetworkInfo
        if (activeNetInfo != null) {
            // Upper-casing uses the default locale, so a type name of "wifi" becomes "WIFI".
            var activeConnectName = activeNetInfo.typeName.uppercase(Locale.getDefault())
            // For mobile networks a non-empty extraInfo replaces the type name; for example, extra
            // "abc" yields "ABC". When extraInfo is empty or null, "MOBILE" is kept.
            if ("MOBILE".equals(activeConnectName, ignoreCase = true)) {
                val extra = activeNetInfo.extraInfo
                if (!TextUtils.isEmpty(extra)) {
                    activeConnectName = extra.uppercase(Locale.getDefault())
                }
            }
            return activeConnectName
        }
        return "NO"
    }
}
