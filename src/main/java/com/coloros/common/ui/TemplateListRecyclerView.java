/*
 * RecyclerView that hands each move, in raw coordinates together with the touch-down point, to a
 * listener and keeps a firstMoveY flag. The flag and the parent's intercept permission follow the
 * LiveDataBus key that SlideFrameLayout posts: true lets this list keep the gesture from its
 * parent and marks firstMoveY, while false hands interception back.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.event.LiveDataBus;

public class TemplateListRecyclerView extends RecyclerView {

    private float downX;
    private float downY;
    private boolean firstMoveY;
    private OnMoveTouchEventListener moveListener;

    public TemplateListRecyclerView(Context context) {
        super(context);
        initObserver();
    }

    public TemplateListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObserver();
    }

    public TemplateListRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initObserver();
    }

    private void initObserver() {
        // getContext must be a LifecycleOwner or the cast throws; each constructor registers one
        // observer, which LiveData removes when that owner is destroyed.
        LiveDataBus.get().with("key_notice_is_main_panel_moveing", Boolean.class).observe((LifecycleOwner) getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onMovingChanged(aBoolean);
            }

            public void onMovingChanged(Boolean aBoolean) {
                // firstMoveY is only ever raised here. It is cleared on ACTION_UP, ACTION_CANCEL
                // or through setIsFirstMoveY.
                if (aBoolean) {
                    firstMoveY = aBoolean;
                }
                if (getParent() != null) {
                    // Forwarding false as well as true means a diagonal move lets the parent
                    // intercept again.
                    getParent().requestDisallowInterceptTouchEvent(aBoolean);
                }
            }
        });
    }

    public interface OnMoveTouchEventListener {
        void onMoveEnd();

        void onMove(float moveX, float moveY, float downX, float downY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getRawX();
                downY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = e.getRawX();
                float moveY = e.getRawY();
                if (moveListener != null) {
                    moveListener.onMove(moveX, moveY, downX, downY);
                }
                break;
            // ACTION_UP and ACTION_CANCEL both call onMoveEnd and clear firstMoveY.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moveListener != null) {
                    moveListener.onMoveEnd();
                }

                firstMoveY = false;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    public boolean isFirstMoveY() {
        return firstMoveY;
    }

    public void setIsFirstMoveY(boolean isMoveY) {
        firstMoveY = isMoveY;
    }

    public void setOnMoveTouchEventListener(OnMoveTouchEventListener moveTouchEventListener) {
        this.moveListener = moveTouchEventListener;
    }
}
