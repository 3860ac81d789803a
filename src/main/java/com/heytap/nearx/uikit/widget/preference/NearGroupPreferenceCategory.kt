/*
 * A preference category whose header row has an optional clickable end text. The text is read once
 * from the nxEndText attribute at construction. Each bind resets the horizontal padding and shows
 * or hides the end view, depending on that text.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.heytap.nearx.uikit.R

class NearGroupPreferenceCategory @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                            defStyleAttr: Int = R.attr.NearGroupPreferenceCategoryStyle) : NearPreferenceCategory(context, attrs, defStyleAttr) {
    private var endText: String? = null

    interface OnPreferenceEndClickListener {
        fun onPreferenceEndClick(view: View)
    }

    private var endClickListener: OnPreferenceEndClickListener? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.NearGroupPreferenceCategory, defStyleAttr, 0).apply {
            endText = getString(R.styleable.NearGroupPreferenceCategory_nxEndText)
            recycle()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        // Start and end padding are replaced with a fixed dimension on each bind, while top and
        // bottom keep the values the layout set.
        itemView.setPaddingRelative(
                context.resources.getDimensionPixelSize(R.dimen.nx_category_preference_default_padding),
                itemView.paddingTop,
                context.resources.getDimensionPixelSize(R.dimen.nx_category_preference_default_padding),
                itemView.paddingBottom

        )
        val endTextView = holder.findViewById(R.id.end_text)
        if (endTextView is TextView) {
            // The listener is attached even when the text ends up hidden; if no endClickListener
            // is set, a click does nothing.
            endTextView.setOnClickListener {
                endClickListener?.onPreferenceEndClick(it)
            }
            // Null and empty text both hide the view.
            if (!TextUtils.isEmpty(endText)) {
                endTextView.visibility = View.VISIBLE
                endTextView.text = endText
            } else {
                endTextView.visibility = View.GONE
            }
        }
    }
}
