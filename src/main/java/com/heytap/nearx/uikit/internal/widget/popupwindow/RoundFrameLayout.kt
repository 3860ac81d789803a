/*
 * Clips a FrameLayout's children to a rounded rectangle inset by the padding. The radius comes
 * from the NXrfRadius attribute or from setRadius, and onSizeChanged recomputes the rectangle.
 * dispatchDraw picks one of two drawing paths by SDK level. Both paths rebuild the same reused
 * Path from rectF and radius on every draw.
 */
package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.heytap.nearx.uikit.R

class RoundFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * DST_OUT clears already-drawn pixels wherever the path is painted. It is used inside a
     * saveLayer, so only the children's pixels are masked.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    /**
     * Content bounds inside the padding. They are updated only in onSizeChanged, so they hold the
     * padding from the last size change and stay empty until the first one.
     */
    private val rectF = RectF()
    private val path = Path()

    /**
     * Corner radius in pixels, since getDimension converts the attribute. A value of 0 gives
     * square corners.
     */
    private var radius: Float = 0f

    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.NXRoundFrameLayout
        ).run {
            radius = getDimension(R.styleable.NXRoundFrameLayout_NXrfRadius, 0f)
            recycle()
        }
    }

    fun setRadius(r: Float) {
        radius = r
        // postInvalidate lets this be called off the UI thread. The new radius takes effect on the
        // next dispatchDraw.
        postInvalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rectF.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (w - paddingRight).toFloat(),
            (h - paddingBottom).toFloat()
        )
    }

    // From N on the children are clipped to the rounded path; before that they are masked with DST_OUT on a layer.
    override fun dispatchDraw(canvas: Canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            drawWithClip(canvas)
        } else {
            drawWithLayer(canvas)
        }
    }

    private fun drawWithLayer(canvas: Canvas) {
        // The layer is bounded by rectF and isolates the children, so the DST_OUT fill below
        // erases only their pixels. restore then composites the result onto the canvas.
        canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        val roundPath = buildRoundPath()
        roundPath.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(roundPath, paint)
        canvas.restore()
    }

    private fun drawWithClip(canvas: Canvas) {
        canvas.save()
        canvas.clipPath(buildRoundPath())
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    private fun buildRoundPath(): Path {
        return path.apply {
            reset()
            addRoundRect(rectF, radius, radius, Path.Direction.CW)
        }
    }

}
