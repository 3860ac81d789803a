package com.heytap.nearx.uikit.internal.widget.progress

import android.content.Context

/**
 * The ring progress drawable of theme 2.
 */
class CircleProgressDrawableTheme2(context: Context, isIndeterminate: Boolean) :
    CircleProgressDrawable(context, isIndeterminate, 0x14000000.toInt(), 0xFF3478F6.toInt())
