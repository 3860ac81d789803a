/*
 * Each receive call returns the receiver for chaining, and a repeated call replaces the earlier
 * view. WebExtFragment uses the WebView as root when none is given and makes no state adapter
 * without a status layer.
 */
package com.heytap.webview.extension.fragment

import android.view.View
import android.view.ViewGroup

/**
 * Takes the views a page style builds: its root, its WebView and the layer the state views
 * (loading, error) go in.
 */
class ViewReceiver {
    var root: View? = null
        private set
    var webView: View? = null
        private set
    var statusLayer: ViewGroup? = null
        private set

    fun receiveRoot(root: View): ViewReceiver {
        this.root = root
        return this
    }

    fun receiveWebView(webView: View): ViewReceiver {
        this.webView = webView
        return this
    }

    fun receiveStatusLayer(statusLayer: ViewGroup): ViewReceiver {
        this.statusLayer = statusLayer
        return this
    }
}
