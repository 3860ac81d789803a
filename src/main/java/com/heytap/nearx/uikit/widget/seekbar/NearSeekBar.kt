package com.heytap.nearx.uikit.widget.seekbar

import android.content.Context
import android.util.AttributeSet

/**
 * The UI kit's seek bar.
 */
open class NearSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : NearAppCompatSeekBar(context, attrs, defStyleAttr)
