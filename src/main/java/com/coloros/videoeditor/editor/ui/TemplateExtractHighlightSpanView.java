/*
 * Shows a white frame whose width the user changes by dragging its right handle, and reports each
 * width to an OnTouchEndListener. Widths are pixel values from ZoomUtil: the frame starts at the
 * width for 1000000 and is held between the widths for 500000 and 2000000, and updateMaxLength can
 * lower that upper bound. dispatchTouchEvent locks each gesture to horizontal or vertical so that
 * vertical drags go to the parent. onTouchEvent passes on touches over the frame and consumes
 * those outside it. The right handle's listener does the resizing and reports the start, each
 * change and the end.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.ui.ZoomUtil;

public class TemplateExtractHighlightSpanView extends RelativeLayout {
    private static final String TAG = "TemplateExtractHighlightSpanView";
    private static final int DRAG_STATE_NONE = -1;
    private static final int DRAG_STATE_HORIZONTAL = 2;
    private static final int DRAG_STATE_VERTICAL = 1;

    private OnTouchEndListener mOnTouchEndListener;

    private int maxLength;
    private int minLength;
    private View leftHandleView;
    private View rightHandleView;
    private View spanFrameView;

    private float touchDownX, touchDownY;

    private int spanFrameStartX = -1;
    private int spanFrameEndX = -1;

    /**
     * Direction chosen for the current gesture. It stays set until up or cancel, so later moves
     * skip the choice.
     */
    private int dragState = DRAG_STATE_NONE;

    public TemplateExtractHighlightSpanView(Context context) {
        this(context, null);
    }

    public TemplateExtractHighlightSpanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLengths();
        initViews();
    }

    public void setOnTouchEndListener(OnTouchEndListener mOnTouchEndListener) {
        this.mOnTouchEndListener = mOnTouchEndListener;
        // Reports the current frame width at once, so a new listener starts with the right value
        // without waiting for a drag.
        if (this.mOnTouchEndListener != null) {
            ViewGroup.LayoutParams rightSpanLayoutParams = spanFrameView.getLayoutParams();
            this.mOnTouchEndListener.onWidthChanged(rightSpanLayoutParams.width);
        }
    }

    public View getSpanFrameView() {
        return spanFrameView;
    }

    private void initLengths() {
        // The bounds use ZoomUtil's time-to-pixel scale at construction, so they reflect the zoom
        // at that moment.
        minLength = (int) ZoomUtil.getInstance()
                .timeToPixels(500000L);
        maxLength = (int) ZoomUtil.getInstance()
                .timeToPixels(2000000L);
    }

    public void updateMaxLength(int maxLen) {
        // Can only lower the bound: Math.min keeps the smaller value. Example: a bound of 400 with
        // maxLen 300 becomes 300, and a later call with 500 leaves it at 300.
        maxLength = Math.min(maxLength, maxLen);
        Debugger.logDebug(TAG, "updateMaxLength mSpanFrameMaxLength:" + maxLength);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.engine_template_highlight_view, this);
        leftHandleView = findViewById(R.id.edit_extract_view_leftHandle);
        rightHandleView = findViewById(R.id.edit_extract_view_rightHandle);
        spanFrameView = findViewById(R.id.edit_extract_span_frame);

        leftHandleView.setBackgroundResource(R.drawable.engine_preview_thumbnail_template_left_hand);
        rightHandleView.setBackgroundResource(R.drawable.engine_preview_thumbnail_template_right_hand);

        spanFrameView.setBackgroundResource(R.drawable.edit_drawable_corner_white);
        long width = ZoomUtil.getInstance().timeToPixels(1000000L);
        Debugger.logDebug(TAG, "width:" + width);
        ViewGroup.LayoutParams layoutParams = spanFrameView.getLayoutParams();
        layoutParams.width = (int) width;

        // Only the right handle gets a listener; the left handle is drawn but does not resize
        // anything.
        rightHandleView.setOnTouchListener(new RightHandleViewOnTouchListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                // Asks the parent not to intercept until the direction of the gesture is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getRawX() - touchDownX);
                float dy = Math.abs(event.getRawY() - touchDownY);
                // barely moved
                if (dx < 1 && dy < 1) {
                    // Moves under 1 px on both axes return false without reaching the children or
                    // onTouchEvent.
                    return false;
                }
                if (dragState == DRAG_STATE_NONE) {
                    if (dx < dy) { // dragging vertically, let the parent handle the event
                        dragState = DRAG_STATE_VERTICAL;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        // Returning false keeps this move from the children. Later moves still go
                        // to super, since dragState is no longer NONE.
                        return false;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        dragState = DRAG_STATE_HORIZONTAL;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel clear the lock so the next gesture chooses its direction again.
                dragState = DRAG_STATE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                dragState = DRAG_STATE_NONE;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // -1 means the frame's screen bounds are not cached yet. They are read again on every down,
        // and on the first touch that reaches here while not cached.
        if (spanFrameEndX == -1 || event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            spanFrameView.getLocationOnScreen(location);
            spanFrameStartX = location[0];
            spanFrameEndX = location[0] + spanFrameView.getWidth();
        }
        float x = event.getRawX();
        Debugger.logDebug(TAG, "rawX:" + x
                + ",mSpanFrameStartX:" + spanFrameStartX + ",mSpanFrameEndX:" + spanFrameEndX);
        // Touches over the frame's horizontal span are not consumed and go on to the next handler;
        // touches outside it are consumed. Only x is compared.
        if (x > spanFrameStartX && x < spanFrameEndX) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The cache is cleared only here, for an up or cancel outside the frame. An up
                // over the frame returns earlier and keeps the bounds until the next down reads
                // them again.
                spanFrameEndX = -1;
                spanFrameStartX = -1;
                break;
            default:
                break;
        }
        return true;
    }

    private class RightHandleViewOnTouchListener implements OnTouchListener {
        /**
         * Raw x and measured frame width at the down; each move resizes from these, not from the
         * previous move.
         */
        float downX, downWidth;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewGroup.LayoutParams rightSpanLayoutParams = spanFrameView.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downWidth = spanFrameView.getWidth();
                    if (mOnTouchEndListener != null) {
                        mOnTouchEndListener.onTouchStart(rightSpanLayoutParams.width);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    notifyTouchEnd();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX();
                    // The new width is the down width plus how far the finger has moved, clamped
                    // to minLength and maxLength. Example: a down width of 200 and a move of +150
                    // with a max of 300 gives 300.
                    int width = (int) (downWidth + (newX - downX));
                    if (width > maxLength) {
                        width = maxLength;
                    } else if (width < minLength) {
                        width = minLength;
                    }
                    rightSpanLayoutParams.width = width;
                    // setLayoutParams makes the changed width take effect in a new layout pass.
                    spanFrameView.setLayoutParams(rightSpanLayoutParams);
                    if (mOnTouchEndListener != null) {
                        mOnTouchEndListener.onWidthChanged(rightSpanLayoutParams.width);
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the down, so this handle goes on getting the moves and the
            // up of the gesture.
            return true;
        }
    }

    /**
     * Reports the width from the layout params, which is the last clamped width set during the
     * drag.
     */
    private void notifyTouchEnd() {
        if (mOnTouchEndListener != null) {
            ViewGroup.LayoutParams layoutParams = spanFrameView.getLayoutParams();
            mOnTouchEndListener.onTouchEnd(layoutParams.width);
        }
    }


    /**
     * onTouchStart and onTouchEnd bracket a right-handle drag. onWidthChanged fires on each move
     * and once when the listener is set.
     */
    public interface OnTouchEndListener {
        void onTouchStart(int currentWidth);
        void onTouchEnd(int currentWidth);
        void onWidthChanged(int width);
    }

}
