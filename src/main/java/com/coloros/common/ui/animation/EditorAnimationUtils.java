/*
 * Static helpers that build ObjectAnimators for a view's translation or alpha, and run a list of
 * animators together as one AnimatorSet. The factory methods return null for a null view, so their
 * results need a null check before they go into a list for playAnimatorsTogether.
 */
package com.coloros.common.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;

/**
 * 统一动画工具类
 */
public class EditorAnimationUtils {

    /**
     * 创建位移动画
     * @param target 目标视图
     * @param isUpOrDown 上下方向为true，左右方向为false
     * @param start 起始位置
     * @param end 结束位置
     * @param duration 动画时长
     * @return ObjectAnimator
    */
    public static ObjectAnimator createTranslationAnimator(View target, boolean isUpOrDown, int start, int end, int duration) {
        if (target == null) {
            return null;
        }
        // The flag picks the translationY or translationX property; the int positions become float
        // values.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, isUpOrDown ? "translationY" : "translationX", start, end);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * 创建透明度渐变动画
     * @param target 目标视图
     * @param isFadeOrHide 渐显为true，渐隐为false
     * @param duration 动画时长
     * @return ObjectAnimator
    */
    public static ObjectAnimator createFadeAnimator(View target, boolean isFadeOrHide, int duration) {
        if (target == null) {
            return null;
        }
        // For a fade-in the view is made fully transparent at once, so it stays hidden during any
        // start delay before the animator runs.
        if (isFadeOrHide) {
            target.setAlpha(0f);
        }
        ObjectAnimator animator;
        if (isFadeOrHide) {
            animator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        } else {
            animator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        }
        animator.setDuration(duration);
        return animator;
    }

    /**
     * 同时播放一组动画
     * @param animators 动画列表
     * @param duration 动画时长
     * @param startTime 开始延迟
     * @param listener 动画结束监听
    */
    public static void playAnimatorsTogether(ArrayList<Animator> animators, int duration, int startTime, final OnEditorAnimationListener listener) {
        // A null or empty list starts nothing, and the listener is never called.
        if (animators != null && !animators.isEmpty()) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }
                }
            });
            // The set's duration is applied to every child, replacing the durations given to the
            // factory methods.
            set.setDuration(duration);
            set.setStartDelay(startTime);
            set.start();
        }
    }

    public interface OnEditorAnimationListener {
        void onAnimationFinished();
    }
}
