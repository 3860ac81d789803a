/*
 * Builder for one navigation: the setters only record values, and startUrl resolves defaults,
 * freezes them into a RouterData and passes it to WebExtManager.routerInterceptor. An Intent is
 * built only when no interceptor takes the route. It carries the fragment class, uri and extras
 * under the keys AbstractWebExtActivity.onNewIntent reads back.
 */
package com.heytap.webview.extension.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.heytap.webview.extension.WebExtManager
import com.heytap.webview.extension.fragment.WebExtFragment
import com.heytap.webview.extension.utils.FragmentUtil

/**
 * Opens a uri in a page style: builds the route, lets the interceptors see it, then starts the
 * style's activity with the extras StyleFragmentManager reads.
 */
class WebExtRouter {
    /**
     * Null is stored as Uri.EMPTY, which WebExtFragment treats as nothing to load.
     */
    private var uri: Uri = Uri.EMPTY
    private var fragment: Class<out WebExtFragment>? = null
    private var activity: Class<out FragmentActivity>? = null
    /**
     * putAll and putString overwrite earlier values with the same key, so the last call wins.
     */
    private val extBundle = Bundle()
    private var flag = 0

    fun setUri(uri: Uri?): WebExtRouter {
        this.uri = uri ?: Uri.EMPTY
        return this
    }

    /**
     * Without an activity, the one the fragment's [Style] names is used, else WebExtActivity.
     */
    @JvmOverloads
    fun setFragment(fragment: Class<out WebExtFragment>, activity: Class<out FragmentActivity>? = null): WebExtRouter {
        this.fragment = fragment
        this.activity = activity
        return this
    }

    fun addExt(bundle: Bundle?): WebExtRouter {
        if (bundle != null) {
            extBundle.putAll(bundle)
        }
        return this
    }

    fun addString(key: String, value: String?): WebExtRouter {
        extBundle.putString(key, value)
        return this
    }

    fun addFlag(flag: Int): WebExtRouter {
        // Flags accumulate by OR: adding 0x10000000 and then 0x04000000 gives 0x14000000.
        this.flag = this.flag or flag
        return this
    }

    /**
     * True when the route was handled by an interceptor or its activity started.
     */
    fun startUrl(context: Context): Boolean {
        val fragmentClass = fragment ?: FragmentUtil.defaultFragmentClass()
        val activityClass = activity ?: FragmentUtil.getActivityClass(fragmentClass) ?: WebExtActivity::class.java
        // The route gets its own copy of the extras, so changes to the route's bundle leave this
        // router's bundle as it was.
        val data = RouterData(uri, fragmentClass, activityClass, Bundle(extBundle), flag)
        if (WebExtManager.routerInterceptor.intercept(context, data)) {
            return true
        }
        val intent = Intent(context, data.activity)
        intent.putExtra("\$webext_fragment", data.fragment)
        intent.putExtra("\$webext_uri", data.uri)
        intent.putExtra("\$webext_ext_bundle", data.extBundle)
        if (data.flag != 0) {
            intent.addFlags(data.flag)
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Only ActivityNotFoundException turns into false; any other exception from startActivity
        // propagates.
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
