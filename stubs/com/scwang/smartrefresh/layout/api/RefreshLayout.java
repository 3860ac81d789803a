// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.*), which no registry serves: it hands
// on to the served 2.x (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics 2.0.5,
// package com.scwang.smart.refresh.*).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** 1.x RefreshLayout: the 2.x interface, with the 1.x listener types. */
public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);
}
