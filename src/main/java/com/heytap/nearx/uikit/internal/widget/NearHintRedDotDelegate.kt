package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet

/**
 * Per-theme sizing and drawing for the dot and its hint text; each calculate method takes the
 * point type and number and returns an Int.
 */
interface NearHintRedDotDelegate {

    fun initAttributes(context: Context, attributeSet: AttributeSet?, attrs:IntArray,  defStyleAttr:Int, defStyleRes:Int)

    fun calculateDotWidth(pointType:Int,number:Int):Int

    fun calculateDotHeight(pointType:Int,number:Int):Int

    fun calculateTextWidth(pointType:Int,pointNumber:String):Int

    fun calculateHintHeight(pointType:Int,pointNumber:String):Int

    fun drawDot(canvas: Canvas, lastNum:Int, lastAlpha: Int, currNum: Int, currAlpha:Int, rectF:RectF?)

    fun drawHint(canvas: Canvas, pointType:Int, pointText: String, rectF:RectF)

    /**
     * Like drawHint, but also takes a text size and a corner radius (zero keeps the current one).
     */
    fun drawHintWithPadding(canvas: Canvas, pointType:Int, pointText: String, rectF: RectF,textSize:Int, cornerRadius:Int)

}
