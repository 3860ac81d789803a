package com.heytap.nearx.uikit.internal.widget.progress

import android.content.Context

/**
 * The ring progress drawable of theme 5.
 */
class CircleProgressDrawableTheme5(context: Context, isIndeterminate: Boolean) :
    CircleProgressDrawable(context, isIndeterminate, 0x33FFFFFF.toInt(), 0xFF2AA876.toInt())
