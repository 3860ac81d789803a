// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.*), which no registry serves: it hands
// on to the served 2.x (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics 2.0.5,
// package com.scwang.smart.refresh.*).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** 1.x SmartRefreshLayout: the 2.x layout, taking the 1.x listeners and states. */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null
                : (com.scwang.smart.refresh.layout.listener.OnRefreshListener) layout -> listener.onRefresh(this));
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        super.setOnLoadMoreListener(listener == null ? null
                : (com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) layout -> listener.onLoadMore(this));
        return this;
    }

    /** Moves the layout to the given state, as a gesture or a finished load does. */
    protected void notifyStateChanged(RefreshState state) {
        super.notifyStateChanged(state.toV2());
    }
}
