/*
 * Progress bar theme that builds a new CircleProgressDrawableTheme1 on each call, passing the
 * context and indeterminate flag straight through. It never returns null, although the return type
 * allows it.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawable
import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawableTheme1
import com.heytap.nearx.uikit.internal.widget.progress.NearCircleProgressBarDelegate

class NearCircleProgressBarTheme1 : NearCircleProgressBarDelegate {

    override fun initProgressDrawable(context: Context, isIndeterminateEnable: Boolean): CircleProgressDrawable? {
        return CircleProgressDrawableTheme1(context, isIndeterminateEnable)
    }

}
