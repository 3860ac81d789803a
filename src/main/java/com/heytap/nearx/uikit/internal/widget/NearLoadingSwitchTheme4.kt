/*
 * Plays the show and hide animations of a loading switch and draws its loading drawable.
 * ObjectAnimator resolves the property names against the target view passed to setupAnimations,
 * which must be called before showLoading or hideLoading. Each of those two cancels the opposite
 * set if it is running, then starts its own. The show set keeps running until cancelled because
 * its spin never ends. draw hands off to drawFrame, which scales, rotates and fades the bean's
 * drawable about the centre of circleRectF.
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

class NearLoadingSwitchTheme4 : NearLoadingSwitchDelegate {
    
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

    override fun <T : View> setupAnimations(target: T) {
        buildShowAnimators(target)
        buildHideAnimators(target)
    }

    override fun draw(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF) {
        drawFrame(canvas, bean, circleRectF)
    }
    
    private fun <T : View> buildShowAnimators(view: T) {
        // Cubic Bezier with control points (0.3, 0) and (0.1, 1), shared by every eased animator
        // below.
        val interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f)
        
        val circleScaleDown = ObjectAnimator.ofFloat(view, "circleScale", 1f, 0f).apply {
            this.interpolator = interpolator
            duration = 433
        }
        
        // Starts at half size, so the drawable grows from 0.5 to 1 while it fades in over the same
        // 550 ms.
        val loadingScaleUp = ObjectAnimator.ofFloat(view, "loadingScale", 0.5f, 1f).apply {
            this.interpolator = interpolator
            duration = 550
        }
        
        val loadingAlphaUp = ObjectAnimator.ofFloat(view, "loadingAlpha", 0f, 1f).apply {
            this.interpolator = interpolator
            duration = 550
        }
        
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
        
        val loadingAlphaDown = ObjectAnimator.ofFloat(view, "loadingAlpha", 1f, 0f).apply {
            this.interpolator = interpolator
            duration = 100
        }
        
        // Regrows the circle from 0 to full scale after the 50 ms delay, overlapping the last half
        // of the fade-out.
        val circleScaleUp = ObjectAnimator.ofFloat(view, "circleScale", 0f, 1f).apply {
            this.interpolator = interpolator
            startDelay = 50
            duration = 200
        }
        
        hideAnimatorSet.play(loadingAlphaDown).with(circleScaleUp)
    }
    
    private fun drawFrame(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF) {
        canvas.save()
        // A uniform scale and a rotation about the same centre commute, so their order here does
        // not change the result.
        canvas.scale(bean.scale, bean.scale, circleRectF.centerX(), circleRectF.centerY())
        canvas.rotate(bean.rotation, circleRectF.centerX(), circleRectF.centerY())
        bean.drawable?.let {
            // Fractional edges are cut toward zero, so 20.9 becomes 20.
            it.setBounds(
                circleRectF.left.toInt(),
                circleRectF.top.toInt(),
                circleRectF.right.toInt(),
                circleRectF.bottom.toInt()
            )
            it.alpha = (bean.alpha * 255).toInt()
            it.draw(canvas)
        }
        // Balances the save even when the drawable is null.
        canvas.restore()
    }
}
