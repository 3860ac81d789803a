/*
 * Scrolls one line of text sideways by moving a container that holds two copies of the same text.
 * startScroll waits 600 ms and measures the gap between the copies. It then animates the
 * container's X translation across that gap, at a speed read from a dimension resource, for three
 * passes, and tells the listener when it ends. setText and the styling setters apply each value to
 * both copies, so they always match. stopScroll, or detaching from the window, cancels the run and
 * drops any pending start.
 */
package com.coloros.videoeditor.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;

public class LoopScrollTextView extends HorizontalScrollView {

    private View mScrollContainer;
    private SuitableSizeG2TextView mFirstText;
    private SuitableSizeG2TextView mSecondText;
    private ValueAnimator mScrollAnimator;
    /**
     * Scroll speed in pixels per second, read from a dimension and truncated to int.
     */
    private int mScrollSpeed;
    private Interpolator mInterpolator;
    private boolean isRtl;
    private OnScrollEndListener mScrollEndListener;

    public LoopScrollTextView(Context context) {
        super(context);
        initViews();
    }

    public LoopScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoopScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs the delayed start, so stopScroll can remove it.
     */
    private Handler handler = new Handler();

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added as the only child; the two text copies live
        // inside it.
        mScrollContainer = inflater.inflate(R.layout.layout_loop_scroll, this, false);
        addView(mScrollContainer);

        mFirstText = mScrollContainer.findViewById(R.id.tv_first);
        mSecondText = mScrollContainer.findViewById(R.id.tv_second);

        mScrollSpeed = (int) getContext().getResources().getDimension(R.dimen.editor_ai_template_scroll_speed);
        // Read once here; a later change of layout direction is not picked up.
        isRtl = ScreenUtils.isLayoutRtl(getContext());
    }

    public void startScroll() {
        // A running animator blocks a new start both here and in the delayed task, since two calls
        // within the delay would each post a task.
        if (mScrollAnimator != null && mScrollAnimator.isRunning()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScrollAnimator != null && mScrollAnimator.isRunning()) {
                    return;
                }
                // The gap is the distance between the two copies' left edges, so both must already
                // be laid out. In LTR the container moves left by this gap; in RTL the signed gap
                // is used as the end value.
                int scrollDistance = mSecondText.getLeft() - mFirstText.getLeft();
                Debugger.logDebug("LoopScrollTextView", "startScroll offset = " +
                        scrollDistance);
                if (isRtl) {
                    mScrollAnimator = ValueAnimator.ofFloat(0, scrollDistance);
                } else {
                    mScrollAnimator = ValueAnimator.ofFloat(0, -scrollDistance);
                }
                // Integer division: a 350 px gap at 100 px per second gives 350 / 100 = 3, so each
                // pass lasts 3000 ms.
                mScrollAnimator.setDuration((Math.abs(scrollDistance) / mScrollSpeed) * 1000);
                if (mInterpolator == null) {
                    mInterpolator = new LinearInterpolator();
                }
                mScrollAnimator.setInterpolator(mInterpolator);
                mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float translationX = (float) animation.getAnimatedValue();
                        mScrollContainer.setTranslationX(translationX);
                    }
                });
                mScrollAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Fires once after the last pass, and also when stopScroll cancels a
                        // running animator, because cancel ends the animation.
                        if (mScrollEndListener != null) {
                            mScrollEndListener.onScrollEnd();
                        }
                    }
                });
                // Two repeats give three passes, each starting again from translation 0.
                mScrollAnimator.setRepeatCount(2);
                mScrollAnimator.start();
            }
        }, 600);
    }

    public void setText(String text) {
        mFirstText.setText(text);
        mSecondText.setText(text);
    }

    public void setTextSize(int size) {
        mFirstText.setTextSize(size);
        mSecondText.setTextSize(size);
    }

    public void setTextColor(int color) {
        mFirstText.setTextColor(color);
        mSecondText.setTextColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // The selected state is passed to both text copies.
        mFirstText.setSelected(selected);
        mSecondText.setSelected(selected);
    }

    public void stopScroll() {
        Debugger.logDebug("LoopScrollTextView", "stopScroll");
        if (mScrollAnimator != null) {
            if (mScrollAnimator.isRunning()) {
                // Translation is reset only if the animator was running; after a finished run, the
                // container stays where the last pass left it.
                mScrollAnimator.cancel();
                mScrollContainer.setTranslationX(0);
            }
            mScrollAnimator.removeAllUpdateListeners();
        }
        // Drops any start still waiting out its 600 ms delay.
        handler.removeCallbacksAndMessages(null);
    }

    public void setItemOnTouchListener(OnTouchListener listener) {
        mFirstText.setOnTouchListener(listener);
        mSecondText.setOnTouchListener(listener);
    }

    public void setItemOnClickListener(OnClickListener listener) {
        mFirstText.setOnClickListener(listener);
        mSecondText.setOnClickListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator and any pending start when the view leaves the window.
        stopScroll();
    }

    public void setOnScrollEndListener(OnScrollEndListener scrollEndListener) {
        this.mScrollEndListener = scrollEndListener;
    }

    public interface OnScrollEndListener {
        void onScrollEnd();
    }
}
