package com.heytap.nearx.uikit.internal.widget.progress

import android.content.Context

/**
 * The ring progress drawable of theme 1.
 */
class CircleProgressDrawableTheme1(context: Context, isIndeterminate: Boolean) :
    CircleProgressDrawable(context, isIndeterminate, 0x1A000000.toInt(), 0xFF2AA876.toInt())
