/*
 * Jump-style preference row on the themeless base, holding three optional status texts, a jump
 * mark drawable and a click style. The constructor reads these from XML through the same setters
 * callers use. Each setter calls notifyChanged only when the value really changes.
 * onBindViewHolder then pushes the stored values into the row, showing a view when it has content
 * and hiding it otherwise.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.preference.NearThemelessPreference
import com.heytap.nearx.uikit.utils.NearDrawableUtil

/**
 * Jump preference based on [NearThemelessPreference].
 */
open class NearJumpThemelessPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.nxJumpPreferenceStyle,
    defStyleRes: Int = 0
) : NearThemelessPreference(context, attrs, defStyleAttr) {
    private var jumpStatus1: CharSequence? = null
    private var jumpStatus2: CharSequence? = null
    private var jumpStatus3: CharSequence? = null
    private var jumpMark: Drawable? = null
    /**
     * 0 leaves the row's clickability untouched, 1 makes it non-clickable and 2 clickable; other
     * values act like 0.
     */
    private var clickStyle: Int = 0

    init {

        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.NXColorJumpPreference,
            defStyleAttr,
            0
        )
        setJumpMark(
            NearDrawableUtil.getDrawable(context, a, R.styleable.NXColorJumpPreference_nxJumpMark)
        )
        setJumpStatus1(a.getText(R.styleable.NXColorJumpPreference_nxJumpStatus1))
        setJumpStatus2(a.getText(R.styleable.NXColorJumpPreference_nxJumpStatus2))
        setJumpStatus3(a.getText(R.styleable.NXColorJumpPreference_nxJumpStatus3))
        clickStyle = a.getInt(R.styleable.NXColorJumpPreference_nxClickStyle, 0)
        a.recycle()
    }

    /**
     * Sets the first status text.
     *
     * @param jumpStatus1
     */
    fun setJumpStatus1(jumpStatus1: CharSequence?) {
        // Same change test in all three status setters: null replacing a value, or a non-null
        // value unequal to the current one, triggers a rebind; null over null does nothing.
        if (jumpStatus1 == null && this.jumpStatus1 != null || jumpStatus1 != null && jumpStatus1 != this.jumpStatus1) {
            this.jumpStatus1 = jumpStatus1
            notifyChanged()
        }
    }

    /**
     * Sets the second status text.
     *
     * @param jumpStatus2
     */
    fun setJumpStatus2(jumpStatus2: CharSequence?) {
        if (jumpStatus2 == null && this.jumpStatus2 != null || jumpStatus2 != null && jumpStatus2 != this.jumpStatus2) {
            this.jumpStatus2 = jumpStatus2
            notifyChanged()
        }
    }

    /**
     * Sets the third status text.
     *
     * @param jumpStatus3
     */
    fun setJumpStatus3(jumpStatus3: CharSequence?) {
        if (jumpStatus3 == null && this.jumpStatus3 != null || jumpStatus3 != null && jumpStatus3 != this.jumpStatus3) {
            this.jumpStatus3 = jumpStatus3
            notifyChanged()
        }
    }

    /**
     * Sets the jump mark drawable.
     *
     * @param mark
     */
    fun setJumpMark(mark: Drawable?) {
        // Compared by reference, so an equal but distinct drawable still counts as a change.
        if (jumpMark !== mark) {
            jumpMark = mark
            notifyChanged()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.findViewById(R.id.nx_color_preference_widget_jump)
        if (view != null) {
            val markDrawable = jumpMark

            if (markDrawable != null) {
                // The mark becomes the view's background rather than image content, and the view
                // is hidden when no mark is set.
                view.setBackgroundDrawable(markDrawable)
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
        // The click style applies to the nx_theme1_preference view inside the row, not to the
        // whole item view.
        holder.findViewById(R.id.nx_theme1_preference)?.let {
            when (clickStyle) {
                0 -> {
                }
                1 -> {
                    it.isClickable = false
                }
                2 -> {
                    it.isClickable = true
                }
            }
        }

        // Each status view is filled the same way: non-empty text shows it, null or empty text
        // hides it, so a recycled row keeps no stale status.
        var statusText: TextView? =
            holder.findViewById(R.id.color_statusText1) as? TextView
        if (statusText != null) {
            val status = jumpStatus1
            if (!TextUtils.isEmpty(status)) {
                statusText.text = status
                statusText.visibility = View.VISIBLE
            } else {
                statusText.visibility = View.GONE
            }
        }
        statusText =
            holder.findViewById(R.id.color_statusText2) as? TextView
        if (statusText != null) {
            val status = jumpStatus2
            if (!TextUtils.isEmpty(status)) {
                statusText.text = status
                statusText.visibility = View.VISIBLE
            } else {
                statusText.visibility = View.GONE
            }
        }
        statusText =
            holder.findViewById(R.id.color_statusText3) as? TextView
        if (statusText != null) {
            val status = jumpStatus3
            if (!TextUtils.isEmpty(status)) {
                statusText.text = status
                statusText.visibility = View.VISIBLE
            } else {
                statusText.visibility = View.GONE
            }
        }
    }

}
