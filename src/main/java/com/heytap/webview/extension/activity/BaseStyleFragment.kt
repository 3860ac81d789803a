/*
 * Web page fragment that answers the open, close and title JS calls by pushing or popping
 * fragments on its hosting activity, or by starting a new activity. The host comes from the
 * context in onAttach, so isTop and the JS handlers work only after attachment. A title passed in
 * the arguments locks the toolbar against titles from the page.
 */
package com.heytap.webview.extension.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.heytap.nearx.uikit.widget.NearToolbar
import com.heytap.webview.extension.fragment.WebExtFragment
import com.heytap.webview.extension.jsapi.IJsApiCallback
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiObject
import com.heytap.webview.extension.jsapi.common.executor.InnerOpenExecutor
import com.heytap.webview.extension.utils.FragmentUtil

open class BaseStyleFragment : WebExtFragment() {
    private lateinit var fragmentHost: IFragmentHostInterface
    private var titleSetByUser = false
    protected var toolbar: NearToolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = arguments?.getString("DefaultStyle.title")?.trim()
        // A blank or whitespace-only title counts as unset, so titles from the page can then fill
        // the toolbar.
        titleSetByUser = !TextUtils.isEmpty(title)
    }

    protected fun getFragmentHost(): IFragmentHostInterface {
        return fragmentHost
    }

    protected fun isTop(): Boolean {
        return this === fragmentHost.top()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the hosting activity does not implement
        // IFragmentHostInterface.
        fragmentHost = context as IFragmentHostInterface
    }

    override fun onReceivedTitle(title: String?) {
        if (!titleSetByUser) {
            // Empty titles are ignored, so the toolbar keeps its previous text.
            if (!TextUtils.isEmpty(title)) {
                toolbar?.title = title
            }
        }
    }

    @JsApi(method = "open")
    fun open(apiObject: JsApiObject, callback: IJsApiCallback) {
        activity?.let { activity ->
            InnerOpenExecutor(this, apiObject, callback).onNetworkUri { uri, style, bundle ->
                val clazz = FragmentUtil.findFragmentClass(style) ?: FragmentUtil.defaultFragmentClass()
                val activityClass = FragmentUtil.getActivityClass(clazz)
                // The fragment is pushed in place only when the caller did not ask for main and
                // the fragment needs no particular activity or needs exactly this one; otherwise
                // the router starts a new activity.
                val useFragmentHost = !apiObject.getBoolean("main", false) && fit(activityClass, activity)
                if (useFragmentHost) {
                    val fragment = WebExtFragment.Builder().addBundle(bundle).setUri(uri).build(activity, clazz)
                    fragmentHost.push(fragment)
                } else {
                    val router = WebExtRouter().setUri(uri).addExt(bundle)
                        .setFragment(clazz, activityClass ?: WebExtActivity::class.java)
                    router.startUrl(activity)
                }
            }.execute()
        }

    }

    fun fit(activityClass: Class<out FragmentActivity>?, activity: FragmentActivity) = run {
        // For example, null passes, and so does this activity's exact class; a subclass or
        // superclass fails because the classes are compared for equality.
        activityClass == null || activityClass == activity.javaClass
    }

    @JsApi(method = "close")
    fun close(apiObject: JsApiObject, callback: IJsApiCallback) {
        // A type of "all", matched ignoring case, pops every fragment; any other or missing type
        // pops only this one, and success is reported after the pop.
        if ("all".equals(apiObject.getString("type"), true)) {
            fragmentHost.popAll()
        } else {
            fragmentHost.pop(this)
        }
        callback.success()
    }

    @JsApi(method = "title")
    fun title(apiObject: JsApiObject, callback: IJsApiCallback) {
        // Goes through the same guard, so a title given in the arguments also blocks title changes
        // from JS, yet success is still reported.
        onReceivedTitle(apiObject.getString("title"))
        callback.success()
    }

    protected fun setStatusBarModel(darkModel: Boolean) {
        FragmentUtil.setStatusBarModel(activity, darkModel)
    }

    protected fun showHomeAsUpIndicator(show: Boolean) {
        if (show) {
            val upDrawable = FragmentUtil.getAttrDrawable(activity, android.R.attr.homeAsUpIndicator)
            toolbar?.navigationIcon = upDrawable
        } else {
            toolbar?.navigationIcon = null
        }
    }
}
