/*
 * Draws a red hint badge as a filled dot, a ring dot or a rounded rectangle holding a count, and
 * reports the badge size a caller should lay out for each point type. initAttributes must run
 * first: it reads colours and dimensions and builds the two paints, and every draw or size call
 * reads them. Point type 1 is a plain dot, 2 and 3 are numbers and 4 is a dot shrunk by the stroke
 * width. Whether a count shows as digits or as three ellipsis dots, and which width it gets,
 * depends on comparing its measured width against the widths of "10", "100" and "1000", so those
 * thresholds are measured again whenever the text size changes.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.utils.RoundRectUtil
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class NearHintRedDotTheme4 : NearHintRedDotDelegate {

    companion object {
        /**
         * Used as the halving factor when centring text and deriving heights; being a companion
         * var, its value is shared by every instance.
         */
        private var divisor = 2
    }

    /**
     * Draw arguments
     */
    private var mBgColor: Int by Delegates.notNull()
    private var mTextColor: Int by Delegates.notNull()
    private var textSize: Int = 0
    private var mSmallWidth: Int by Delegates.notNull()
    private var mMediumWidth: Int by Delegates.notNull()
    private var mLargeWidth: Int by Delegates.notNull()
    private var bgHeight: Int by Delegates.notNull()
    private var cornerRadius = 0
    private var mDotDiameter: Int by Delegates.notNull()
    private var mDotCornerRadius: Int by Delegates.notNull()
    private var mEllipsisDiameter: Int by Delegates.notNull()
    private var mEllipsisSpacing: Int by Delegates.notNull()


    private lateinit var mTextPaint: TextPaint
    private lateinit var mBgPaint: Paint

    /**
     * Pixel widths of "10", "100" and "1000" at the current text size; only measureDigitWidths
     * writes them.
     */
    private var twoDigitWidth = 0
    private var threeDigitWidth = 0
    private var fourDigitWidth = 0
    private var mNaviSmallWidth: Int by Delegates.notNull()

    private var dotStrokeWidth: Int = 0

    /**
     * Attribute values fall back to 0 when absent, so a missing size attribute yields a zero-sized
     * badge rather than an error.
     */
    override fun initAttributes(context: Context, attributeSet: AttributeSet?, attrs: IntArray, defStyleAttr: Int, defStyleRes: Int) {

        val typedArray = context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes)
        mBgColor = typedArray.getColor(R.styleable.NearHintRedDot_nxHintRedDotColor, 0)
        mTextColor = typedArray.getColor(R.styleable.NearHintRedDot_nxHintRedDotTextColor, 0)
        textSize = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHintTextSize, 0)
        mSmallWidth = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxSmallWidth, 0)
        mMediumWidth = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxMediumWidth, 0)
        mLargeWidth = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxLargeWidth, 0)
        bgHeight = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHeight, 0)
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxCornerRadius, 0)
        mDotDiameter = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxDotDiameter, 0)
        mEllipsisDiameter = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxEllipsisDiameter, 0)

        dotStrokeWidth = context.resources.getDimensionPixelSize(R.dimen.nx_dot_stroke_width)
        // Values needed after this point come from plain dimension resources, not the typed array,
        // so recycling it here is early enough.
        typedArray.recycle()

        mDotCornerRadius = context.resources.getDimensionPixelSize(R.dimen.nx_hint_red_dot_rect_radius)
        mNaviSmallWidth = context.resources.getDimensionPixelSize(R.dimen.nx_hint_red_dot_navi_small_width)
        mEllipsisSpacing = context.resources.getDimensionPixelSize(R.dimen.nx_hint_red_dot_ellipsis_spacing)
        mTextPaint = TextPaint()

        mTextPaint.isAntiAlias = true
        mTextPaint.color = mTextColor
        mTextPaint.textSize = textSize.toFloat()

        mBgPaint = Paint()
        mBgPaint.isAntiAlias = true
        mBgPaint.color = mBgColor

        //获取宽度
        // These thresholds are measured at the text size set here and measured again when
        // drawHintWithPadding changes the size.
        measureDigitWidths()
    }


    override fun drawHint(canvas: Canvas, pointType: Int, pointText: String, rectF: RectF) {
        when (pointType) {
            1 -> drawDot(canvas, rectF)
            2, 3 -> drawNumber(canvas, pointText, rectF)
            4 -> drawRingDot(canvas, rectF)
        }
    }


    /**
     * A textSize or cornerRadius of 0 keeps the current value, while any other value replaces the
     * field and stays in effect for later drawHint calls. When the size changes, the thresholds
     * are measured again because they depend on it.
     */
    override fun drawHintWithPadding(canvas: Canvas, pointType: Int, pointText: String, rectF: RectF, textSize: Int, cornerRadius: Int) {
        if (textSize != 0 && textSize != this.textSize) {
            this.textSize = textSize
            mTextPaint.textSize = this.textSize.toFloat()
            measureDigitWidths()
        }
        if (cornerRadius != 0) {
            this.cornerRadius = cornerRadius
        }
        drawHint(canvas, pointType, pointText, rectF)

    }


    /**
     * The diameter comes from the rect's height only and the circle is anchored at the left edge,
     * so in a rect wider than it is tall the dot sits on the left rather than in the centre.
     */
    fun drawDot(canvas: Canvas, rectF: RectF) {

        val rectW = rectF.bottom - rectF.top
        val cx = rectF.left + rectW / 2
        val cy = rectF.top + rectW / 2
        canvas.drawCircle(cx, cy, rectW / 2, mBgPaint)
    }

    /**
     * Draws the dot shrunk by the stroke width
     *
     * @param canvas draw canvas
     * @param rectF  given rectF
     */
    private fun drawRingDot(canvas: Canvas, rectF: RectF) {
        val rectW = rectF.bottom - rectF.top
        val cx = rectF.left + rectW / 2
        val cy = rectF.top + rectW / 2
        // For example, a height of 12 with a stroke width of 2 gives a radius of 6 - 2 = 4.
        val radius = rectW / 2 - dotStrokeWidth
        canvas.drawCircle(cx, cy, radius, mBgPaint)
    }

    fun drawNumber(canvas: Canvas, number: String, rectF: RectF) {
        /**
         * If the incoming number is empty, not draw
         */
        if (TextUtils.isEmpty(number)) {
            return
        }

        val textWidth = mTextPaint.measureText(number).toInt()
        var radius = 0
        // Caps the corner radius at half the shorter side so the shape becomes a pill. For
        // example, a 16 px tall rect with cornerRadius 10 gives 16 < 20, so the radius becomes 8.
        val path = if ((Math.min(rectF.right - rectF.left, rectF.bottom - rectF.top) < cornerRadius * 2)) {
            radius = Math.min(rectF.right - rectF.left, rectF.bottom - rectF.top).toInt() / 2
            RoundRectUtil.buildRoundRectPath(rectF, radius.toFloat())
        } else {
            RoundRectUtil.buildRoundRectPath(rectF, cornerRadius.toFloat())
        }
        canvas.drawPath(path, mBgPaint)

        // Resets the text alpha to fully opaque, since drawCount leaves the shared paint at
        // whatever alpha it last used.
        mTextPaint.alpha = max(0, 255)
        // A count measuring at least as wide as "1000" draws as an ellipsis.
        if (textWidth < fourDigitWidth) {
            val fontMetrics = mTextPaint.fontMetricsInt
            val startX = (rectF.left + (rectF.right - rectF.left - textWidth) / divisor).toInt()
            // ascent is negative, so this centres the glyphs vertically. For example, top 0,
            // bottom 20, ascent -16 and descent 4 give (20 + 16 - 4) / 2 = 16.
            val baseline = ((rectF.top + rectF.bottom - fontMetrics.ascent - fontMetrics.descent).toInt()) / divisor
            canvas.drawText(number, startX.toFloat(), baseline.toFloat(), mTextPaint)
        } else {
            /**
             * Too wide: draw three dots instead of the text.
             */
            val centerX = (rectF.left + rectF.right) / 2.0f
            val centerY = (rectF.top + rectF.bottom) / 2.0f
            // The three dots sit at offsets of -1, 0 and +1 times (spacing + diameter) from the
            // centre. For example, spacing 2 and diameter 4 put them 6 px apart.
            for (i in -1..1) {
                val x = centerX + i * (mEllipsisSpacing + mEllipsisDiameter)
                canvas.drawCircle(x, centerY, mEllipsisDiameter / 2.0f, mTextPaint)
            }
        }
    }

    /**
     * Draws the previous and the current count over one background,
     * the more opaque one first
     */
    override fun drawDot(canvas: Canvas, lastNum: Int, lastAlpha: Int, currNum: Int, currAlpha: Int, rectF: RectF?) {
        // Unlike drawNumber, this always uses the full cornerRadius and does not clamp it to the
        // rect size.
        if (rectF != null) {
            val path = RoundRectUtil.buildRoundRectPath(rectF, cornerRadius.toFloat())
            canvas.drawPath(path, mBgPaint)
            // The more opaque count is drawn first, so the fading one is painted on top of it.
            if (lastAlpha > currAlpha) {
                drawCount(canvas, lastNum, lastAlpha, rectF)
                drawCount(canvas, currNum, currAlpha, rectF)
            } else {
                drawCount(canvas, currNum, currAlpha, rectF)
                drawCount(canvas, lastNum, lastAlpha, rectF)
            }
        }
    }

    private fun drawCount(canvas: Canvas, num: Int, alpha: Int, rectF: RectF) {
        // Zero and negative counts draw nothing, which leaves only the background.
        if (num <= 0) {
            return
        }
        val number = num.toString()
        val textWidth = mTextPaint.measureText(number).toInt()

        // Clamps the requested alpha to 0..255. For example, 300 becomes 255 and -5 becomes 0.
        mTextPaint.alpha = max(0, min(255, alpha))
        if (textWidth < fourDigitWidth) {
            val fontMetrics = mTextPaint.fontMetricsInt
            val startX: Float = rectF.left + (rectF.right - rectF.left - textWidth) / divisor
            val baseline: Float =
                (rectF.top + rectF.bottom - fontMetrics.ascent.toFloat() - fontMetrics.descent.toFloat()) / divisor
            canvas.drawText(number, startX, baseline, mTextPaint)
        } else {
            /**
             * Too wide: draw three dots instead of the text.
             */
            val centerX: Float = (rectF.left + rectF.right) / 2.0f
            val centerY: Float = (rectF.top + rectF.bottom) / 2.0f
            for (i in -1..1) {
                val x = centerX + i * (mEllipsisSpacing + mEllipsisDiameter)
                canvas.drawCircle(x, centerY, mEllipsisDiameter / 2.0f, mTextPaint)
            }
        }

    }

    /**
     * Types 2 and 3 size by the text's measured width, and types 1 and 4 use the dot diameter. Any
     * other type returns 0.
     */
    override fun calculateTextWidth(pointType: Int, pointNumber: String): Int {
        var pointWidth = 0

        when (pointType) {
            1 -> pointWidth = mDotDiameter
            2 -> pointWidth = pickWidth(pointNumber)
            3 -> pointWidth = pickHeight(pointNumber)
            4 -> pointWidth = mDotDiameter
        }
        return pointWidth
    }

    override fun calculateDotWidth(pointType: Int, number: Int): Int {
        // A count of 0 is measured as an empty string. Its width of 0 is below twoDigitWidth
        // whenever that is positive, which selects the smallest width.
        return if (number != 0) {
            calculateTextWidth(pointType, number.toString())
        } else {
            calculateTextWidth(pointType, "")
        }
    }

    override fun calculateHintHeight(pointType: Int, pointNumber: String): Int {
        var pointHeight = 0
        when (pointType) {
            1 -> pointHeight = mDotDiameter
            2 -> pointHeight = bgHeight

            // Type 3 takes half the medium width as its height rather than the nxHeight attribute.
            3 -> pointHeight = mMediumWidth / divisor
            4 -> pointHeight = mDotDiameter
        }
        return pointHeight
    }

    override fun calculateDotHeight(pointType: Int, number: Int): Int {
        return if (number != 0) {
            calculateHintHeight(pointType, number.toString())
        } else {
            calculateHintHeight(pointType, "")
        }
    }

    /**
     * Chooses a background width by digit count. For example, if "10" measures 14 and "5" measures
     * 7, then 7 < 14 gives mSmallWidth. Text at least as wide as "1000" falls back to
     * mMediumWidth, which fits the ellipsis drawn for it.
     */
    private fun pickWidth(text: String): Int {
        val textWidth = mTextPaint.measureText(text).toInt()
        return when {
            textWidth < twoDigitWidth -> mSmallWidth
            textWidth < threeDigitWidth -> mMediumWidth
            textWidth < fourDigitWidth -> mLargeWidth
            else -> mMediumWidth
        }
    }

    /**
     * Used for type 3 width, with three steps only: narrower than "10" gives the navi small width,
     * narrower than "100" gives the small width, and anything wider gives the medium width.
     */
    private fun pickHeight(text: String): Int {
        val textWidth = mTextPaint.measureText(text).toInt()
        return when {
            textWidth < twoDigitWidth -> mNaviSmallWidth
            textWidth < threeDigitWidth -> mSmallWidth
            else -> mMediumWidth
        }
    }

    /**
     * The widths of "10", "100" and "1000" at the paint's text size, the digit-count thresholds.
     */
    private fun measureDigitWidths() {
        // Truncated to Int, so a count whose measured float width is just above a threshold can
        // still compare as below it.
        twoDigitWidth = mTextPaint.measureText("10").toInt()
        threeDigitWidth = mTextPaint.measureText("100").toInt()
        fourDigitWidth = mTextPaint.measureText("1000").toInt()
    }
}
