/*
 * Progress bar theme that builds a fresh CircleProgressDrawableTheme2 on every call from the given
 * context and indeterminate flag. The result is never null, even though the declared type is
 * nullable.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawable
import com.heytap.nearx.uikit.internal.widget.progress.CircleProgressDrawableTheme2
import com.heytap.nearx.uikit.internal.widget.progress.NearCircleProgressBarDelegate

class NearCircleProgressBarTheme2 : NearCircleProgressBarDelegate {

    override fun initProgressDrawable(context: Context, isIndeterminateEnable: Boolean): CircleProgressDrawable? {
        return CircleProgressDrawableTheme2(context, isIndeterminateEnable)
    }

}
