/*
 * A load-more footer for the SmartRefreshLayout library built on its InternalClassics base. The
 * constructor inflates a layout with arrow, progress and title views and sizes and fills them from
 * ClassicsFooter attributes. onStateChanged then switches their visibility and text as the refresh
 * layout reports states. The noMoreData flag, set through setNoMoreData, hides the arrow, stops
 * state updates except for hiding the title, and makes onFinish return 0.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsRefreshFooter extends InternalClassics<Object>implements RefreshFooter {

    public static final String LABEL_PULL_UP_TO_LOAD = null;
    public static final String LABEL_RELEASE_TO_LOAD = null;
    public static final String LABEL_LOADING = null;
    public static final String LABEL_LOAD_RELEASED = null;
    public static final String LABEL_REFRESHING = null;
    public static final String LABEL_NONE = null;
    public static final String LABEL_NO_MORE_DATA = null;
    protected String pullUpLabel;
    protected String releaseLabel;
    protected String loadReleasedLabel;
    protected String refreshingLabel;

    protected boolean noMoreData = false;
    private int arrowColor = 0xFF666666;

    public ClassicsRefreshFooter(Context context) {
        this(context, null);
    }

    public ClassicsRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The layout is inflated into this view, so the lookups below find its children. Casting
        // their layout params to RelativeLayout.LayoutParams requires the arrow and progress views
        // to sit in a RelativeLayout.
        inflate(context, R.layout.template_custom_refresh_foot, this);

        mArrowView = (ImageView) findViewById(R.id.srl_classics_arrow);
        mProgressView = (ImageView) findViewById(R.id.srl_classics_progress);
        mTitleText = (TextView) findViewById(R.id.srl_classics_title);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsFooter);
        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) mArrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
        // Gives the arrow the progress view's right margin so the two line up.
        lpArrow.rightMargin = lpProgress.rightMargin;
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableProgressSize, lpProgress.height);

        // srlDrawableSize is read after the specific size attributes, so when both are set it
        // wins; when an attribute is missing the current size is kept.
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpProgress.height);

        // Keeps the base class's finish duration unless the attribute is set.
        mFinishDuration = ta.getInt(R.styleable.ClassicsFooter_srlFinishDuration, mFinishDuration);
        // The attribute value is used as an index into SpinnerStyle.values, so it must be within
        // that array.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(R.styleable.ClassicsFooter_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal)];

        // The arrow drawable comes from the attribute, else from the layout itself, else from a
        // new ArrowDrawable in arrowColor.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableArrow)) {
            mArrowView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableArrow));
        } else if (mArrowView.getDrawable() == null) {
            mArrowDrawable = new ArrowDrawable();
            mArrowDrawable.setColor(arrowColor);
            mArrowView.setImageDrawable(mArrowDrawable);
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableProgress)) {
            mProgressView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableProgress));
        } else if (mProgressView.getDrawable() == null) {
            mProgressView.setImageDrawable(getContext().getDrawable(R.drawable.white_drawable_progress));
        }
        ta.recycle();

        mProgressView.animate().setInterpolator(null);//清除加载中的动画速度曲线（使之线性运动）
        // In the layout editor the progress state is shown with the arrow hidden; at runtime the
        // arrow shows and the progress view is hidden.
        mTitleText.setText(isInEditMode() ? loadReleasedLabel : pullUpLabel);

        if (isInEditMode()) {
            mArrowView.setVisibility(GONE);
        } else {
            mProgressView.setVisibility(GONE);
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        super.onFinish(layout, success);
        return noMoreData ? 0 : mFinishDuration;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(int... colors) {
        // Colours are applied only in the FixedBehind spinner style; other styles ignore them.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(colors);
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            View arrowView = mArrowView;
            if (noMoreData) {
                arrowView.setVisibility(GONE);
            } else {
                arrowView.setVisibility(VISIBLE);
            }
        }
        return true;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        View arrowView = mArrowView;
        mTitleText.setVisibility(View.INVISIBLE);
        if (noMoreData) return;
        switch (newState) {
            case None:
                arrowView.setVisibility(VISIBLE);
                break;
            case PullUpToLoad:
                mTitleText.setText(pullUpLabel);
                break;
            case Loading:
                arrowView.setVisibility(View.GONE);
                mTitleText.setVisibility(View.VISIBLE);
                // Loading shows a string resource instead of one of the label fields.
                mTitleText.setText(R.string.loading);
                break;
            case ReleaseToLoad:
                mTitleText.setText(releaseLabel);
                // Animates the arrow's rotation to 0 rather than setting it at once.
                arrowView.animate().rotation(0);
                break;
            case LoadReleased:
                arrowView.setVisibility(View.GONE);
                mTitleText.setText(loadReleasedLabel);
                break;
            case Refreshing:
                mTitleText.setText(refreshingLabel);
                arrowView.setVisibility(View.GONE);
                break;
            default:
        }
    }
}
