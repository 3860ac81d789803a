/*
 * Runs the open call once per execute. It first checks for a live activity and a url. A web url
 * then either goes to the handler set with onNetworkUri or is routed through WebExtRouter in the
 * resolved style, and any other url is sent to ACTION_VIEW. Results reach the page through the
 * callback, with fail code 2 for bad arguments and 3 when no app handles the url.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.heytap.webview.extension.activity.WebExtRouter
import com.heytap.webview.extension.jsapi.IJsApiCallback
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface
import com.heytap.webview.extension.jsapi.JsApiObject
import com.heytap.webview.extension.utils.FragmentUtil

/**
 * The "open" JS API: arguments "url" (required), "style" (the page style) and "title". A web
 * (http/https) url opens in the container, any other url goes to the app that handles it.
 */
class InnerOpenExecutor(
    private val fragment: IJsApiFragmentInterface,
    private val apiObject: JsApiObject,
    private val callback: IJsApiCallback
) {
    private var networkUriHandler: ((Uri, String?, Bundle) -> Unit)? = null

    /**
     * Replaces how a web url is opened; by default it starts the style's activity.
     */
    fun onNetworkUri(handler: (uri: Uri, style: String?, bundle: Bundle) -> Unit): InnerOpenExecutor {
        networkUriHandler = handler
        return this
    }

    fun execute() {
        val activity = fragment.activity
        val url = apiObject.getString("url")
        // A detached page, a missing or JSON-null url, or an empty one all fail with code 2.
        if (activity == null || TextUtils.isEmpty(url)) {
            callback.fail(2, "illegal argument!")
            return
        }
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        if (scheme == "http" || scheme == "https") {
            val style = apiObject.getString("style")
            val bundle = Bundle()
            // The title travels in the route extras under the key "DefaultStyle.title"; with no
            // title the key is left out.
            apiObject.getString("title")?.let { bundle.putString("DefaultStyle.title", it) }
            val handler = networkUriHandler
            if (handler != null) {
                handler(uri, style, bundle)
            } else {
                // An unknown or missing style falls back to the default page class.
                val clazz = FragmentUtil.findFragmentClass(style) ?: FragmentUtil.defaultFragmentClass()
                WebExtRouter().setUri(uri).addExt(bundle).setFragment(clazz).startUrl(activity)
            }
            callback.success()
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                callback.success()
            } catch (e: ActivityNotFoundException) {
                callback.fail(3, "no activity for $url")
            }
        }
    }
}
