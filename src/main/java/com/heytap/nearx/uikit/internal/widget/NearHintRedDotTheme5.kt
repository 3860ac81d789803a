/*
 * Draws a hint badge into a caller-supplied rect in one of four styles, and reports the width and
 * height each style needs. initAttributes must run before anything else, because it reads colors
 * and sizes from styled attributes and dimen resources, builds the shared background and text
 * paints, and measures the widths of "10", "100" and "1000". Types 1 and 4 draw a filled circle,
 * and types 2 and 3 draw a rounded rect holding either a centered number or, once the text is as
 * wide as "1000", a three-dot ellipsis. drawDot draws two numbers at separate alphas over one
 * background. The size methods compare measured text width against the same digit widths, so a
 * text size set through drawHintWithPadding changes both drawing and sizing.
 */
package com.heytap.nearx.uikit.internal.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.utils.RoundRectUtil

import kotlin.properties.Delegates.notNull

internal class NearHintRedDotTheme5 : NearHintRedDotDelegate {

    companion object {
        private const val centerDivisor = 2 // 居中显示文字用的参数
    }

    private lateinit var mBgPaint: Paint

    /**
     * Like every notNull field here, reading it before initAttributes assigns it throws
     * IllegalStateException, and initAttributes assigns all of them.
     */
    private var mBgColor: Int by notNull()//取16进制值，前2位代表透明度，后6位代表色值。

    private var mTextColor: Int by notNull()//取16进制值，前2位代表透明度，后6位代表色值。

    private lateinit var mTextPaint: TextPaint

    /**
     * Replaced by drawHintWithPadding whenever it passes a nonzero, different size, and the text
     * paint and digit widths are updated with it.
     */
    private var textSize: Int = 0//单位是px

    private var mSmallWidth: Int by notNull()//小号红点的宽度

    private var mMediumWidth: Int by notNull()//中号红点的宽度

    private var mNaviSmallWidth: Int by notNull()//底部导航栏小号红点的宽度

    private var mLargeWidth: Int by notNull()//大号红点的宽度

    private var bgHeight: Int by notNull()//背景的高度

    /**
     * Starts from the style attribute and is overwritten by any nonzero radius passed to
     * drawHintWithPadding. That value then stays for later drawNumber and drawDot calls.
     */
    private var cornerRadius = 0//四角的狐度

    private var mDotCornerRadius: Int by notNull()//四角的狐度

    private var mDotDiameter: Int by notNull()//金点直径

    private var mEllipsisDiameter: Int by notNull()//省略号直径
    private var mEllipsisSpacing: Int by notNull()//省略号间距
    /**
     * These widths stay 0 until measureDigitWidths runs. They are compared with "<", so text
     * exactly as wide as "10" already counts as two digits.
     */
    private var twoDigitWidth = 0//两位数字的宽度

    private var threeDigitWidth = 0//3位数字的宽度

    private var fourDigitWidth = 0//4位数字的宽度

    /**
     * Upper bound for the alpha clamp in drawSingleNumber.
     */
    private val maxAlpha = 255

    /**
     * The amount drawRingDot shrinks its circle's radius by.
     */
    private var dotStrokeWidth = 0

    @SuppressLint("ResourceType")
    override fun initAttributes(
        context: Context,
        attributeSet: AttributeSet?,
        attrs: IntArray,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // Any attribute missing from the style falls back to 0 px or Color.TRANSPARENT.
        val a: TypedArray = context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes)
        mBgColor = a.getColor(R.styleable.NearHintRedDot_nxHintRedDotColor, Color.TRANSPARENT)
        mTextColor = a.getColor(R.styleable.NearHintRedDot_nxHintRedDotTextColor, Color.TRANSPARENT)
        textSize = a.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHintTextSize, 0)
        mSmallWidth = a.getDimensionPixelSize(R.styleable.NearHintRedDot_nxSmallWidth, 0)
        mMediumWidth = a.getDimensionPixelSize(R.styleable.NearHintRedDot_nxMediumWidth, 0)
        mLargeWidth = a.getDimensionPixelSize(R.styleable.NearHintRedDot_nxLargeWidth, 0)
        bgHeight = a.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHeight, 0)
        cornerRadius = a.getDimensionPixelSize(R.styleable.NearHintRedDot_nxCornerRadius, 0)
        mDotDiameter = a.getDimensionPixelSize(R.styleable.NearHintRedDot_nxDotDiameter, 0)
        mEllipsisDiameter = a.getDimensionPixelSize(R.styleable.NearHintRedDot_nxEllipsisDiameter, 0)
        // Read from resources rather than the typed array, so a style cannot override it.
        dotStrokeWidth = context.resources.getDimensionPixelSize(R.dimen.nx_dot_stroke_width)
        // Recycled after the last read from a; every later value comes from context.resources.
        a.recycle()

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
        // The widths of "10", "100" and "1000" act as digit-count thresholds. They are measured
        // here at the initial text size and measured again when drawHintWithPadding sets a new
        // text size.
        measureDigitWidths()
    }

    /**
     * 绘制红点
     * @param canvas Canvas 画笔
     * @param pointType Int 红点类型
     * @param pointText String 红点数字
     */
    override fun drawHint(canvas: Canvas, pointType: Int, pointText: String, rectF: RectF) {
        // Types 2 and 3 draw the same way and differ only in sizing. Any other type draws nothing.
        when (pointType) {
            1 -> drawSmallDot(canvas, rectF)
            2, 3 -> drawNumber(
                canvas, pointText,
                rectF
            )
            4 -> drawRingDot(canvas, rectF)
            else -> {
            }
        }
    }

    override fun drawHintWithPadding(
        canvas: Canvas, pointType: Int, pointText: String,
        rectF: RectF, textSize: Int, cornerRadius: Int
    ) {
        // A zero argument keeps the current value. A new size needs a re-measure because the digit
        // thresholds are text widths at that size.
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
     * 绘制金点
     * @param canvas Canvas
     * @param rectF RectF
     */
    fun drawSmallDot(canvas: Canvas, rectF: RectF) {
        // The radius comes from the rect height and the center sits one radius from the left edge,
        // so a wide rect keeps the circle at its left. For example, rect (10,0,40,20) gives radius
        // 10 and center (20,10).
        val dotRadius: Float = (rectF.bottom - rectF.top) / 2
        val cx: Float = rectF.left + dotRadius
        val cy: Float = rectF.top + dotRadius
        canvas.drawCircle(cx, cy, dotRadius, mBgPaint)
    }

    /**
     * 绘制外框大一号的红点点
     *
     * @param canvas The canvas.
     * @param rectF The rectF.
     */
    private fun drawRingDot(canvas: Canvas, rectF: RectF) {
        val dotRadius: Float = (rectF.bottom - rectF.top) / 2
        val cx: Float = rectF.left + dotRadius
        val cy: Float = rectF.top + dotRadius
        // For example, a height of 20 with a stroke width of 2 gives radius 8, leaving a 2 px band
        // of the rect unpainted.
        val radius = dotRadius - dotStrokeWidth
        canvas.drawCircle(cx, cy, radius, mBgPaint)
    }

    fun drawNumber(canvas: Canvas, number: String, rectF: RectF) {
        // Empty text draws nothing, not even the background.
        if (TextUtils.isEmpty(number)) {
            return
        }
        val width = mTextPaint.measureText(number)
        var path: Path? = null
        val textWidth = width.toInt()
        val rectWidth: Int = Math.min((rectF.right - rectF.left), (rectF.bottom - rectF.top)).toInt()
        // Clamps the radius to half the shorter side. For a 30x20 rect with cornerRadius 15, 20 <
        // 30, so the radius becomes 10 and the shape is a pill.
        if (rectWidth < 2 * cornerRadius) {
            path = RoundRectUtil.buildRoundRectPath(rectF, (rectWidth / 2).toFloat())
        } else {
            path = RoundRectUtil.buildRoundRectPath(rectF, cornerRadius.toFloat())
        }
        canvas.drawPath(path, mBgPaint)

        // 画文本
        mTextPaint.alpha = (255).coerceAtLeast(0)
        if (textWidth < fourDigitWidth) {
            val fontMetrics: Paint.FontMetricsInt = mTextPaint.fontMetricsInt
            val startX: Int = (rectF.left + (rectF.right - rectF.left - textWidth) / centerDivisor).toInt()
            // This baseline centers the ascent-to-descent span. For top 0, bottom 20, ascent -22
            // and descent 6, it gives (0+20+22-6)/2 = 18.
            val startY: Int = (rectF.top + rectF.bottom - fontMetrics.ascent - fontMetrics.descent).toInt() / centerDivisor
            canvas.drawText(number, startX.toFloat(), startY.toFloat(), mTextPaint)
        } else {
            val cX = (rectF.left + rectF.right) / 2f
            val cY = (rectF.top + rectF.bottom) / 2f
            for (i in -1..1) {
                // Places the dots at -1, 0 and +1 steps of diameter plus spacing. With diameter 4,
                // spacing 2 and cX 20, the centers are 14, 20 and 26.
                val cx = cX + (mEllipsisDiameter + mEllipsisSpacing) * i
                canvas.drawCircle(
                    cx, cY, (mEllipsisDiameter / 2f), mTextPaint
                )
            }
        }
    }

    override fun drawDot(
        canvas: Canvas,
        lastNum: Int,
        lastAlpha: Int,
        currNum: Int,
        currAlpha: Int,
        rectF: RectF?
    ) {
        // A null rect draws nothing at all.
        if (rectF != null) {
            val path = RoundRectUtil.buildRoundRectPath(rectF, cornerRadius.toFloat())
            canvas.drawPath(path, mBgPaint)
            // The number with the higher alpha is drawn first, so the fainter one lands on top.
            // When the alphas are equal, currNum is drawn first.
            if (lastAlpha > currAlpha) {
                drawSingleNumber(canvas, lastNum, lastAlpha, rectF)
                drawSingleNumber(canvas, currNum, currAlpha, rectF)
            } else {
                drawSingleNumber(canvas, currNum, currAlpha, rectF)
                drawSingleNumber(canvas, lastNum, lastAlpha, rectF)
            }
        }
    }

    private fun drawSingleNumber(canvas: Canvas, number: Int, alpha: Int, rectF: RectF) {
        // Zero or negative numbers are skipped, so a fade to or from 0 shows only the background.
        if (number <= 0) {
            return
        }
        val numberText = Integer.toString(number)
        val width = mTextPaint.measureText(numberText)
        val textWidth = width.toInt()

        // 画文本
        mTextPaint.alpha = alpha.coerceAtMost(maxAlpha).coerceAtLeast(0)
        if (textWidth < fourDigitWidth) {
            val fontMetrics: Paint.FontMetricsInt = mTextPaint.fontMetricsInt
            val startX: Float = rectF.left + (rectF.right - rectF.left - textWidth) / centerDivisor
            val startY: Float = (rectF.top + rectF.bottom - fontMetrics.ascent - fontMetrics.descent) / centerDivisor
            canvas.drawText(numberText, startX, startY, mTextPaint)
        } else {
            val cX = (rectF.left + rectF.right) / 2f
            val cY = (rectF.top + rectF.bottom) / 2f
            for (i in -1..1) {
                val cx = cX + (mEllipsisDiameter + mEllipsisSpacing) * i
                canvas.drawCircle(
                    cx, cY, (mEllipsisDiameter / 2f), mTextPaint
                )
            }
        }
    }

    override fun calculateDotWidth(pointType: Int, number: Int): Int {
        // Zero is measured as "", which gives width 0. Type 2 then lands on mSmallWidth, as long
        // as twoDigitWidth is positive.
        return if (number != 0) {
            calculateTextWidth(pointType, number.toString())
        } else {
            calculateTextWidth(pointType, "")
        }
    }

    override fun calculateTextWidth(pointType: Int, pointNumber: String): Int {
        return when (pointType) {
            // Types 1 and 4 use a fixed diameter whatever the text. Type 3 uses the smaller
            // navigation-bar ladder.
            1 -> mDotDiameter
            2 -> getWidthForText(pointNumber)
            3 -> getHeightForText(pointNumber)
            4 -> mDotDiameter
            else -> 0
        }
    }

    override fun calculateDotHeight(pointType: Int, number: Int): Int {
        return if (number != 0) {
            calculateHintHeight(pointType, number.toString())
        } else {
            calculateHintHeight(pointType, "")
        }
    }

    override fun calculateHintHeight(pointType: Int, pointNumber: String): Int {
        return when (pointType) {
            1 -> mDotDiameter
            2 -> bgHeight
            // The type 3 height is half of mMediumWidth and does not depend on the text.
            3 -> mMediumWidth / centerDivisor
            4 -> mDotDiameter
            else -> 0
        }
    }

    private fun getWidthForText(text: String): Int {
        val width: Int = mTextPaint.measureText(text).toInt()
        // With thresholds 14, 21 and 28, a measured width of 14 is not below 14 but is below 21,
        // so it gets mMediumWidth.
        return when {
            width < twoDigitWidth -> {
                mSmallWidth
            }
            width < threeDigitWidth -> {
                mMediumWidth
            }
            width < fourDigitWidth -> {
                mLargeWidth
            }
            else -> {
                // Text at least as wide as "1000" falls back to the medium width, which holds the
                // three-dot ellipsis that drawNumber draws in that case.
                mMediumWidth
            }
        }
    }

    /**
     * 得到底部导航栏红点宽度
     * @param text String
     * @return Int
     */
    private fun getHeightForText(text: String): Int {
        val width: Int = mTextPaint.measureText(text).toInt()
        // Only three tiers here: anything at least as wide as "100" gets mMediumWidth.
        return when {
            width < twoDigitWidth -> {
                mNaviSmallWidth
            }
            width < threeDigitWidth -> {
                mSmallWidth
            }
            else -> {
                mMediumWidth
            }
        }
    }

    /**
     * The widths of "10", "100" and "1000" at the paint's text size, the digit-count thresholds.
     */
    private fun measureDigitWidths() {
        // Each width is truncated to Int, so the comparisons against measured text widths are
        // whole pixels.
        twoDigitWidth = mTextPaint.measureText("10").toInt()
        threeDigitWidth = mTextPaint.measureText("100").toInt()
        fourDigitWidth = mTextPaint.measureText("1000").toInt()
    }
}
