/*
 * Dark-mode helpers for the widgets.
 */
package com.heytap.nearx.uikit.utils

import android.os.Build
import android.view.View

/**
 * Dark-mode switches for the UI kit widgets.
 */
object NearDarkModeUtil {

    /** Lets the system force-dark pass recolour [view] or not (API 29 and later). */
    @JvmStatic
    fun setForceDarkAllow(view: View, allow: Boolean) {
        // The flag exists only from API 29, so on earlier versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.isForceDarkAllowed = allow
        }
    }
}
