/*
 * A RecyclerView that clamps each fling component to ±MAX_VELOCITY pixels per second before the
 * normal fling handling runs, so a hard swipe travels a limited distance.
 */
package com.coloros.videoeditor.templateoperation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class TemplateOperationRecyclerView extends RecyclerView {

    public static final int MAX_VELOCITY = 3000;

    public TemplateOperationRecyclerView(Context context) {
        super(context);
    }

    public TemplateOperationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateOperationRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //控制滑动的速度
    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX = clampVelocity(velocityX);
        velocityY = clampVelocity(velocityY);
        return super.fling(velocityX, velocityY);
    }

    /**
     * 5000 becomes 3000 and -4200 becomes -3000, while 1200 is unchanged. Zero takes the else
     * branch and stays 0.
     */
    private int clampVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, MAX_VELOCITY);
        } else {
            return Math.max(velocity, -MAX_VELOCITY);
        }
    }


}
