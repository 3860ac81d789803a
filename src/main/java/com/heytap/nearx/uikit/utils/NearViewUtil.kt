/*
 * Layout direction checks. isRtl is the same as isLayoutRtl, which reads the view's resolved
 * direction.
 */
package com.heytap.nearx.uikit.utils

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Layout helpers for the UI kit widgets.
 */
object NearViewUtil {

    @JvmStatic
    fun isLayoutRtl(view: View): Boolean =
        ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun isRtl(view: View): Boolean = isLayoutRtl(view)
}
