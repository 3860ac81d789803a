/*
 * Draws a notification badge in one of several forms (nothing, a filled dot, a smaller dot inset
 * by the stroke width, or a rounded rectangle holding a number or three dots) and reports the
 * width and height each form needs. initAttributes must run first: it reads colors and sizes from
 * styled attributes and resources, builds the text and background paints, and measures the widths
 * of "10", "100" and "1000". Those widths act as thresholds: the size methods and the drawing
 * methods both compare a string's measured width against them, to pick a background width or to
 * replace the text with dots. drawHintWithPadding can change the text size and corner radius, and
 * the new values stay in effect for later calls.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.utils.RoundRectUtil
import kotlin.properties.Delegates

/** 描述：RedDot的主题样式1 */
internal class NearHintRedDotTheme1 : NearHintRedDotDelegate {
  /**
   * Fields using Delegates.notNull throw IllegalStateException if they are read before
   * initAttributes assigns them, so no draw or size method may run before it.
   */
  private var bgColor: Int by Delegates.notNull()
  private var textColor: Int by Delegates.notNull()
  /**
   * Starts at 0. initAttributes sets it, and drawHintWithPadding replaces it whenever it is given
   * a different non-zero size.
   */
  private var textSize: Int = 0
  private var smallWidth: Int by Delegates.notNull()
  private var mediumWidth: Int by Delegates.notNull()
  private var largeWidth: Int by Delegates.notNull()
  private var naviSmallWidth: Int by Delegates.notNull()
  private var bgHeight: Int by Delegates.notNull()
  /**
   * Used as the corner radius for numbered backgrounds. drawHintWithPadding overwrites it with any
   * non-zero radius it is given.
   */
  private var cornerRadius: Int = 0
  private var dotDiameter: Int by Delegates.notNull()
  private var dotCornerRadius: Int by Delegates.notNull()
  private var ellipsisDiameter: Int by Delegates.notNull()
  private var strokeWidth: Int = 0
  private var ellipsisSpacing: Int by Delegates.notNull()
  private lateinit var textPaint: TextPaint
  private lateinit var bgPaint: Paint

  /**
   * Thresholds measured at the current text size. A string narrower than twoDigitWidth is treated
   * as one digit, and so on up to fourDigitWidth.
   */
  private var twoDigitWidth: Int = 0
  private var threeDigitWidth: Int = 0
  private var fourDigitWidth: Int = 0
  private val maxAlpha: Int

  /**
   * Upper bound used to clamp the text paint's alpha before numbers are drawn.
   */
  init {
    maxAlpha = 255
  }

  companion object {
    /**
     * Stored in the companion object, so every instance shares this one value. It is used for
     * halving in centering and in the type-3 height.
     */
    private var divisor: Int = 2
  }

  /**
   * Reads each attribute with a default of 0, so a missing attribute gives a zero color or size.
   * strokeWidth, dotCornerRadius, naviSmallWidth and ellipsisSpacing come from dimension resources
   * rather than the styled attributes.
   */
  override fun initAttributes(context: Context, attributeSet: AttributeSet?, attrs: IntArray,
                              defStyleAttr: Int, defStyleRes: Int) {
    val typedArray = context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes)
    bgColor = typedArray.getColor(R.styleable.NearHintRedDot_nxHintRedDotColor, 0)
    textColor = typedArray.getColor(R.styleable.NearHintRedDot_nxHintRedDotTextColor, 0)
    textSize = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHintTextSize, 0)
    smallWidth = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxSmallWidth, 0)
    mediumWidth = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxMediumWidth, 0)
    largeWidth = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxLargeWidth, 0)
    bgHeight = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHeight, 0)
    cornerRadius = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxCornerRadius, 0)
    dotDiameter = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxDotDiameter, 0)
    ellipsisDiameter = typedArray.getDimensionPixelSize(R.styleable.NearHintRedDot_nxEllipsisDiameter, 0)
    strokeWidth = context.resources.getDimensionPixelSize(R.dimen.nx_dot_stroke_width)
    // The TypedArray is recycled only after every styled value has been read. The values taken
    // later come from context.resources and do not need it.
    typedArray.recycle()

    dotCornerRadius = context.resources
        .getDimensionPixelSize(R.dimen.nx_hint_red_dot_rect_radius)
    naviSmallWidth = context.resources
        .getDimensionPixelSize(R.dimen.nx_hint_red_dot_navi_small_width)

    ellipsisSpacing = context.resources
        .getDimensionPixelSize(R.dimen.nx_hint_red_dot_ellipsis_spacing)

    textPaint = TextPaint().apply {
      isAntiAlias = true
      color = textColor
      textSize = this@NearHintRedDotTheme1.textSize.toFloat()
    }

    bgPaint = Paint().apply {
      isAntiAlias = true
      color = bgColor
    }
    // These reference widths are measured at the attribute text size and measured again when
    // drawHintWithPadding sets a new size.
    measureDigitWidths()
  }

  /**
   * Type 0 and any type not listed draw nothing. Types 2 and 3 share the numbered drawing and
   * differ only in the sizes that calculateTextWidth returns for them.
   */
  override fun drawHint(canvas: Canvas, pointType: Int, pointText: String, rectF: RectF) {
    when (pointType) {
      0 -> {
      }
      1 -> {
        drawDot(canvas, rectF)
      }
      2, 3 -> {
        drawNumber(canvas, pointText, rectF)
      }
      4 -> {
        drawDotRing(canvas, rectF)
      }
    }
  }

  override fun drawHintWithPadding(canvas: Canvas, pointType: Int, pointText: String,
                                   rectF: RectF, textSize: Int, cornerRadius: Int) {
    // A size of 0 means keep the current one. Only a real change re-measures the thresholds, which
    // keeps repeated draws at the same size from measuring again.
    if (textSize != 0 && textSize != this.textSize) {
      this.textSize = textSize
      textPaint.textSize = textSize.toFloat()
      measureDigitWidths()
    }
    if (cornerRadius != 0) {
      this.cornerRadius = cornerRadius
    }
    drawHint(canvas, pointType, pointText, rectF)
  }

  fun drawDot(canvas: Canvas, bgRect: RectF) {
    // The radius is half the rect's height, and the circle touches the left edge. For a rect of
    // (10, 20, 26, 36) the radius is 8 and the center is (18, 28).
    val radius = (bgRect.bottom - bgRect.top) / 2
    val cx = bgRect.left + radius
    val cy = bgRect.top + radius
    canvas.drawCircle(cx, cy, radius.toFloat(), bgPaint)
  }

  private fun drawDotRing(canvas: Canvas, bgRect: RectF) {
    val radius = (bgRect.bottom - bgRect.top) / 2
    val cx = bgRect.left + radius
    val cy = bgRect.top + radius
    // Draws a filled circle whose radius is reduced by strokeWidth. With a 16 px high rect and a 2
    // px stroke, it is a circle of radius 6.
    val radiusRing = radius - strokeWidth
    canvas.drawCircle(cx, cy, radiusRing.toFloat(), bgPaint)
  }

  fun drawNumber(canvas: Canvas, pointNumber: String, bgRect: RectF) {
    if (TextUtils.isEmpty(pointNumber)) {
      return
    }
    val textWidth = textPaint.measureText(pointNumber).toInt()
    // If the rect is too small for the corner radius, the radius is clamped to half the shorter
    // side, which gives a pill shape. For a 30x16 rect and cornerRadius 10, 16 < 20, so the radius
    // becomes 8.
    val roundRectPath: Path = if (Math.min(bgRect.right - bgRect.left,
            bgRect.bottom - bgRect.top) < 2 * cornerRadius) {
      val radius = Math.min(bgRect.right - bgRect.left, bgRect.bottom - bgRect.top).toInt() / 2
      RoundRectUtil.buildRoundRectPath(bgRect, radius.toFloat())
    } else {
      RoundRectUtil.buildRoundRectPath(bgRect, cornerRadius.toFloat())
    }
    canvas.drawPath(roundRectPath, bgPaint)
    // Resets the alpha to fully opaque, because drawSingleNumber leaves the shared textPaint at
    // whatever alpha it last applied.
    textPaint.alpha = Math.max(0, maxAlpha)
    if (textWidth < fourDigitWidth) {
      val fontMetricsInt = textPaint.fontMetricsInt
      val x = (bgRect.left + (bgRect.right - bgRect.left - textWidth) / divisor).toInt()
      // The ascent is negative, so subtracting it and then halving places the baseline so the
      // glyphs are centered vertically. The sum is truncated to an int before the integer halving.
      // For top 0, bottom 16, ascent -12 and descent 3: 25 / 2 = 12.
      val y = (bgRect.top + bgRect.bottom.toFloat() - fontMetricsInt.ascent - fontMetricsInt
          .descent).toInt() / divisor
      canvas.drawText(pointNumber, x.toFloat(), y.toFloat(), textPaint)
    } else {
      // Text as wide as "1000" or wider is replaced by three dots drawn in the text color. They
      // sit at the center and one step of ellipsisSpacing + ellipsisDiameter to either side.
      val centerX =(bgRect.left + bgRect.right) / 2f
      val centerY = (bgRect.top + bgRect.bottom) / 2f
      for (i in -1..1) {
        canvas.drawCircle(centerX + (ellipsisSpacing + ellipsisDiameter) * i,
            centerY,
            ellipsisDiameter / 2f,
            textPaint)
      }
    }
  }

  /**
   * Draws a transition between two counts with separate alphas on one background. Unlike
   * drawNumber, this uses cornerRadius without clamping it. The number with the lower alpha is
   * drawn second, so it lands on top. When the alphas are equal, lastNum is on top.
   */
  override fun drawDot(canvas: Canvas, lastNum: Int, lastAlpha: Int, currNum: Int,
                       currAlpha: Int, rectF: RectF?) {
    if (rectF != null) {
      val roundRectPath = RoundRectUtil.buildRoundRectPath(rectF, cornerRadius.toFloat())
      canvas.drawPath(roundRectPath, bgPaint)
      if (lastAlpha > currAlpha) {
        drawSingleNumber(canvas, lastNum, lastAlpha, rectF)
        drawSingleNumber(canvas, currNum, currAlpha, rectF)
      } else {
        drawSingleNumber(canvas, currNum, currAlpha, rectF)
        drawSingleNumber(canvas, lastNum, lastAlpha, rectF)
      }
    }
  }

  private fun drawSingleNumber(canvas: Canvas, number: Int, alpha: Int, bgRect: RectF) {
    // Zero and negative counts draw no text.
    if (number <= 0) {
      return
    }
    val pointNumber = number.toString()
    val textWidth = textPaint.measureText(pointNumber).toInt()
    // Clamps the requested alpha to 0..255 and leaves it set on textPaint after the call.
    textPaint.alpha = Math.max(0, Math.min(maxAlpha, alpha))
    if (textWidth < fourDigitWidth) {
      val fontMetricsInt = textPaint.fontMetricsInt
      // Same centering as drawNumber, but done entirely in floats, so there is no truncation to
      // whole pixels.
      val x = (bgRect.left + (bgRect.right - bgRect.left - textWidth) / divisor)
      val y = (bgRect.top + bgRect.bottom.toFloat() - fontMetricsInt.ascent - fontMetricsInt
          .descent) / divisor
      canvas.drawText(pointNumber, x, y, textPaint)
    } else {
      val centerX =(bgRect.left + bgRect.right) / 2f
      val centerY = (bgRect.top + bgRect.bottom) / 2f
      for (i in -1..1) {
        canvas.drawCircle(centerX + (ellipsisSpacing + ellipsisDiameter) * i,
            centerY,
            ellipsisDiameter / 2f,
            textPaint)
      }
    }
  }

  override fun calculateDotWidth(pointType: Int, number: Int): Int {
    // A count of 0 is measured as an empty string, which has width 0. It therefore falls into the
    // smallest width bucket whenever the "10" width is positive.
    return if (number != 0) {
      calculateTextWidth(pointType, number.toString())
    } else {
      calculateTextWidth(pointType, "")
    }
  }

  /**
   * Types 1 and 4 use the fixed dot diameter. Types 2 and 3 depend on the text. Type 0 and unknown
   * types give 0.
   */
  override fun calculateTextWidth(pointType: Int, pointNumber: String): Int {
    var width = 0
    when (pointType) {
      0 -> {
      }
      1 -> {
        width = dotDiameter
      }
      2 -> {
        width = resolveWidthFromText(pointNumber)
      }
      3 -> width = resolveNaviWidthFromText(pointNumber)

      4 -> {
        width = dotDiameter
      }

    }
    return width
  }

  override fun calculateDotHeight(pointType: Int, number: Int): Int {
    return if (number != 0) {
      calculateHintHeight(pointType, number.toString())
    } else {
      calculateHintHeight(pointType, "")
    }
  }

  override fun calculateHintHeight(pointType: Int, pointNumber: String): Int {
    var height = 0
    when (pointType) {
      0 -> {
      }
      1 -> {
        height = dotDiameter
      }
      2 -> {
        height = bgHeight
      }
      3 -> {
        // The navi type is as tall as half of mediumWidth, rather than using bgHeight.
        height = mediumWidth / divisor
      }
      4 -> {
        height = dotDiameter
      }
    }
    return height
  }

  private fun resolveWidthFromText(text: String): Int {
    val bgWidth: Int
    val textWidth = textPaint.measureText(text).toInt()
    // Example with digits 7 px wide, so the thresholds are 14, 21 and 28: "7" (7) gives
    // smallWidth, "42" (14) gives mediumWidth, and "999" (21) gives largeWidth. "1234" (28) drops
    // back to mediumWidth, which matches the three dots that drawNumber draws for text that wide.
    bgWidth = if (textWidth < twoDigitWidth) {
      smallWidth
    } else if (textWidth < threeDigitWidth) {
      mediumWidth
    } else if (textWidth < fourDigitWidth) {
      largeWidth
    } else {
      mediumWidth
    }
    return bgWidth
  }

  private fun resolveNaviWidthFromText(text: String): Int {
    val bgWidth: Int
    val textWidth = textPaint.measureText(text).toInt()
    // The navi variant is one size step smaller: one digit gives naviSmallWidth, two digits give
    // smallWidth, and anything wider gives mediumWidth.
    bgWidth = if (textWidth < twoDigitWidth) {
      naviSmallWidth
    } else if (textWidth < threeDigitWidth) {
      smallWidth
    } else {
      mediumWidth
    }
    return bgWidth
  }

  /**
   * The widths of "10", "100" and "1000" at the paint's text size, the digit-count thresholds.
   */
  private fun measureDigitWidths() {
    twoDigitWidth = textPaint.measureText("10").toInt()
    threeDigitWidth = textPaint.measureText("100").toInt()
    fourDigitWidth = textPaint.measureText("1000").toInt()
  }
}
