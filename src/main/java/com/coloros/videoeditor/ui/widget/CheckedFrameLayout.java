/*
 * A FrameLayout that can be checked. While checked, its drawable state gains extra states that
 * selectors can react to, and the flag is passed to its direct children that are Checkable.
 */
package com.coloros.videoeditor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CheckedFrameLayout extends FrameLayout implements Checkable {

    /**
     * States merged into the drawable state only while checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.checked,
            android.R.attr.state_checked,
            android.R.attr.checkable
    };

    private boolean mChecked;

    public CheckedFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CheckedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes drawables and updates children; setting the current value
        // again does nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();

            // change children states if needed
            int count = getChildCount();
            // Only direct children are updated; Checkable views nested deeper are not reached.
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                }
            }
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;

        if (mChecked) {
            // Asks the parent for room for the extra states, then merges them in; with extraSpace
            // 0, this reserves 3 slots.
            drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }
}
