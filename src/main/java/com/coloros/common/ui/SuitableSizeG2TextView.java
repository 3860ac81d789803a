/*
 * Text view whose size is recalculated through ColorSupportUtil.getSuitableFontSize with a fixed
 * level of 2, at construction and on every setTextSize(float) call.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.coloros.common.utils.ColorSupportUtil;

public class SuitableSizeG2TextView extends TextView {
    public SuitableSizeG2TextView(Context context) {
        this(context, null);
    }

    public SuitableSizeG2TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuitableSizeG2TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextSize(getTextSize());
    }

    @Override
    public void setTextSize(float size) {
        // Treats the argument as pixels, not sp. rate is the user font scale, e.g. scaledDensity
        // 3.45 over density 3 gives 1.15; the util's result is truncated to whole pixels.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float fontScale = dm.scaledDensity;
        float densityScale = dm.density;
        // densityScale值为0，则置densityScale=1，避免除0
        if (Float.compare(densityScale, 0.0f) == 0) {
            densityScale = 1;
        }
        float rate = fontScale / densityScale;
        size = (int) ColorSupportUtil.getSuitableFontSize(size, rate, 2);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
