/*
 * Bottom bar with cancel and done image buttons and a title, inflated from a layout and set up
 * from the BottomActionBar styled attributes. Clicks on either button reach one listener along
 * with the clicked view, so the listener tells the buttons apart by the view.
 * setButtonsClickable(false) makes the bar take every touch before its children see it.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;

public class BottomActionBar extends RelativeLayout implements View.OnClickListener {
    private ViewGroup mActionContainer;
    private ImageButton mCancelButton;
    private ImageButton mDoneButton;
    private TextView mTitleView;
    private OnActionItemClickListener mClickListener;
    private boolean mClickable = true;
    public interface OnActionItemClickListener {
        void onActionItemClick(View actionItemView);
    }

    public BottomActionBar(Context context) {
        this(context, null);
    }

    public BottomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so this returns the bar itself, and the lookups below
        // search its new children.
        mActionContainer = (ViewGroup) inflater.inflate(R.layout
                .editor_base_bottom_action_bar_layout, this, true);
        mCancelButton = mActionContainer.findViewById(R.id.editor_id_action_cancel);
        mDoneButton = mActionContainer.findViewById(R.id.editor_id_action_done);
        mTitleView = mActionContainer.findViewById(R.id.editor_id_title);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomActionBar,
                defStyleAttr, 0);
        // A button is made visible only when its drawable attribute is set; otherwise it keeps the
        // visibility from the layout. The click listener is attached either way.
        if (mCancelButton != null) {
            Drawable drawable = a.getDrawable(R.styleable.BottomActionBar_actionCancelDrawable);
            if (drawable != null) {
                mCancelButton.setVisibility(View.VISIBLE);
                mCancelButton.setImageDrawable(drawable);
            }
            mCancelButton.setOnClickListener(this);
        }

        if (mDoneButton != null) {
            Drawable drawable = a.getDrawable(R.styleable.BottomActionBar_actionDoneDrawable);
            if (drawable != null) {
                mDoneButton.setVisibility(View.VISIBLE);
                mDoneButton.setImageDrawable(drawable);
            }
            mDoneButton.setOnClickListener(this);
        }
        if (mTitleView != null) {
            ColorStateList titleColor = a.getColorStateList(R.styleable.BottomActionBar_titleTintColor);
            // One color list tints both the title background and its text; the background is then
            // removed regardless.
            if (titleColor != null) {
                mTitleView.setBackgroundTintList(titleColor);
                mTitleView.setTextColor(titleColor);
            }
            mTitleView.setBackground(null);
            String text = a.getString(R.styleable.BottomActionBar_titleText);
            // An empty or missing title attribute leaves the title's visibility as the layout set
            // it.
            if (!TextUtils.isEmpty(text)) {
                mTitleView.setText(text);
                mTitleView.setContentDescription(text);
                mTitleView.setVisibility(View.VISIBLE);
            }
        }
        // The TypedArray must be recycled once all attributes are read.
        a.recycle();
    }

    public void setTitle(CharSequence text) {
        // setTitle and the other title setters need the inflated layout to contain the title view.
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(text);
        mTitleView.setContentDescription(text);
    }

    public void setTitleBackground(int resId) {
        mTitleView.setBackgroundResource(resId);
    }

    public void setTitleContentDescription(String description) {
        mTitleView.setContentDescription(description);
    }

    public void setActionDoneEnable(boolean enabled) {
        if (mDoneButton != null) {
            mDoneButton.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View view) {
        Debugger.logDebug("BottomActionBar", "onClick.onActionItemClick, mClickListener = "
                + mClickListener);
        if (mClickListener != null) {
            mClickListener.onActionItemClick(view);
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mClickListener = listener;
    }

    public void setButtonsClickable(boolean clickable) {
        mClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the bar is not clickable, this returns true without asking super, so the bar keeps
        // the gesture and its buttons get no presses.
        return (!mClickable || super.onInterceptTouchEvent(ev));
    }
}
