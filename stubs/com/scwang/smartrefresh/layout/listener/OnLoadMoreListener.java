// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.*), which no registry serves: it hands
// on to the served 2.x (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics 2.0.5,
// package com.scwang.smart.refresh.*).
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
