/*
 * Builds the popup list window's content view: it inflates the list window layout as a
 * FrameLayout, sets the list window drawable as its background, and copies that drawable's padding
 * into the caller's Rect.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.NearDrawableUtil

/**
 * The theme 3 implementation of [NearPopupListWindowDelegate]
 */
class NearPopupListWindowTheme3 : NearPopupListWindowDelegate() {
    override fun createContentView(context: Context, backgroundPaddingRect: Rect): ViewGroup {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.nx_popup_list_window_layout, null) as FrameLayout
        val contentBgDrawable =
            NearDrawableUtil.getDrawable(context, R.drawable.nx_popup_list_window_bg)
        // backgroundPaddingRect is an out parameter; if no drawable is found, the Rect keeps the
        // caller's values and the view gets no background.
        contentBgDrawable?.getPadding(backgroundPaddingRect)
        contentView.background = contentBgDrawable
        return contentView
    }
}
