/*
 * A GridLayoutManager whose only change is reporting no support for predictive item animations, so
 * RecyclerView skips its predictive pre-layout pass; both constructors forward to the parent
 * unchanged.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class NoPredictAnimGridLayoutManager extends GridLayoutManager {
    public NoPredictAnimGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoPredictAnimGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
