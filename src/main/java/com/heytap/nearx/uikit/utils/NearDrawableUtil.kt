/*
 * Loads drawables through AppCompatResources, which also handles vector drawables on older APIs,
 * and tints them through DrawableCompat. The getCompatDrawable, getDrawableCompat and
 * getTypedArrayDrawable variants only forward to the two getDrawable overloads.
 */
package com.heytap.nearx.uikit.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Loading and tinting of drawables for the UI kit widgets.
 */
object NearDrawableUtil {

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? =
        if (resId == 0) null else AppCompatResources.getDrawable(context, resId)

    @JvmStatic
    fun getDrawable(context: Context, typedArray: TypedArray, index: Int): Drawable? {
        val resId = typedArray.getResourceId(index, 0)
        // A value that is a reference goes through AppCompatResources. An inline value such as a
        // colour literal has no id, so it falls back to the typed array, which gives a
        // ColorDrawable for it.
        return if (resId != 0) getDrawable(context, resId) else typedArray.getDrawable(index)
    }

    @JvmStatic
    fun getCompatDrawable(context: Context, resId: Int): Drawable? = getDrawable(context, resId)

    @JvmStatic
    fun getCompatDrawable(context: Context, typedArray: TypedArray, index: Int): Drawable? =
        getDrawable(context, typedArray, index)

    @JvmStatic
    fun getDrawableCompat(context: Context, resId: Int): Drawable? = getDrawable(context, resId)

    @JvmStatic
    fun getTypedArrayDrawable(context: Context, typedArray: TypedArray, index: Int): Drawable? =
        getDrawable(context, typedArray, index)

    /** Tints [drawable] with [color] and returns the tinted (wrapped) drawable. */
    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color: Int): Drawable? {
        if (drawable == null) return null
        // mutate keeps the tint from spreading to other drawables that share this one's state.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable?, colors: ColorStateList?): Drawable? {
        if (drawable == null) return null
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        // A null list removes the tint.
        DrawableCompat.setTintList(wrapped, colors)
        return wrapped
    }
}
