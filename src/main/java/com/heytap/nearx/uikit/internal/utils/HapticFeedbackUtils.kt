/*
 * Runs a view's haptic feedback of the given type, returning false when the view is null.
 */
package com.heytap.nearx.uikit.internal.utils

import android.view.View

/**
 *  触感反馈帮助类
 */
object HapticFeedbackUtils {

    @JvmStatic
    fun performHaptic(view: View?, type: Int, indexCustom: Int): Boolean {
        return view?.performHapticFeedback(type) ?: false
    }
}
