/*
 * Draws and animates a pill-shaped switch; all sizes, colors and animated values are kept in a
 * NearSwitchPropertyBean supplied by the caller. startAnimation must run first, because it creates
 * the interpolator and the two thumb-width animators that animateToggle reuses. animateToggle
 * drives the view's circleTranslation, innerCircleAlpha, barColor and circleScaleX properties
 * through ObjectAnimator, so the view must expose matching setters. Each draw computes trackRect,
 * which holds the thumb's bounds, and the inner circle rect, then paints track, thumb and inner
 * circle in that order.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat
import com.heytap.nearx.uikit.utils.NearViewUtil

/**
 * 绘制和动画的执行全部交给委托类
 *
 */
open class NearSwitchTheme1 : NearSwitchDelegate {
    /**
     * Snaps the bean to a state's resting values: the thumb goes to maxTranslationX when checked
     * and 0 otherwise, and the inner circle is hidden when checked. Unlike updateViewState, it
     * does not mirror the thumb position for RTL.
     */
    override fun updateProperties(isChecked: Boolean, nearSwitchPropertyBean: NearSwitchPropertyBean) {
        nearSwitchPropertyBean.translationX = if (isChecked) nearSwitchPropertyBean.maxTranslationX else 0
        nearSwitchPropertyBean.innerAlpha = if (isChecked) 0f else 1f
        nearSwitchPropertyBean.barColor = if (isChecked) nearSwitchPropertyBean.onPosition else nearSwitchPropertyBean.offPosition
    }

    override fun <T : View> animateToggle(
        view: T, isChecked: Boolean, isRtl: Boolean,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    ) {
        // The target offset is mirrored for RTL. In LTR, checked gives maxTranslationX and
        // unchecked gives 0; in RTL it is the reverse. The animation starts from the bean's
        // current translationX, so an interrupted toggle continues from where the thumb is.
        val changeCircleX: Int = when {
            isRtl -> if (!isChecked) nearSwitchPropertyBean.maxTranslationX else 0
            else -> if (isChecked) nearSwitchPropertyBean.maxTranslationX else 0
        }
        val animatorX = ObjectAnimator.ofInt(
            view, "circleTranslation",
            nearSwitchPropertyBean.translationX, changeCircleX
        )
        // 383 ms matches the scale pair: the enlarge runs from 0 to 133 ms, and the shrink starts
        // at 133 ms and lasts 250 ms, ending at 383 ms.
        animatorX.setDuration(383)
        val endAlpha = if (isChecked) 0f else 1f
        val animatorReplace =
            ObjectAnimator.ofFloat(view, "innerCircleAlpha", nearSwitchPropertyBean.innerAlpha, endAlpha)
        animatorReplace.duration = 100
        // 根据点击切换属性，改变目标值
        val changeTo = if (isChecked) nearSwitchPropertyBean.onPosition else nearSwitchPropertyBean.offPosition
        // ArgbEvaluator blends each color channel separately. Without it, ofInt would step through
        // the packed int and pass through unrelated colors.
        val onTrackColorChange = ObjectAnimator.ofInt(view, "barColor", nearSwitchPropertyBean.barColor, changeTo).apply {
            duration = 450
            setEvaluator(ArgbEvaluator())
        }
        // A previous toggle that is still running is stopped first, so two sets never drive the
        // same properties at once.
        animatorSet?.apply {
            if (this.isRunning) {
                cancel()
                end()
            }
        }
        // The new set is also stored in the animatorSet field, so the next toggle and
        // cancelAnimation can reach it.
        val animatorSet = AnimatorSet().apply { this@NearSwitchTheme1.animatorSet = this }
        animatorSet.interpolator = interpolator
        // All five animators start together, and the shrink animator's own startDelay makes the
        // thumb widen and then narrow. The scale animators are lateinit, so calling this before
        // startAnimation throws UninitializedPropertyAccessException.
        animatorSet.play(scaleXEnlargeAnimator)
            .with(scaleXShrinkAnimator)
            .with(animatorX)
            .with(animatorReplace)
            .with(onTrackColorChange)
        animatorSet.start()
    }

    /**
     * Only builds the animators; nothing runs until animateToggle. Calling it again replaces them
     * with animators bound to the new view.
     */
    override fun <T : View> startAnimation(view: T) {
        setupAnimators(view)
    }

    /**
     * --------------成员属性-------------start
     */
    private lateinit var interpolator: Interpolator
    private lateinit var scaleXEnlargeAnimator: Animator
    private lateinit var scaleXShrinkAnimator: Animator

    /**
     * 动画集合
     */
    private var animatorSet: AnimatorSet? = null
    private val trackPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val innerCirclePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Despite its name, this holds the thumb's bounds. draw recomputes it each time, and
     * drawBackground and computeInnerCircleRect read it.
     */
    override val trackRect: RectF = RectF()
    private val innerCircleRect: RectF = RectF()
    /**
     * --------------成员属性-------------end
     */

    /**
     * 初始化动画
     */
    private fun <T : View> setupAnimators(view: T) {
        interpolator=PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1.0f)
        // The thumb stretches to 1.3× its width over 133 ms, then returns to 1.0× over 250 ms
        // after a 133 ms delay.
        scaleXEnlargeAnimator = ObjectAnimator.ofFloat(view, "circleScaleX", 1.0f, 1.3f).apply {
            duration = 133
        }
        scaleXShrinkAnimator = ObjectAnimator.ofFloat(view, "circleScaleX", 1.3f, 1.0f).apply {
            startDelay = 133
            duration = 250
        }
    }

    override fun draw(
        canvas: Canvas,
        isChecked: Boolean,
        isRtl: Boolean,
        isTrackAnimationRunning: Boolean,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    ) {
        // trackRect must be set before the inner circle rect and drawBackground read it. The inner
        // circle rect is refreshed only while visible is true, which is also the only time it is
        // drawn.
        computeTrackRect(isChecked, isTrackAnimationRunning, nearSwitchPropertyBean)
        if (nearSwitchPropertyBean.visible) {
            computeInnerCircleRect(nearSwitchPropertyBean)
        }
        drawTrack(canvas, isChecked, isRtl, nearSwitchPropertyBean)
        drawBackground(canvas, isChecked, isRtl, nearSwitchPropertyBean)
        if (nearSwitchPropertyBean.visible) {
            drawInnerCircle(canvas, isChecked, isRtl, nearSwitchPropertyBean)
        }
    }

    /**
     * end() jumps a started set to its final values, so the thumb lands in its target state
     * instead of freezing midway. A null set, or one that never started, is left alone.
     */
    override fun cancelAnimation() {
        animatorSet?.run {
            if (isStarted) {
                end()
            }
        }
    }

    override fun reset() {
        /* no-op */
    }

    private fun drawTrack(
        canvas: Canvas, isChecked: Boolean, isRtl: Boolean,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    ) {
        canvas.save()
        // In LTR, the animated barColor is overwritten by the fixed onColor or offColor, so the
        // track color animates only in RTL.
        trackPaint.color = nearSwitchPropertyBean.barColor
        if (!isRtl) {
            trackPaint.color = if (isChecked) nearSwitchPropertyBean.onColor else nearSwitchPropertyBean.offColor
        }
        // A radius of half the height gives fully round ends. The rect spans topPadding to width +
        // topPadding on both axes' offsets, using height for the bottom.
        val radius: Float = nearSwitchPropertyBean.height / 2f
        // The float-coordinate overload of drawRoundRect exists only from API 21; older versions
        // get an equivalent RectF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(
                nearSwitchPropertyBean.topPadding.toFloat(),
                nearSwitchPropertyBean.topPadding.toFloat(),
                (nearSwitchPropertyBean.width + nearSwitchPropertyBean.topPadding).toFloat(),
                (nearSwitchPropertyBean.height + nearSwitchPropertyBean.topPadding).toFloat(),
                radius, radius, trackPaint
            )
        } else {
            canvas.drawRoundRect(
                RectF(
                    nearSwitchPropertyBean.topPadding.toFloat(),
                    nearSwitchPropertyBean.topPadding.toFloat(),
                    (nearSwitchPropertyBean.width + nearSwitchPropertyBean.topPadding).toFloat(),
                    (nearSwitchPropertyBean.height + nearSwitchPropertyBean.topPadding).toFloat()
                ),
                radius, radius, trackPaint
            )
        }
        canvas.restore()
    }


    private fun drawBackground(
        canvas: Canvas, isChecked: Boolean, isRtl: Boolean,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    ) {
        canvas.save()
        canvas.scale(
            nearSwitchPropertyBean.barScaleX, nearSwitchPropertyBean.barScaleX,
            trackRect.centerX(), trackRect.centerY()
        )
        // In RTL the thumb uses onBarColor or offBarColor; in LTR that color is replaced with
        // shadowOnColor or shadowOffColor.
        backgroundPaint.color = if (isChecked) nearSwitchPropertyBean.onBarColor else nearSwitchPropertyBean.offBarColor
        if (!isRtl) {
            backgroundPaint.color = if (isChecked) nearSwitchPropertyBean.shadowOnColor else nearSwitchPropertyBean.shadowOffColor
        }
        // With thumbScaleX at 1, trackRect is a thumbSize square, so this radius draws a circle;
        // when the thumb is stretched, it becomes a pill.
        val radius: Float = nearSwitchPropertyBean.thumbSize / 2f
        canvas.drawRoundRect(trackRect, radius, radius, backgroundPaint)
        canvas.restore()
    }

    private fun computeTrackRect(
        isChecked: Boolean,
        isRtl: Boolean,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    ) {
        val trackLeft: Float
        val trackRight: Float
        // Checked anchors the right edge, so widening grows leftward; unchecked anchors the left
        // edge. Example: width 40, leftPadding 2, topPadding 0, maxTranslationX 16, thumbSize 20,
        // scale 1. Checked with translationX 16 gives right 40−2−0 = 38 and left 18. Unchecked
        // with translationX 0 gives left 2 and right 22.
        if (isChecked) {
            if (!isRtl) {
                trackRight = ((nearSwitchPropertyBean.width - nearSwitchPropertyBean.leftPadding -
                        (nearSwitchPropertyBean.maxTranslationX - nearSwitchPropertyBean.translationX)) +
                        nearSwitchPropertyBean.topPadding).toFloat()
                trackLeft = trackRight - nearSwitchPropertyBean.thumbSize * nearSwitchPropertyBean.thumbScaleX
            } else {
                trackLeft = (nearSwitchPropertyBean.leftPadding +
                        nearSwitchPropertyBean.translationX + nearSwitchPropertyBean.topPadding).toFloat()
                trackRight = trackLeft + nearSwitchPropertyBean.thumbSize * nearSwitchPropertyBean.thumbScaleX
            }
        } else {
            if (isRtl) {
                trackRight = ((nearSwitchPropertyBean.width - nearSwitchPropertyBean.leftPadding -
                        (nearSwitchPropertyBean.maxTranslationX - nearSwitchPropertyBean.translationX)) +
                        nearSwitchPropertyBean.topPadding).toFloat()
                trackLeft = trackRight - nearSwitchPropertyBean.thumbSize * nearSwitchPropertyBean.thumbScaleX +
                        nearSwitchPropertyBean.topPadding
            } else {
                trackLeft = (nearSwitchPropertyBean.leftPadding +
                        nearSwitchPropertyBean.translationX + nearSwitchPropertyBean.topPadding).toFloat()
                trackRight = trackLeft + nearSwitchPropertyBean.thumbSize * nearSwitchPropertyBean.thumbScaleX
            }
        }
        // 排版位置，上下间距位置为（配置高度-轨道高度）/2
        val trackTop: Float =
            (nearSwitchPropertyBean.height - nearSwitchPropertyBean.thumbSize) / 2f + nearSwitchPropertyBean.topPadding
        val trackBottom: Float = trackTop + nearSwitchPropertyBean.thumbSize
        // 设置轨道矩形大小
        trackRect.set(trackLeft, trackTop, trackRight, trackBottom)
    }

    private fun drawInnerCircle(
        canvas: Canvas, isChecked: Boolean, isRtl: Boolean,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    ) {
        canvas.save()

        // 根据背景缩放设置内余弦缩放
        canvas.scale(
            nearSwitchPropertyBean.barScaleX, nearSwitchPropertyBean.barScaleX,
            trackRect.centerX(), trackRect.centerY()
        )
        val radius: Float = nearSwitchPropertyBean.innerCircleSize / 2f
        innerCirclePaint.color = nearSwitchPropertyBean.innerCircleOnColor
        // In RTL the color is innerCircleOnColor in both states; in LTR it is innerOnColor or
        // innerOffColor.
        if (!isRtl) {
            innerCirclePaint.color = if (isChecked) nearSwitchPropertyBean.innerOnColor else nearSwitchPropertyBean.innerOffColor
        }
        // Paint.setColor also sets alpha from the color, so unchecked draws use the color's own
        // alpha. When checked, innerAlpha is mapped from 0..1 to 0..255; for example, 0.5 becomes
        // 127.
        if (isChecked) {
            // 根据属性当前值计算得到的透明度值
            innerCirclePaint.alpha = (nearSwitchPropertyBean.innerAlpha * 255).toInt()
        }
        // 绘制内余弦
        canvas.drawRoundRect(innerCircleRect, radius, radius, innerCirclePaint)
        canvas.restore()
    }

    /**
     * 根据轨道矩形大小、轨道尺寸计算内余弦矩形大小
     *
     */
    private fun computeInnerCircleRect(nearSwitchPropertyBean: NearSwitchPropertyBean) {
        // Insets trackRect by thumbInset on every side. For example, a trackRect of 18..38 by
        // 2..22 with an inset of 4 gives 22..34 by 6..18.
        val innerCircleLeft: Float = trackRect.left + nearSwitchPropertyBean.thumbInset
        val innerCircleRight: Float = trackRect.right - nearSwitchPropertyBean.thumbInset

        // 计算巨型的高度和
        val innerCircleTop: Float = trackRect.top + nearSwitchPropertyBean.thumbInset
        val innerCircleBottom: Float = trackRect.bottom - nearSwitchPropertyBean.thumbInset
        innerCircleRect.set(innerCircleLeft, innerCircleTop, innerCircleRight, innerCircleBottom)
    }

    override fun updateViewState(
        isChecked: Boolean,
        view: View,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    ) {
        // Sets the resting values directly and mirrors the thumb for RTL: when checked, the thumb
        // sits at 0 in RTL and at maxTranslationX in LTR.
        val isRtl = NearViewUtil.isRtl(view)
        if (isRtl) {
            nearSwitchPropertyBean.translationX = if (isChecked) 0 else nearSwitchPropertyBean.maxTranslationX
        } else {
            nearSwitchPropertyBean.translationX = if (isChecked) nearSwitchPropertyBean.maxTranslationX else 0
        }
        nearSwitchPropertyBean.innerAlpha = (if (isChecked) 0 else 1).toFloat()
        nearSwitchPropertyBean.barColor = if (isChecked) nearSwitchPropertyBean.onPosition else nearSwitchPropertyBean.offPosition
    }
}
