/*
 * Keeps a stack of WebExtFragment pages in the activity's webext_activity_decor container. On
 * first creation, onInitInstanceState builds the root page from intent extras and adds it under
 * "@webext_root_tag" without a back-stack entry. push adds later pages under a back-stack entry
 * named after their tag. top uses the last entry's name to find the visible page, and
 * onBackPressed forwards to that page. pop finishes the activity for the root page and pops one
 * entry otherwise.
 */
package com.heytap.webview.extension.activity

import android.os.Bundle
import android.net.Uri
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import com.heytap.webview.extension.R
import com.heytap.webview.extension.fragment.WebExtFragment

internal class StyleFragmentManager(private val activity: FragmentActivity) {

    private val fragmentManager = activity.supportFragmentManager

    fun pop(fragment: WebExtFragment) {
        if (fragment.tag == "@webext_root_tag") {
            activity.finish()
        } else {
            fragmentManager.popBackStack()
        }
    }

    fun push(fragment: WebExtFragment) {
        val tag = generateTag()
        fragmentManager.beginTransaction()
            .add(R.id.webext_activity_decor, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    fun top(): WebExtFragment? {
        val backStackCount = fragmentManager.backStackEntryCount
        // With no entries only the root page remains, so it is looked up by its fixed tag.
        return if (backStackCount <= 0) {
            // 返回根root fragment
            fragmentManager.findFragmentByTag("@webext_root_tag") as WebExtFragment?
        } else {
            val entry = fragmentManager.getBackStackEntryAt(backStackCount - 1)
            entry?.name?.let { fragmentManager.findFragmentByTag(it) as WebExtFragment? }
        }
    }

    fun onBackPressed(): Boolean {
        return top()?.goBack() ?: false
    }

    @Suppress("UNCHECKED_CAST")
    fun onInitInstanceState(savedInstanceState: Bundle?) {
        val decorView = activity.intent.getSerializableExtra("\$webext_fragment") as? Class<out WebExtFragment>
        // A non-null state means the fragment manager restores the root itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null && decorView != null) {
            val uri = activity.intent.getParcelableExtra<Uri>("\$webext_uri")
            val fragment = WebExtFragment.Builder()
                .setUri(uri)
                .addBundle(activity.intent.getBundleExtra("\$webext_ext_bundle"))
                .build(activity, decorView)
            fragmentManager.beginTransaction()
                .add(R.id.webext_activity_decor, fragment, "@webext_root_tag")
                .commit()
        }
    }

    private fun generateTag(): String {
        return SystemClock.uptimeMillis().toString()
    }
}
