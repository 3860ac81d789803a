/*
 * Frame layout that places every child horizontally centered between its side paddings and
 * bottom-aligned above the bottom padding and the child's bottom margin, ignoring gravity and
 * other margins. setEnabled spreads the state to every descendant. setMenuClickable(false) makes
 * the layout take all touches away from its children.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomAlignmentFrameLayout extends FrameLayout {

    private boolean menuClickable = true;

    public BottomAlignmentFrameLayout(Context context) {
        this(context, null);
    }

    public BottomAlignmentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            // For example, with width 400, paddings of 20 and 20, and a child 100 wide, startX is
            // 20 + (400 - 40 - 100) / 2 = 150.
            final int startX = paddingLeft
                    + (getMeasuredWidth() - paddingLeft - paddingRight - childWidth) / 2;
            // For example, with height 600, bottom padding 10 and bottom margin 5, the child's
            // bottom is at 585 and its top at 585 minus its height. The cast holds for FrameLayout
            // params, which extend MarginLayoutParams.
            final int startY = bottom - top - paddingBottom
                    - ((MarginLayoutParams) (child.getLayoutParams())).bottomMargin;
            child.layout(startX, startY - childHeight, startX + childWidth, startY);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
    }

    public void setMenuClickable(boolean clickable) {
        menuClickable = clickable;
    }

    private void setChildrenEnabled(View parent, boolean enabled) {
        if (parent instanceof ViewGroup) {
            final ViewGroup parentGroup = (ViewGroup) parent;
            final int count = parentGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                final View child = parentGroup.getChildAt(index);
                child.setEnabled(enabled);
                // Nested groups are walked depth-first, so every descendant gets the same state.
                if (child instanceof ViewGroup) {
                    setChildrenEnabled(child, enabled);
                }
            }
        } else {
            parent.setEnabled(enabled);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the touch stream here keeps the child views from receiving any touch.
        if (!menuClickable) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
