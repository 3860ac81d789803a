/*
 * Coordinates the animations and drawing of a loading switch. A show set shrinks the circle away
 * while the loading drawable fades in, grows and spins without end. A hide set fades the drawable
 * out and brings the circle back. showLoading and hideLoading cancel the other set before starting
 * theirs. setupAnimations fills both sets for a target view and has to run first. drawFrame
 * applies the bean's scale, rotation and alpha to its drawable within circleRectF.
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

class NearLoadingSwitchTheme5 : NearLoadingSwitchDelegate {
    
    /**
     * Holds the show animators. Its infinite rotation keeps isRunning true until the set is
     * cancelled.
     */
    private val showAnimatorSet = AnimatorSet()
    private val hideAnimatorSet = AnimatorSet()

    override fun showLoading(bean: NearLoadingSwitchPropertyBean) {
        // A cancelled animator stays at its current value, but the explicit start values of the
        // show set reset it. For example, circleScale jumps back to 1 if the hide was midway.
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
        val interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f)
        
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
        
        // Linear timing keeps the speed the same where one 800 ms turn ends and the next begins.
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
        
        // Over 100 ms the drawable goes from opaque to invisible. The scale and rotation left by
        // the show set stay as they were.
        val loadingAlphaDown = ObjectAnimator.ofFloat(view, "loadingAlpha", 1f, 0f).apply {
            this.interpolator = interpolator
            duration = 100
        }
        
        val circleScaleUp = ObjectAnimator.ofFloat(view, "circleScale", 0f, 1f).apply {
            this.interpolator = interpolator
            startDelay = 50
            duration = 200
        }
        
        hideAnimatorSet.play(loadingAlphaDown).with(circleScaleUp)
    }
    
    private fun drawFrame(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF) {
        canvas.save()
        canvas.scale(bean.scale, bean.scale, circleRectF.centerX(), circleRectF.centerY())
        // Rotates by bean.rotation degrees about the centre of circleRectF.
        canvas.rotate(bean.rotation, circleRectF.centerX(), circleRectF.centerY())
        bean.drawable?.let {
            it.setBounds(
                circleRectF.left.toInt(),
                circleRectF.top.toInt(),
                circleRectF.right.toInt(),
                circleRectF.bottom.toInt()
            )
            // An alpha of 0.5 gives 127, since toInt truncates.
            it.alpha = (bean.alpha * 255).toInt()
            it.draw(canvas)
        }
        // Undoes the scale and rotation for whatever is drawn after this.
        canvas.restore()
    }
}
