/*
 * Reads single attributes of the context's theme.
 */
package com.heytap.nearx.uikit.utils

import android.content.Context
import android.util.TypedValue

/**
 * Reads values of the current theme.
 */
object NearThemeUtil {

    /** The color the theme gives [attr], or 0 when the theme does not set it. */
    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int {
        val a = context.theme.obtainStyledAttributes(intArrayOf(attr))
        // A theme colour of 0 (transparent black) cannot be told apart from an unset one.
        val color = a.getColor(0, 0)
        a.recycle()
        return color
    }

    @JvmStatic
    fun resolveAttribute(context: Context, attr: Int): TypedValue? {
        val value = TypedValue()
        // References are followed to the final value; null means the theme does not define the
        // attribute.
        return if (context.theme.resolveAttribute(attr, value, true)) value else null
    }
}
