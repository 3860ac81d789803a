/*
 * Text view whose response to system font scaling and screen density is set by the sizeMaxLevel
 * and supportChangeDensity attributes. A nonzero level makes setTextSize treat its argument as
 * pixels and either divide out the font scale or hand it to ColorSupportUtil.getSuitableFontSize.
 * Without density support, setMaxWidth rescales widths by screen width.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.coloros.common.R;
import com.coloros.common.utils.ColorSupportUtil;

/**
 * 文字类view适配
 * important : maxSizeLevel 字体最大档位，请与ColorSupportUtil一起使用。0为默认档
 * supportChangeDensity : true, 分辨率随手机一起改变, false, 分辨率不随手机一起改变。 按照360宽度等比例计算
 **/

public class SuitableTextView extends AppCompatTextView {

    /**
     * A value of 1 or any negative value divides out the font scale; values above 1 go to
     * ColorSupportUtil as the level.
     */
    private int maxSizeLevel;

    private boolean supportChangeDensity;

    public SuitableTextView(Context context) {
        this(context, null);
    }

    public SuitableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuitableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        // Without attributes both settings fall back to their defaults and the size is left alone.
        if (attrs == null) {
            maxSizeLevel = 0;
            supportChangeDensity = false;
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuitableTextView, defStyle, 0);
            maxSizeLevel = typedArray.getInt(R.styleable.SuitableTextView_sizeMaxLevel, 0);
            supportChangeDensity = typedArray.getBoolean(R.styleable.SuitableTextView_supportChangeDensity, false);
            typedArray.recycle();
        }

        if (maxSizeLevel != 0) {
            // getTextSize is already in pixels, which matches how setTextSize reads its argument
            // once the level is nonzero.
            setTextSize(getTextSize());
        }
    }

    @Override
    public void setTextSize(float size) {
        if (maxSizeLevel == 0) {
            super.setTextSize(size);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float fontScale = dm.scaledDensity;
            float densityScale = dm.density;
            // densityScale值为0，则置densityScale=1，避免除0
            if (Float.compare(densityScale, 0.0f) == 0) {
                densityScale = 1;
            }
            float rate = fontScale / densityScale;
            if (maxSizeLevel > 1) {
                size = (int) ColorSupportUtil.getSuitableFontSize(size, rate, maxSizeLevel);
            } else {
                // Cancels font scaling: 46px at rate 1.15 becomes 40px.
                size = size / rate;
            }
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void setMaxWidth(int width) {
        if (!supportChangeDensity) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float densityScale = dm.density;
            float realDensityScale = Float.compare(densityScale, 0.0f) == 0 ? 1 : densityScale;
            // On a 1440px-wide screen at density 3, sizeScale is 4, so a width of 100 becomes 100
            // * 4 / 3, truncated to 133.
            float sizeScale = dm.widthPixels / 360.0f;
            super.setMaxWidth((int) (width * sizeScale / realDensityScale));
        } else {
            super.setMaxWidth(width);
        }
    }

    /**
     * this method is used to set support change density 分辨率变化方式
     *
     * @param supportChangeDensity support change density.
     */
    public void setSupportChangeDensity(boolean supportChangeDensity) {
        this.supportChangeDensity = supportChangeDensity;
    }

    /**
     * this method is used to set max size level
     *
     * @param maxSizeLevel max size level.
     */
    public void setMaxSizeLevel(int maxSizeLevel) {
        // Only stores the level; the current size is recalculated on the next setTextSize call.
        this.maxSizeLevel = maxSizeLevel;
    }
}
