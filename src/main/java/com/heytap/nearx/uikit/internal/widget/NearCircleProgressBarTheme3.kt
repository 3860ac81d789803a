/*
 * Progress bar theme that reuses the CircleProgressDrawableTheme1 drawable, the same one
 * NearCircleProgressBarTheme1 builds. A new instance is made on each call from the context and
 * indeterminate flag.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawable
import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawableTheme1
import com.heytap.nearx.uikit.internal.widget.progress.NearCircleProgressBarDelegate

class NearCircleProgressBarTheme3 : NearCircleProgressBarDelegate {

    override fun initProgressDrawable(context: Context, isIndeterminateEnable: Boolean): CircleProgressDrawable? {
        return CircleProgressDrawableTheme1(context, isIndeterminateEnable)
    }

}
