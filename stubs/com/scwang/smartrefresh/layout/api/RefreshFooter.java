// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.*), which no registry serves: it hands
// on to the served 2.x (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics 2.0.5,
// package com.scwang.smart.refresh.*).
package com.scwang.smartrefresh.layout.api;

/** 1.x RefreshFooter: the 2.x one. */
public interface RefreshFooter extends com.scwang.smart.refresh.layout.api.RefreshFooter {
}
