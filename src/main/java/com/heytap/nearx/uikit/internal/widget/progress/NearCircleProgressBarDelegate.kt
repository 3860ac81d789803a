/*
 * One theme's choice of ring drawable for a circle progress bar; it may return null.
 */
package com.heytap.nearx.uikit.internal.widget.progress

import android.content.Context

/**
 * Chooses the progress drawable of a circle progress bar for one theme.
 */
interface NearCircleProgressBarDelegate {
    fun initProgressDrawable(context: Context, isIndeterminateEnable: Boolean): CircleProgressDrawable?
}
