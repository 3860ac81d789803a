/*
 * The fragment lifecycle drives the page. The final onCreateView asks the style's three-argument
 * onCreateView for views and wires up the WebView and the optional state adapter. onViewCreated
 * then either restores the WebView history or loads the uri from the arguments. Page clients
 * forward load events to the adapter and to WebExtManager.errorHandler. JS calls arrive on the
 * bridge, run through the lazily made JsApiManager and are answered by JsCallback. Executors that
 * need an activity result or permissions park observers here, keyed by request code, until the
 * matching fragment callback.
 */
package com.heytap.webview.extension.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.heytap.webview.extension.WebExtManager
import com.heytap.webview.extension.jsapi.IJsApiCallback
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface
import com.heytap.webview.extension.jsapi.IWaitForPermissionObserver
import com.heytap.webview.extension.jsapi.IWaitForResultObserver
import com.heytap.webview.extension.jsapi.JsApiManager
import com.heytap.webview.extension.utils.ThreadUtil
import org.json.JSONObject

/**
 * One web page: a style builds its views in [onCreateView] (root, WebView, status layer) and this
 * class loads the uri from its arguments, reports the load state, and serves the page's JS API
 * calls through the "HeytapJsApi" bridge:
 * `HeytapJsApi.execute(method, argsJson, callbackId)`; the result comes back as
 * `window.HeytapJsApiCallback(callbackId, {"code":..,"msg":..,"data":..})`, code 0 on success.
 */
open class WebExtFragment : Fragment(), IJsApiFragmentInterface {
    /**
     * Set only when the style's web view really is a WebView, and cleared in onDestroyView, so
     * every use checks for null.
     */
    private var webView: WebView? = null
    private var stateViewAdapter: IStateViewAdapter? = null
    private var toolbarView: Toolbar? = null
    /**
     * Made on the first JS call, not when the fragment is created.
     */
    private val jsApiManager by lazy { JsApiManager(this) }
    /**
     * Observers wait here by request code until onActivityResult or onRequestPermissionsResult
     * removes and calls them.
     */
    private val resultObservers = SparseArray<IWaitForResultObserver>()
    private val permissionObservers = SparseArray<IWaitForPermissionObserver>()
    private var nextPermissionCode = 1

    /**
     * Final so styles customise the three-argument overload instead, which keeps the WebView setup
     * and adapter wiring in one place.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val receiver = ViewReceiver()
        onCreateView(container, savedInstanceState, receiver)
        // Any other view type leaves webView null, so the page gets no settings, bridge, loading
        // or history back.
        val web = receiver.webView as? WebView
        webView = web
        web?.let { initWebView(it) }
        receiver.statusLayer?.let { layer ->
            stateViewAdapter = onCreateStateViewAdapter()
            stateViewAdapter?.onCreate(layer, arguments)
        }
        // With neither a root nor a WebView the fragment has no view, and Fragment then skips
        // onViewCreated.
        return receiver.root ?: web
    }

    /**
     * Builds the page's views and hands them to the receiver. By default the page is a bare WebView.
     */
    protected open fun onCreateView(container: ViewGroup?, savedInstanceState: Bundle?, receiver: ViewReceiver) {
        val web = WebView(requireContext())
        receiver.receiveRoot(web).receiveWebView(web)
    }

    /**
     * The adapter that shows loading and error states in the status layer; none by default.
     */
    protected open fun onCreateStateViewAdapter(): IStateViewAdapter? = null

    protected open fun createWebChromeClient(): android.webkit.WebChromeClient = WebChromeClient(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val web = webView ?: return
        // restoreState returns null when the bundle holds no saved WebView history, so a recreated
        // page without history loads the uri again instead of staying blank.
        if (savedInstanceState == null || web.restoreState(savedInstanceState) == null) {
            val uri: Uri? = arguments?.getParcelable("\$webext_fragment_uri")
            // A null uri, or the Uri.EMPTY that WebExtRouter stores for null, loads nothing.
            if (uri != null && uri != Uri.EMPTY) {
                web.loadUrl(uri.toString())
            }
        }
    }

    private fun initWebView(web: WebView) {
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = PageClient()
        web.webChromeClient = createWebChromeClient()
        // Pages reach JsBridge.execute through this name, and only methods marked
        // JavascriptInterface are visible to them.
        web.addJavascriptInterface(JsBridge(), "HeytapJsApi")
    }

    /**
     * Null before onCreateView, after onDestroyView, or when the view is not of the requested
     * type.
     */
    fun <T : View> getWebView(clazz: Class<T>): T? {
        val web = webView ?: return null
        return if (clazz.isInstance(web)) clazz.cast(web) else null
    }

    /**
     * Steps back in the page history; false when there is none.
     */
    open fun goBack(): Boolean {
        val web = webView ?: return false
        if (web.canGoBack()) {
            web.goBack()
            return true
        }
        return false
    }

    open fun onReceivedTitle(title: String?) {
    }

    open fun onReceivedIcon(icon: Bitmap?) {
    }

    open fun onProgressChanged(newProgress: Int) {
        stateViewAdapter?.onProgressChanged(newProgress)
    }

    /**
     * Keeps the style's toolbar.
     */
    open fun setToolbar(toolbar: Toolbar) {
        toolbarView = toolbar
    }

    fun addLifecycleObserver(observer: LifecycleObserver) {
        lifecycle.addObserver(observer)
    }

    fun removeLifecycleObserver(observer: LifecycleObserver) {
        lifecycle.removeObserver(observer)
    }

    /**
     * The observer is stored before starting so the result always finds it, and reusing a request
     * code replaces the earlier observer. When no activity matches, the observer is dropped and
     * called at once with RESULT_CANCELED and null data.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, observer: IWaitForResultObserver) {
        resultObservers.put(requestCode, observer)
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            resultObservers.remove(requestCode)
            observer.onResult(android.app.Activity.RESULT_CANCELED, null)
        }
    }

    override fun requestPermissions(permissions: Array<String>, observer: IWaitForPermissionObserver) {
        // Codes stay within 0 to 255: the 256th request gets 256 and 0xff, which is 0, and the
        // next request gets 1 again.
        val code = nextPermissionCode++ and 0xff
        permissionObservers.put(code, observer)
        requestPermissions(permissions, code)
    }

    /**
     * Observers are removed before they run, so each hears one result; codes this fragment did not
     * register go to the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val observer = resultObservers.get(requestCode)
        if (observer != null) {
            resultObservers.remove(requestCode)
            observer.onResult(resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val observer = permissionObservers.get(requestCode)
        if (observer != null) {
            permissionObservers.remove(requestCode)
            observer.onResult(permissions, grantResults)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        stateViewAdapter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
        stateViewAdapter?.onPause()
    }

    /**
     * The WebView writes its history into the same bundle that onViewCreated later passes to
     * restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
        stateViewAdapter?.onSaveInstanceState(outState)
    }

    /**
     * The adapter goes first, then the WebView is detached from its parent before destroy; nulling
     * webView makes late JS callbacks do nothing.
     */
    override fun onDestroyView() {
        stateViewAdapter?.onDestroy()
        stateViewAdapter = null
        webView?.let { web ->
            (web.parent as? ViewGroup)?.removeView(web)
            web.destroy()
        }
        webView = null
        super.onDestroyView()
    }

    private inner class PageClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            stateViewAdapter?.onPageStarted()
        }

        override fun onPageFinished(view: WebView, url: String?) {
            stateViewAdapter?.onPageFinished()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failures of images, scripts and other subresources are ignored; only the page itself
            // reaches the adapter and the error handlers.
            if (request.isForMainFrame) {
                stateViewAdapter?.onReceivedError(error.errorCode, error.description)
                WebExtManager.errorHandler.onReceivedError(this@WebExtFragment, error.errorCode, error.description.toString())
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // The load always stops on an SSL error; error handlers are only told and cannot let
            // it proceed.
            handler.cancel()
            WebExtManager.errorHandler.onReceivedSslError(this@WebExtFragment, error)
        }

        /**
         * Web links load in place; other schemes go to the app that handles them.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            val scheme = uri.scheme?.lowercase()
            if (scheme == "http" || scheme == "https") {
                return false
            }
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                // No app for this link; it is dropped.
            }
            // True in every non-web case, even when no app took the link, so the WebView never
            // tries to load it itself.
            return true
        }
    }

    inner class JsBridge {
        @JavascriptInterface
        fun execute(method: String?, args: String?, callbackId: String?) {
            jsApiManager.execute(method, args, JsCallback(callbackId))
        }
    }

    private inner class JsCallback(private val callbackId: String?) : IJsApiCallback {
        override fun success() = deliver(0, "success", null)

        override fun success(result: JSONObject?) = deliver(0, "success", result)

        override fun fail(code: Int, message: String?) = deliver(code, message, null)

        /**
         * Each call answers one id: for example, fail(2, "illegal argument!") for id 7 passes
         * ("7", {"code":2,"msg":"illegal argument!"}) to the page function.
         */
        private fun deliver(code: Int, message: String?, data: JSONObject?) {
            if (callbackId == null) {
                return
            }
            // A null message is sent as an empty msg, and data is left out rather than sent as
            // null.
            val result = JSONObject().put("code", code).put("msg", message ?: "")
            if (data != null) {
                result.put("data", data)
            }
            // The && check skips the call when the page defines no callback function, and quote
            // turns the id into an escaped JS string.
            val script = "javascript:window.HeytapJsApiCallback&&window.HeytapJsApiCallback(" +
                JSONObject.quote(callbackId) + "," + result + ")"
            // The null check runs when the task runs, so a page destroyed in between gets nothing.
            ThreadUtil.execute(true) {
                webView?.evaluateJavascript(script, null)
            }
        }
    }

    /**
     * Makes a page fragment of a style class, with the uri and extras in its arguments.
     */
    class Builder {
        private val bundle = Bundle()

        fun addBundle(extras: Bundle?): Builder {
            if (extras != null) {
                bundle.putAll(extras)
            }
            return this
        }

        fun setUri(uri: Uri?): Builder {
            bundle.putParcelable("\$webext_fragment_uri", uri)
            return this
        }

        fun build(context: Context, clazz: Class<out WebExtFragment>): WebExtFragment {
            // Class.newInstance needs a public no-argument constructor and throws otherwise.
            val fragment = clazz.newInstance()
            // Each fragment gets its own copy, so reusing the builder does not share arguments
            // between fragments.
            fragment.arguments = Bundle(bundle)
            return fragment
        }
    }
}
