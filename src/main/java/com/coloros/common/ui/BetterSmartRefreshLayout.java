package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class BetterSmartRefreshLayout extends SmartRefreshLayout {


    public BetterSmartRefreshLayout(Context context) {
        super(context);
    }

    public BetterSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // At the start of each gesture, the state is reset to RefreshState.None before the parent
        // layout handles the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            notifyStateChanged(RefreshState.None);
        }
        return super.dispatchTouchEvent(ev);
    }
}
