/*
 * Switches a loading switch between its circle and a spinning loading drawable, and paints that
 * drawable each frame. setupAnimations wires a show set and a hide set to the target view's
 * circleScale, loadingScale, loadingAlpha and loadingRotation properties by name. showLoading and
 * hideLoading cancel whichever set is running before starting theirs, so the two never overlap.
 * drawFrame renders the bean's drawable in circleRectF with the bean's scale, rotation and alpha,
 * inside a save/restore pair. The sets stay empty until setupAnimations runs.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat
import com.heytap.nearx.uikit.R

class NearLoadingSwitchTheme3 : NearLoadingSwitchDelegate {
    
    /**
     * This set never finishes on its own: its rotation repeats forever, so only the cancel in
     * hideLoading stops it.
     */
    private val showAnimatorSet = AnimatorSet()
    private val hideAnimatorSet = AnimatorSet()

    override fun showLoading(bean: NearLoadingSwitchPropertyBean) {
        if (hideAnimatorSet.isRunning) {
            hideAnimatorSet.cancel()
        }
        showAnimatorSet.start()
    }

    override fun hideLoading(bean: NearLoadingSwitchPropertyBean) {
        if (showAnimatorSet.isRunning) {
            showAnimatorSet.cancel()
        }
        hideAnimatorSet.start()
    }

    override fun getStyleRes(): Int = R.style.NearLoadingSwitchStyleTheme1

    /**
     * Calling this again appends another batch of animators to the same sets.
     */
    override fun <T : View> setupAnimations(target: T) {
        buildShowAnimators(target)
        buildHideAnimators(target)
    }

    override fun draw(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF) {
        drawFrame(canvas, bean, circleRectF)
    }
    
    private fun <T : View> buildShowAnimators(view: T) {
        val interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f)
        
        // All four animators start together. The circle is gone after 433 ms, and the loading
        // drawable is fully grown and opaque after 550 ms.
        val circleScaleDown = ObjectAnimator.ofFloat(view, "circleScale", 1f, 0f).apply {
            this.interpolator = interpolator
            duration = 433
        }
        
        val loadingScaleUp = ObjectAnimator.ofFloat(view, "loadingScale", 0.5f, 1f).apply {
            this.interpolator = interpolator
            duration = 550
        }
        
        val loadingAlphaUp = ObjectAnimator.ofFloat(view, "loadingAlpha", 0f, 1f).apply {
            this.interpolator = interpolator
            duration = 550
        }
        
        val loadingRotate = ObjectAnimator.ofFloat(view, "loadingRotation", 0f, 360f).apply {
            // Turns 360 degrees at constant speed every 800 ms. The end angle matches the start
            // angle, so each repeat joins the last without a jump.
            repeatCount = ValueAnimator.INFINITE
            duration = 800
            this.interpolator = LinearInterpolator()
        }
        
        showAnimatorSet.play(circleScaleDown)
            .with(loadingAlphaUp)
            .with(loadingScaleUp)
            .with(loadingRotate)
    }
    
    private fun <T : View> buildHideAnimators(view: T) {
        val interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f)
        
        val loadingAlphaDown = ObjectAnimator.ofFloat(view, "loadingAlpha", 1f, 0f).apply {
            this.interpolator = interpolator
            duration = 100
        }
        
        val circleScaleUp = ObjectAnimator.ofFloat(view, "circleScale", 0f, 1f).apply {
            this.interpolator = interpolator
            // Starts at 50 ms, in the middle of the fade, and ends at 250 ms.
            startDelay = 50
            duration = 200
        }
        
        hideAnimatorSet.play(loadingAlphaDown).with(circleScaleUp)
    }
    
    private fun drawFrame(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF) {
        canvas.save()
        canvas.scale(bean.scale, bean.scale, circleRectF.centerX(), circleRectF.centerY())
        canvas.rotate(bean.rotation, circleRectF.centerX(), circleRectF.centerY())
        bean.drawable?.let {
            it.setBounds(
                circleRectF.left.toInt(),
                circleRectF.top.toInt(),
                circleRectF.right.toInt(),
                circleRectF.bottom.toInt()
            )
            // Truncates to the 0 to 255 range, so 0.5 becomes 127.
            it.alpha = (bean.alpha * 255).toInt()
            it.draw(canvas)
        }
        canvas.restore()
    }
}
