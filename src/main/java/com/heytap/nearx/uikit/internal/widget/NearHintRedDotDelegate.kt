package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet

/**
 * Per-theme sizing and drawing for the dot and its hint text; each calculate method takes the
 * current size and returns an Int.
 */
interface NearHintRedDotDelegate {

    fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr:IntArray,  defStyleRes:Int, defStyleRes2:Int)

    fun calculateDotWidth(currentWidth:Int,dotSize:Int):Int

    fun calculateDotHeight(currentHeight:Int,dotSize:Int):Int

    fun calculateTextWidth(currentWidth:Int,hintTextStr:String):Int

    fun calculateHintHeight(currentHeight:Int,hintTextStr:String):Int

    fun drawDot(canvas: Canvas, dotColor:Int, currentWidth: Int, currentHeight: Int, dotSize:Int, dotRectF:RectF?)

    fun drawHint(canvas: Canvas, hintColor:Int, hintText: String, rect:RectF)

    /**
     * Like drawHint, but also takes the view width and height.
     */
    fun drawHintWithPadding(canvas: Canvas, hintColor:Int, hintText: String, rectF: RectF,width:Int, height:Int)

}
