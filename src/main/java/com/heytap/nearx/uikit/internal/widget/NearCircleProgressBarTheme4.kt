/*
 * Progress bar theme that creates a new CircleProgressDrawableTheme1 on each call, matching the
 * drawable NearCircleProgressBarTheme1 uses. The context and indeterminate flag are passed through
 * unchanged.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawable
import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawableTheme1
import com.heytap.nearx.uikit.internal.widget.progress.NearCircleProgressBarDelegate

class NearCircleProgressBarTheme4 : NearCircleProgressBarDelegate {

    override fun initProgressDrawable(context: Context, isIndeterminateEnable: Boolean): CircleProgressDrawable? {
        return CircleProgressDrawableTheme1(context, isIndeterminateEnable)
    }

}
