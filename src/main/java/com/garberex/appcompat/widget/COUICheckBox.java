/*
 * Keeps a three-way state beside the check box's checked flag so the two always move together.
 * setState maps only STATE_CHECKED to checked, and setChecked maps back to STATE_CHECKED or
 * STATE_UNCHECKED.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A check box with three states: {@link #STATE_UNCHECKED}, {@link #STATE_PARTIAL} and
 * {@link #STATE_CHECKED}. Only the checked state shows as checked.
 */
public class COUICheckBox extends AppCompatCheckBox {
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_PARTIAL = 1;
    public static final int STATE_CHECKED = 2;

    private int state;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return state;
    }

    /**
     * There is no range check: setState(7) is stored as it is and shows unchecked, just as
     * STATE_PARTIAL does.
     */
    public void setState(int state) {
        this.state = state;
        super.setChecked(state == STATE_CHECKED);
    }

    @Override
    public void setChecked(boolean checked) {
        // A plain toggle drops the partial state, so passing false while in STATE_PARTIAL gives
        // STATE_UNCHECKED.
        state = checked ? STATE_CHECKED : STATE_UNCHECKED;
        super.setChecked(checked);
    }
}
