/*
 * Measures like a LinearLayout but caps its size. After a normal pass, a width above the maximum,
 * or a height above the cap for the current orientation, is replaced by an EXACTLY spec of that
 * cap, and the layout is measured again. A cap of zero means no limit.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.heytap.nearx.uikit.R

class NearMaxLinearLayout : LinearLayout {

    private var context: Context? = null

    private var mMaxWidth: Int = 0
    private var mPortraitMaxHeight: Int = 0
    private var mLandscapeMaxHeight: Int = 0

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context

        val array = context.obtainStyledAttributes(attrs, R.styleable.NearMaxLinearLayout)
        mMaxWidth = array.getDimensionPixelSize(R.styleable.NearMaxLinearLayout_nearMaxWidth, 0)
        mPortraitMaxHeight = array.getDimensionPixelSize(R.styleable.NearMaxLinearLayout_nxPortraitMaxHeight, 0)
        mLandscapeMaxHeight = array.getDimensionPixelSize(R.styleable.NearMaxLinearLayout_nxLandscapeMaxHeight, 0)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This pass gives the natural size that the caps are compared with.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        var widthChanged = false
        val measureW = measuredWidth
        if (mMaxWidth != 0 && measureW > mMaxWidth) {
            val widthMode = View.MeasureSpec.EXACTLY
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxWidth, widthMode)
            widthChanged = true
        }

        val measureH = measuredHeight
        val maxH = getMaxHeight()
        if (maxH != 0 && measureH > maxH) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxH, View.MeasureSpec.EXACTLY)
            // This flag is set for a height cap too. It only records that some spec changed and
            // that a second pass is needed.
            widthChanged = true
        }

        if (widthChanged) {
            // For example, a natural width of 800 with a cap of 600 is remeasured at exactly 600.
            // A side that is not capped keeps its incoming spec.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

    }

    /**
     * Maximum height for the current orientation.
     */
    private fun getMaxHeight(): Int {
        val appRect = getContext().resources.displayMetrics
        // Compares the sides of the display, not of this view, so a square display counts as
        // landscape.
        return if (appRect.widthPixels < appRect.heightPixels) mPortraitMaxHeight else mLandscapeMaxHeight
    }

    fun setMaxWidth(maxWidth: Int) {
        this.mMaxWidth = maxWidth
    }
}
