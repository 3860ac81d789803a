/*
 * Edit text whose clear icon sits in the end compound slot. A text watcher and a focus listener
 * both call updateDeleteIcon, and onTouchEvent clears the text when a touch ends on the icon.
 * Clearing fires the watcher again, which removes the icon because the text is now empty.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * The UI kit's edit text. When fast-deletable, a clear icon shows at the end while the field
 * has focus and text, and tapping it empties the field.
 */
open class NearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** 0: no box background; other modes keep the style's background. */
    var boxBackgroundMode = 1
        private set

    var isFastDeletable = false
        set(value) {
            // Refreshes the icon at once, so switching the flag shows or hides it without waiting
            // for typing or a focus change.
            field = value
            updateDeleteIcon()
        }

    private val deleteIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateDeleteIcon()
        })
        // A later setOnFocusChangeListener call replaces this listener, and focus changes then no
        // longer refresh the icon.
        setOnFocusChangeListener { _, _ -> updateDeleteIcon() }
    }

    fun setBoxBackgroundMode(mode: Int) {
        boxBackgroundMode = mode
        // Only mode 0 changes the view; other modes only store the value.
        if (mode == 0) {
            background = null
        }
    }

    /** The hint shown above the text; here the field's hint. */
    fun setTopHint(hint: CharSequence?) {
        this.hint = hint
    }

    private fun showsDeleteIcon(): Boolean = isFastDeletable && hasFocus() && !text.isNullOrEmpty()

    private fun updateDeleteIcon() {
        val end = if (showsDeleteIcon()) deleteIcon else null
        val current = compoundDrawablesRelative
        // Keeps the start, top and bottom drawables and replaces only the end one.
        setCompoundDrawablesRelativeWithIntrinsicBounds(current[0], current[1], end, current[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = deleteIcon
        if (showsDeleteIcon() && icon != null && event.action == MotionEvent.ACTION_UP) {
            val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
            val x = event.x
            // The end side is on the left in right-to-left layouts. Example: with width 600, end
            // padding 20 and a 48-pixel icon, a touch at x of 532 or more clears.
            val onIcon = if (rtl) x <= paddingStart + icon.intrinsicWidth
            else x >= width - paddingEnd - icon.intrinsicWidth
            if (onIcon) {
                setText("")
                // Consumes the touch so the base class does not also handle this release.
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
