/*
 * Runs shared-element style view transitions with ViewPropertyAnimator. animateFromRect first
 * snaps a view so it overlaps a source rectangle and then animates its scale and translation back
 * to identity. animateFromRectWithImage goes the other way: it animates a view from its current
 * state down onto a source rectangle, and can narrow an image's clip toward a centred square as it
 * goes. Both use the same Bezier interpolator and property-driven duration, and forward start,
 * update and end events to an optional OnAnimationListener.
 */
package com.coloros.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.coloros.common.ui.anim.BezierInterpolator;

public class AnimationUtils {
    /**
     * One interpolator instance is shared by both animations so that they have the same easing
     * curve.
     */
    public static final BezierInterpolator bezierInterpolator = new BezierInterpolator(0.313, 0.0435, 0.221, 1.0, false);
    /**
     * Read once when the class loads, with 200 passed as the default; the value is used as the
     * animation length in milliseconds.
     */
    public static final int slideBackDuration = SystemProperties.getIntProperty("videoeditor.slide.back.duration", 200);

    /**
     * onAnimationUpdate receives the animated value of the ViewPropertyAnimator's underlying
     * animator, which runs from 0 at the start to 1 at the end.
     */
    public interface OnAnimationListener {
        void onAnimationStart();
        void onAnimationUpdate(float value);
        void onAnimationEnd();
    }

    public static void animateFromRect(Rect srcThumbRect, View target, OnAnimationListener listener) {
        // Clamping to 1 keeps the scale finite for a view that has not been laid out yet and still
        // has zero size.
        int dstThumbWidth = Math.max(1, target.getWidth());
        int dstThumbHeight = Math.max(1, target.getHeight());
        Rect realDstThumbBounds = new Rect();
        target.getGlobalVisibleRect(realDstThumbBounds);
        // Example: a 100x100 source over a 400x400 target gives a start scale of 0.25, and centres
        // (50,50) and (200,300) give translations of -150 and -250.
        float scaleX = ((float) srcThumbRect.width()) / ((float) (dstThumbWidth));
        float scaleY = ((float) srcThumbRect.height()) / ((float) (dstThumbHeight));
        float translationX = srcThumbRect.centerX() - realDstThumbBounds.centerX();
        float translationY = srcThumbRect.centerY() - realDstThumbBounds.centerY();

        // The pivot is set to the centre so that scaling leaves the centre fixed, which matches
        // the centre-to-centre translation.
        target.setPivotX(target.getWidth() / 2f);
        target.setPivotY(target.getHeight() / 2f);
        target.setTranslationX(translationX);
        target.setTranslationY(translationY);
        target.setScaleX(scaleX);
        target.setScaleY(scaleY);

        ViewPropertyAnimator animator = target.animate();

        if (listener != null) {
            animator .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            listener.onAnimationStart();
                        }
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            listener.onAnimationEnd();
                        }
            });

            animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float currentValue = (Float) animator.getAnimatedValue();
                    listener.onAnimationUpdate(currentValue);
                }
            });
        } else {
            // animate() returns the same animator for a view each time, so listeners from an
            // earlier call are cleared here or they would still fire.
            animator.setListener(null);
            animator.setUpdateListener(null);
        }

        animator.setInterpolator(bezierInterpolator);
        // Ends at scale 1 and translation 0, so the view lands back in its own layout position.
        animator.setDuration(slideBackDuration)
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .translationY(0f)
                .start();
    }

    public static void animateFromRectWithImage(Rect srcThumbRect, View target, View image,
                                                OnAnimationListener listener) {
        final int x = srcThumbRect.width();
        final int y = srcThumbRect.height();
        int dstThumbWidth = Math.max(1, target.getWidth());
        int dstThumbHeight = Math.max(1, target.getHeight());
        Rect realDstThumbBounds = new Rect();
        // Unlike animateFromRect, this uses the drawing rect in the view's own coordinates; its
        // centre becomes both the pivot and the centre of the clip square.
        target.getDrawingRect(realDstThumbBounds);
        Rect imgBounds = new Rect();
        Rect clipBounds = new Rect();
        if (image instanceof ImageView) {
            Drawable drawable = ((ImageView) image).getDrawable();
            if (drawable != null) {
                imgBounds.set(drawable.getBounds());
                int imgWidth = Math.max(1, imgBounds.width());
                int imgHeight = Math.max(1, imgBounds.height());
                // A drawable smaller than the target on both axes is scaled up until one axis
                // fills; for example, 540x360 in 1080x1920 gives fillScale max(0.5, 0.1875) = 0.5,
                // so the result is 1080x720.
                if (imgWidth < dstThumbWidth && imgHeight < dstThumbHeight) {
                    float fillScale = Math.max((float)imgWidth / (float) dstThumbWidth,
                                                (float)imgHeight / (float) dstThumbHeight);
                    imgWidth = (int) ((float) imgWidth / fillScale);
                    imgHeight = (int) ((float) imgHeight / fillScale);
                    if (imgBounds.left > 0) {
                        imgBounds.left = Math.max(0, imgBounds.left - (imgWidth - imgBounds.width() / 2));
                    }
                    if (imgBounds.top > 0) {
                        imgBounds.top = Math.max(0, imgBounds.top - (imgHeight - imgBounds.height() / 2));
                    }
                    imgBounds.right = imgWidth;
                    imgBounds.bottom = imgHeight;
                }
                // These steps fit the thumbnail to the image's aspect ratio and then make it
                // square on the shorter side; for example, target 1080x1920 with image 1080x720
                // gives height 720, width 1080, and then a 720x720 square.
                if (dstThumbWidth <= imgWidth) {
                    dstThumbHeight = imgHeight * dstThumbWidth / imgWidth;
                }
                if (dstThumbHeight <= imgHeight) {
                    dstThumbWidth = imgWidth * dstThumbHeight / imgHeight;
                }
                dstThumbWidth = Math.min(dstThumbWidth, dstThumbHeight);
                dstThumbHeight = dstThumbWidth;

                // Moves the image bounds so that they sit centred inside the target.
                int left = imgBounds.left + (target.getWidth() - imgBounds.width()) / 2;
                int top = imgBounds.top + (target.getHeight() - imgBounds.height()) / 2;
                imgBounds.set(left, top, left + imgBounds.width(), top + imgBounds.height());
                // The clip target is a square of side dstThumbWidth centred on the drawing rect;
                // the halves use integer division.
                clipBounds.set(realDstThumbBounds.centerX() - (dstThumbWidth / 2),
                                realDstThumbBounds.centerY() - (dstThumbHeight / 2),
                                realDstThumbBounds.centerX() + (dstThumbWidth / 2),
                                realDstThumbBounds.centerY() + (dstThumbHeight / 2));
            }
        }

        // Without an ImageView drawable, dstThumbWidth and dstThumbHeight stay as the full target
        // size, so the whole view is scaled onto the source size.
        float scaleX = (float) x / (float) dstThumbWidth;
        float scaleY = (float) y / (float) dstThumbHeight;
        int[] location = new int[2];
        // Window coordinates, the same space as getGlobalVisibleRect gives srcThumbRect in.
        target.getLocationInWindow(location);
        // Window position of the laid-out view, without its current translation and scale.
        float layoutLeft = location[0] - target.getTranslationX() - target.getPivotX() * (1f - target.getScaleX());
        float layoutTop = location[1] - target.getTranslationY() - target.getPivotY() * (1f - target.getScaleY());
        // The translation is measured from the layout position, so the end value moves the
        // target's centre onto the source centre whatever translation the view already has.
        float translationX = srcThumbRect.centerX() - (layoutLeft + target.getWidth() / 2f);
        float translationY = srcThumbRect.centerY() - (layoutTop + target.getHeight() / 2f);

        target.setPivotX(realDstThumbBounds.centerX());
        target.setPivotY(realDstThumbBounds.centerY());
        target.setTranslationX(target.getTranslationX());
        target.setTranslationY(target.getTranslationY());
        target.setScaleX(target.getScaleX());
        target.setScaleY(target.getScaleY());
        ViewPropertyAnimator animator = target.animate();

        if (listener != null) {
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    listener.onAnimationStart();

                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    listener.onAnimationEnd();
                }
            });

            // The image clip is animated only in this branch, that is, only when a listener is
            // passed.
            animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float currentValue = (Float) animator.getAnimatedValue();
                    listener.onAnimationUpdate(currentValue);
                    Rect r = new Rect();
                    // Each edge moves inward by its distance to the matching clipBounds edge times
                    // the animated value, so at 0 the clip equals imgBounds.
                    r.set((int) (imgBounds.left + Math.abs(clipBounds.left - imgBounds.left) * currentValue),
                            (int) (imgBounds.top + Math.abs(clipBounds.top - imgBounds.top) * currentValue),
                            (int) (imgBounds.right - Math.abs(clipBounds.right - imgBounds.right) * currentValue),
                            (int) (imgBounds.bottom - Math.abs(clipBounds.bottom - imgBounds.bottom) * currentValue));
                    image.setClipBounds(r);
                }
            });
        } else {
            animator.setListener(null);
            animator.setUpdateListener(null);
        }

        animator.setInterpolator(bezierInterpolator);
        animator.setDuration(slideBackDuration)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .translationX(translationX)
                .translationY(translationY)
                .start();
    }
}
