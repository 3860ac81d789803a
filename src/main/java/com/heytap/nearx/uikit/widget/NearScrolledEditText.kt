/*
 * Stops a scrolling parent from taking touches while the text itself can scroll.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * An edit text that scrolls its own lines inside a scrolling parent: while it can scroll, the
 * parent is asked not to take the touch.
 */
open class NearScrolledEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : NearEditText(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            // True for every event of the gesture until UP or CANCEL, which hands interception
            // back to the parent for the next gesture. Text that cannot scroll either way never
            // touches the flag.
            parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL)
        }
        return super.onTouchEvent(event)
    }
}
