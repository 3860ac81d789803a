// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.*), which no registry serves: it hands
// on to the served 2.x (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics 2.0.5,
// package com.scwang.smart.refresh.*).
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 1.x InternalClassics: the 2.x ClassicsAbstract (title, arrow and progress views, finish
 * duration, spinner style). The 2.x callbacks are handed on to their 1.x forms, which take the
 * 1.x layout and states, so that subclasses written for 1.x receive them.
 */
public abstract class InternalClassics<T> extends ClassicsAbstract<InternalClassics<?>> {

    public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike 1.x, a layout that is not this 1.x SmartRefreshLayout reaches the 1.x onFinish and
     * onStateChanged forms as null; in 1.x they always receive the layout.
     */
    private static RefreshLayout toV1(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
        return layout instanceof RefreshLayout ? (RefreshLayout) layout : null;
    }

    @Override
    public int onFinish(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout, boolean success) {
        return onFinish(toV1(layout), success);
    }

    /** 1.x form of onFinish: the ms the finished state stays shown. */
    public int onFinish(RefreshLayout layout, boolean success) {
        return super.onFinish(layout, success);
    }

    @Override
    public void onStateChanged(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout,
                               @NonNull com.scwang.smart.refresh.layout.constant.RefreshState oldState,
                               @NonNull com.scwang.smart.refresh.layout.constant.RefreshState newState) {
        onStateChanged(toV1(layout), RefreshState.from(oldState), RefreshState.from(newState));
    }

    /** 1.x form of onStateChanged. */
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
    }
}
