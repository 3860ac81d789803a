/*
 * Shows a looping Lottie click hint inflated from a layout, which callers start and stop.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.common.R;

/**
 * 引导页点击动画
 **/
public class TemplateGuideClickLayout extends RelativeLayout {

    private LottieAnimationView lottieView;

    public TemplateGuideClickLayout(Context context) {
        this(context, null);
    }

    public TemplateGuideClickLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateGuideClickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View rootView = LayoutInflater.from(context).inflate(R.layout.template_guide_click_layout, this);
        initView(rootView);
    }

    public void initView(View view) {
        lottieView = view.findViewById(R.id.lottie_view);
        // Loads the animation from the assets path; a repeat count of -1 repeats it without end.
        lottieView.setAnimation("anim/click_guide.json");
        lottieView.setRepeatCount(-1);
    }

    public void startAnimation() {
        // The isAnimating checks mean repeated start or stop calls leave a running or stopped
        // animation untouched.
        if (!lottieView.isAnimating()) {
            lottieView.playAnimation();
        }
    }

    public void stopAnimation() {
        if (lottieView.isAnimating()) {
            lottieView.cancelAnimation();
        }
    }
}
