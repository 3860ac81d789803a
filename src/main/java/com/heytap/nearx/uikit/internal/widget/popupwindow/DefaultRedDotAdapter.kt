/*
 * Extends the plain popup adapter by drawing a red dot after the title. Only bindTitle changes,
 * and it runs after the base has set the text, enabled state and colour.
 */
package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.content.Context
import android.graphics.RectF
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.widget.NearRedDotDrawable

/**
 * A popup list adapter that puts a red dot after the title of each item that has one.
 */
open class DefaultRedDotAdapter(private val context: Context, itemList: List<PopupListItem>) :
    DefaultAdapter(context, itemList) {

    override fun bindTitle(textView: TextView, item: PopupListItem, itemEnable: Boolean) {
        super.bindTitle(textView, item, itemEnable)
        // A negative amount keeps the base title with no dot.
        if (item.redDotAmount < 0) return
        val diameter = context.resources.getDimensionPixelSize(R.dimen.nx_dot_diameter_small)
        val margin = context.resources.getDimensionPixelSize(R.dimen.nx_switch_preference_dot_margin_start)
        // A space is appended for the dot to replace: for "Mail" the text is "Mail " and the span
        // covers index 4 to 5. A null title gives just the space.
        val title = "${item.getTitle() ?: ""} "
        val span = SpannableString(title)
        val dot = NearRedDotDrawable(1, item.redDotAmount, context,
            RectF(margin.toFloat(), 0f, (margin + diameter).toFloat(), diameter.toFloat()))
        // The width leaves margin pixels between the title and the dot, and the height centres it
        // on the text line.
        dot.setBounds(0, 0, margin + diameter, diameter / 2 + textView.lineHeight / 2)
        span.setSpan(ImageSpan(dot), title.length - 1, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = span
    }
}
