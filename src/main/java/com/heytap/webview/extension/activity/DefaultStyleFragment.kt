/*
 * Provides the "default" page style, a toolbar above the web view. onCreateView inflates the
 * layout and passes the root, the WebView and the status layer to the ViewReceiver. initView then
 * sets the toolbar title from the "DefaultStyle.title" argument and makes its navigation button
 * ask the fragment host to pop this fragment.
 */
package com.heytap.webview.extension.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.heytap.nearx.uikit.widget.NearToolbar
import com.heytap.webview.extension.R
import com.heytap.webview.extension.fragment.ViewReceiver

@Style(name = "default")
class DefaultStyleFragment : BaseStyleFragment() {

    override fun onCreateView(
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        receiver: ViewReceiver
    ) {
        val root =
            LayoutInflater.from(activity).inflate(R.layout.fragment_default_style_layout, null)
        val webViewContainer: WebView = root.findViewById(R.id.webext_webview)!!
        val statusLayer: ViewGroup = root.findViewById(R.id.default_status_Layer)!!

        // receive view into WebExtFragment
        receiver.receiveRoot(root)
            .receiveWebView(webViewContainer)
            .receiveStatusLayer(statusLayer)

        initView(root)
        setStatusBarModel(true)
    }

    /**
     * The up indicator is shown again after every configuration change, as well as once in
     * initView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        showHomeAsUpIndicator(true)
    }

    private fun initView(root: View?) {
        val toolbar: NearToolbar = root!!.findViewById(R.id.default_style_toolbar)!!
        toolbar.setNavigationOnClickListener {
            getFragmentHost().pop(this)
        }
        // A missing argument bundle or key leaves the title null.
        toolbar.title = arguments?.getString("DefaultStyle.title")
        setToolbar(toolbar)
        showHomeAsUpIndicator(true)
    }

}
