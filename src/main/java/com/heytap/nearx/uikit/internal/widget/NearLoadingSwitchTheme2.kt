/*
 * Animates a loading switch between its plain circle and a spinning loading drawable, and draws
 * that drawable. setupAnimations binds two animator sets to the target view's circleScale,
 * loadingScale, loadingAlpha and loadingRotation properties. showLoading and hideLoading each
 * cancel the other set before starting their own. draw paints the bean's drawable in circleRectF
 * using the bean's scale, rotation and alpha. setupAnimations must run first, or both sets start
 * empty.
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

class NearLoadingSwitchTheme2 : NearLoadingSwitchDelegate {
    
    /**
     * The spin in this set repeats forever, so the set stays running until hideLoading cancels it.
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
     * Each call adds new animators to both sets rather than replacing the old ones.
     */
    override fun <T : View> setupAnimations(target: T) {
        buildShowAnimators(target)
        buildHideAnimators(target)
    }

    override fun draw(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF) {
        drawFrame(canvas, bean, circleRectF)
    }
    
    private fun <T : View> buildShowAnimators(view: T) {
        // Cubic Bezier easing with control points (0.3, 0) and (0.1, 1) gives a slow start and a
        // long ease-out.
        val interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f)
        
        // circle scale down
        val circleScaleDown = ObjectAnimator.ofFloat(view, "circleScale", 1f, 0f).apply {
            this.interpolator = interpolator
            duration = 433
        }
        
        // loading scale up
        val loadingScaleUp = ObjectAnimator.ofFloat(view, "loadingScale", 0.5f, 1f).apply {
            this.interpolator = interpolator
            duration = 550
        }
        
        // loading alpha up
        val loadingAlphaUp = ObjectAnimator.ofFloat(view, "loadingAlpha", 0f, 1f).apply {
            this.interpolator = interpolator
            duration = 550
        }
        
        // loading rotate, repeat
        val loadingRotate = ObjectAnimator.ofFloat(view, "loadingRotation", 0f, 360f).apply {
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
        
        // loading alpha down
        val loadingAlphaDown = ObjectAnimator.ofFloat(view, "loadingAlpha", 1f, 0f).apply {
            this.interpolator = interpolator
            duration = 100
        }
        
        // circle scale up
        val circleScaleUp = ObjectAnimator.ofFloat(view, "circleScale", 0f, 1f).apply {
            this.interpolator = interpolator
            // The circle starts regrowing halfway through the 100 ms fade, so the hide lasts 250
            // ms. loadingScale and loadingRotation keep their last values.
            startDelay = 50
            duration = 200
        }
        
        hideAnimatorSet.play(loadingAlphaDown).with(circleScaleUp)
    }
    
    private fun drawFrame(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF) {
        canvas.save()
        // Scale and rotation share the centre of circleRectF, so the drawable shrinks and spins in
        // place.
        canvas.scale(bean.scale, bean.scale, circleRectF.centerX(), circleRectF.centerY())
        canvas.rotate(bean.rotation, circleRectF.centerX(), circleRectF.centerY())
        bean.drawable?.let {
            it.setBounds(
                circleRectF.left.toInt(),
                circleRectF.top.toInt(),
                circleRectF.right.toInt(),
                circleRectF.bottom.toInt()
            )
            // Drawable alpha runs from 0 to 255 and is truncated here, so a bean alpha of 0.5
            // gives 127.
            it.alpha = (bean.alpha * 255).toInt()
            it.draw(canvas)
        }
        // This runs even with no drawable, so the scale and rotation never carry over into later
        // drawing.
        canvas.restore()
    }
}
