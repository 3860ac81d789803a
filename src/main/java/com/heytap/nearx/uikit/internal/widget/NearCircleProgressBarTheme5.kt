/*
 * Progress bar theme that returns a freshly built CircleProgressDrawableTheme5 for each call,
 * passing the context and indeterminate flag through. The drawable is never null, although the
 * declared type allows null.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawable
import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawableTheme5
import com.heytap.nearx.uikit.internal.widget.progress.NearCircleProgressBarDelegate

class NearCircleProgressBarTheme5 : NearCircleProgressBarDelegate {

    override fun initProgressDrawable(context: Context, isIndeterminateEnable: Boolean): CircleProgressDrawable? {
        return CircleProgressDrawableTheme5(context, isIndeterminateEnable)
    }

}
