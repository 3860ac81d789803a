/*
 * Runs the show and hide animations of a switch's loading indicator and draws that indicator from
 * a property bean. playAnimations must be called before show or hide, since it fills both
 * AnimatorSets with ObjectAnimators. These animate properties named circleScale, loadingScale,
 * loadingAlpha and loadingRotation on the target view, so the view must expose setters for those
 * names. show and hide each cancel the other's running set before starting their own. draw scales
 * and rotates the bean's drawable about the rect center and applies the bean's alpha.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.core.view.animation.PathInterpolatorCompat

import com.heytap.nearx.uikit.R

internal class NearLoadingSwitchTheme1 : NearLoadingSwitchDelegate {
    private val showAnimators = AnimatorSet()

    private val hideAnimators = AnimatorSet()

    override fun show(propertyBean: NearLoadingSwitchPropertyBean){
        // The two sets animate the same properties, so one must be stopped before the other
        // starts.
        if (hideAnimators.isRunning) {
            hideAnimators.cancel()

        }
        showAnimators.start()
    }

    override fun hide(propertyBean: NearLoadingSwitchPropertyBean){
        if (showAnimators.isRunning) {
            // The show set holds an infinitely repeating rotation and never ends on its own, so
            // hide is what stops it.
            showAnimators.cancel()
        }
        hideAnimators.start()
    }

    override fun getStyleRes(): Int{
        return R.style.NearLoadingSwitchStyleTheme1
    }

    override fun <T : View> playAnimations(target: T){
        createShowAnimators(target)
        createHideAnimators(target)
    }

    override fun draw(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF){
        drawLoading(canvas, bean, circleRectF)
    }

    /**
     * 创建显示 动画
     */
    private fun <T : View> createShowAnimators(view: T) {
        // The cubic curve with control points (0.3,0) and (0.1,1) starts fast and eases out.
        val panelAnimatorInterpolator: Interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1.0f)

        val backgroundFadeOutAnimator =
            ObjectAnimator.ofFloat(view, "circleScale", 1.0f, 0.0f).apply {
                interpolator = panelAnimatorInterpolator
                duration = 433
            }
        val fadeInScaleAnimator = ObjectAnimator.ofFloat(view, "loadingScale", 0.5f, 1.0f).apply {
            interpolator = panelAnimatorInterpolator
            duration = 550
        }

        val fadeInAnimator = ObjectAnimator.ofFloat(view, "loadingAlpha", 0.0f, 1.0f).apply {
            interpolator = panelAnimatorInterpolator
            duration = 550
        }

        val rotateAnimator = ObjectAnimator.ofFloat(view, "loadingRotation", 0f, 360f).apply {
            // One full turn every 800 ms, repeated until the set is cancelled.
            repeatCount = ObjectAnimator.INFINITE
            duration = 800
            interpolator = LinearInterpolator()
        }

        // All four animators start together: the circle shrinks over 433 ms while the loading
        // indicator grows from half size and fades in over 550 ms.
        showAnimators.play(backgroundFadeOutAnimator).with(fadeInAnimator)
            .with(fadeInScaleAnimator)
            .with(rotateAnimator)
    }

    /**
     * 创建隐藏动画
     */
    private fun <T : View> createHideAnimators(view: T) {
        val panelAnimatorInterpolator: Interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1.0f)

        val fadeOutAnimator = ObjectAnimator.ofFloat(view, "loadingAlpha", 1.0f, 0.0f).apply {
            interpolator = panelAnimatorInterpolator
            duration = 100
        }
        val backgroundFadeInAnimator =
                ObjectAnimator.ofFloat(view, "circleScale", 0.0f, 1.0f).apply {
                    interpolator = panelAnimatorInterpolator
                    // The circle starts growing 50 ms in and is back at full size at 250 ms, after
                    // the 100 ms fade-out of the indicator.
                    startDelay = 50
                    duration = 200
                }
        hideAnimators.play(fadeOutAnimator).with(backgroundFadeInAnimator)
    }

    private fun drawLoading(canvas: Canvas, propertyBean: NearLoadingSwitchPropertyBean, rectF: RectF){
        canvas.save()
        canvas.scale(
            propertyBean.scale,
            propertyBean.scale,
            rectF.centerX(),
            rectF.centerY()
        )
        // Both transforms pivot on the rect center and are undone by restore, so nothing leaks
        // into later drawing.
        canvas.rotate(propertyBean.rotation, rectF.centerX(), rectF.centerY())
        propertyBean.drawable?.let {
            it.setBounds(
                rectF.left.toInt(), rectF.top.toInt(),
                rectF.right.toInt(), rectF.bottom.toInt()
            )
        }
        // Maps the bean's 0..1 alpha to 0..255. For example, 0.5 gives 127 after truncation.
        propertyBean.drawable?.alpha = (propertyBean.alpha * 255).toInt()
        propertyBean.drawable?.draw(canvas)
        canvas.restore()
    }
}
