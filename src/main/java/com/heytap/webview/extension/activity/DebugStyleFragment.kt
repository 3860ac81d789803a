/*
 * Provides the "debug" page style, which shows a URL field and a confirm button above the web
 * view. onCreateView inflates the layout and hands the root, the WebView and the status layer to
 * the ViewReceiver. It then wires the button, so tapping it loads the typed address into the web
 * view that getWebView returns.
 */
package com.heytap.webview.extension.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import com.heytap.nearx.uikit.widget.NearButton
import com.heytap.webview.extension.R
import com.heytap.webview.extension.fragment.ViewReceiver

@Style(name = "debug")
class DebugStyleFragment : BaseStyleFragment() {

    /**
     * These are set in onCreateView and read only by the click listener from init, so init must
     * run after they are looked up.
     */
    private var editText: EditText? = null
    private var confirmBtn: NearButton? = null

    override fun onCreateView(
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        receiver: ViewReceiver
    ) {
        val root = LayoutInflater.from(activity)
            .inflate(R.layout.fragment_debug_style_layout, null)
        val webViewContainer: WebView = root.findViewById(R.id.webext_webview)!!
        val statusLayer: ViewGroup = root.findViewById(R.id.debug_status_Layer)!!
        editText = root.findViewById(R.id.debug_style_url_input)
        confirmBtn = root.findViewById(R.id.debug_style_confirm)

        // receive view into WebExtFragment
        receiver.receiveRoot(root)
            .receiveWebView(webViewContainer)
            .receiveStatusLayer(statusLayer)

        setStatusBarModel(true)
        init()
    }

    private fun init() {
        confirmBtn?.setOnClickListener {
            val url = editText?.text.toString()
            // An empty field leaves the current page as it is.
            if (TextUtils.isEmpty(url)) {
                return@setOnClickListener
            }

            this.getWebView(WebView::class.java)?.loadUrl(url)
        }
    }
}
