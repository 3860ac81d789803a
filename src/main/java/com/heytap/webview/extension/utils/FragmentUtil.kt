/*
 * Helpers shared by the router and the page styles. They resolve style names and Style annotations
 * to fragment and activity classes, and do small window and theme lookups. The style lookups read
 * StyleRegister, so their results depend on what WebExtManager.init and the app have registered.
 */
package com.heytap.webview.extension.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.heytap.webview.extension.activity.DefaultStyleFragment
import com.heytap.webview.extension.activity.Style
import com.heytap.webview.extension.activity.StyleRegister
import com.heytap.webview.extension.fragment.WebExtFragment

object FragmentUtil {

    /**
     * The fragment registered for the style, or null for a missing or unknown style.
     */
    @JvmStatic
    fun findFragmentClass(style: String?): Class<out WebExtFragment>? {
        // Null or empty names never reach StyleRegister.
        if (style.isNullOrEmpty()) {
            return null
        }
        return StyleRegister.getFragment(style)
    }

    @JvmStatic
    fun defaultFragmentClass(): Class<out WebExtFragment> {
        // DefaultStyleFragment is returned even before "default" is registered, so this never
        // gives null.
        return StyleRegister.getFragment("default") ?: DefaultStyleFragment::class.java
    }

    /**
     * The activity the fragment's [Style] names, or null when it names none.
     */
    @JvmStatic
    fun getActivityClass(fragmentClass: Class<out WebExtFragment>): Class<out FragmentActivity>? {
        val activity = fragmentClass.getAnnotation(Style::class.java)?.activity?.java ?: return null
        // FragmentActivity is the annotation's default, so it maps to null and WebExtRouter falls
        // back to WebExtActivity.
        return if (activity == FragmentActivity::class.java) null else activity
    }

    /**
     * Dark status-bar icons (for a light page) when darkModel is true, light icons otherwise.
     */
    @JvmStatic
    fun setStatusBarModel(activity: Activity?, darkModel: Boolean) {
        val window = activity?.window ?: return
        // The light-status-bar flag exists from API 23; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            var flags = decorView.systemUiVisibility
            // Only this one flag changes: setting or clearing it leaves every other system UI flag
            // as it was.
            flags = if (darkModel) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            decorView.systemUiVisibility = flags
        }
    }

    /**
     * The drawable a theme attribute points to, or null.
     */
    @JvmStatic
    fun getAttrDrawable(context: Context?, attr: Int): Drawable? {
        if (context == null) {
            return null
        }
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return array.getDrawable(0)
        } finally {
            // Recycling in finally releases the TypedArray even when getDrawable throws.
            array.recycle()
        }
    }
}
