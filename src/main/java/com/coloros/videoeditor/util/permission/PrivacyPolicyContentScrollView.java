/*
 * A ScrollView whose height is capped by a dimension read from the max_width styleable attribute;
 * onMeasure lowers the parent's height limit to that cap before the normal measuring runs.
 */
package com.coloros.videoeditor.util.permission;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.coloros.videoeditor.main.R;

/**
 * @Description HaveMaxHeightScrollView
 */
public class PrivacyPolicyContentScrollView extends ScrollView {
    private int mHeight;

    public PrivacyPolicyContentScrollView(Context context) {
        super(context);
    }

    public PrivacyPolicyContentScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyPolicyContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PrivacyPolicyContentScrollView);
        // A missing attribute gives 0, which turns the cap off.
        mHeight = typedArray.getDimensionPixelOffset(R.styleable.PrivacyPolicyContentScrollView_max_width, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // The measure mode is kept and only the size is lowered. Example: a limit of 1200 px with
        // a cap of 800 measures against 800, while a limit of 500 stays at 500.
        heightMeasureSpec = mHeight > 0 ? MeasureSpec.makeMeasureSpec(Math.min(size, mHeight), mode) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
