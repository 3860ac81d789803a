/*
 * Builds the popup list window's content view for theme 5. It inflates the "theme" layout as a
 * FrameLayout, raises it with elevation, and gives it the popup background tinted with the toolbar
 * popup color. The tinted drawable's padding is written into the Rect the caller passes in.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.NearDrawableUtil

/**
 * The theme 5 implementation of [NearPopupListWindowDelegate]
 */
class NearPopupListWindowTheme5 : NearPopupListWindowDelegate() {
    override fun createContentView(context: Context, backgroundPaddingRect: Rect): ViewGroup {
        val contentView =
            LayoutInflater.from(context)
                .inflate(R.layout.nx_popup_list_window_layout_theme, null) as FrameLayout
        // Elevation exists only from API 21. The value 10f is in pixels, not dp, so the shadow
        // looks smaller on denser screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.elevation = 10f
        }
        var contentBgDrawable: Drawable? =
            NearDrawableUtil.getDrawable(context, R.drawable.nx_popup_bg)
        contentBgDrawable?.let {
            // getColor(id, theme) exists only from API 23, so older versions use the
            // single-argument overload. Both branches resolve the same color resource.
            when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                true -> {
                    contentBgDrawable = NearDrawableUtil.tintDrawable(
                        it,
                        contentView.resources.getColor(R.color.NXtoolbar_popupwindowbrckground, null)
                    )
                }
                false -> {
                    contentBgDrawable = NearDrawableUtil.tintDrawable(
                        it,
                        contentView.resources.getColor(R.color.NXtoolbar_popupwindowbrckground)
                    )
                }
            }
        }
        // The padding is read from the tinted drawable, not the original. If no drawable was
        // found, the Rect keeps the caller's values and the background is cleared.
        contentBgDrawable?.getPadding(backgroundPaddingRect)
        contentView.background = contentBgDrawable
        return contentView
    }
}
