/*
 * A horizontal list whose fling speed can be scaled: fling multiplies the horizontal velocity by
 * ratio before passing it on and leaves the vertical velocity as it is.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.content.Context;
import android.util.AttributeSet;

import com.coloros.common.ui.HorizontalListView;

public class FlingAdjustableHorizonListView extends HorizontalListView {

    /**
     * The default of 1 leaves flings unchanged; for example, 0.5 turns a velocity of 3000 into
     * 1500, and the int cast drops any fraction.
     */
    private float ratio = 1;

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public FlingAdjustableHorizonListView(Context context) {
        super(context);
    }

    public FlingAdjustableHorizonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingAdjustableHorizonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * ratio), velocityY);
    }

}
