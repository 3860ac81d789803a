// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.*), which no registry serves: it hands
// on to the served 2.x (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics 2.0.5,
// package com.scwang.smart.refresh.*).
package com.scwang.smartrefresh.layout.constant;

/** 1.x RefreshState: the 2.x states under the same names, convertible both ways. */
public enum RefreshState {
    /**
     * Unlike the 1.x enum, these constants carry no flags such as isHeader, isFooter or
     * isFinishing, and there is no toHeader or toFooter.
     */
    None,
    PullDownToRefresh,
    PullUpToLoad,
    PullDownCanceled,
    PullUpCanceled,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToTwoLevel,
    TwoLevelReleased,
    RefreshReleased,
    LoadReleased,
    Refreshing,
    Loading,
    TwoLevel,
    RefreshFinish,
    LoadFinish,
    TwoLevelFinish;

    public static RefreshState from(com.scwang.smart.refresh.layout.constant.RefreshState state) {
        return state == null ? null : valueOf(state.name());
    }

    public com.scwang.smart.refresh.layout.constant.RefreshState toV2() {
        return com.scwang.smart.refresh.layout.constant.RefreshState.valueOf(name());
    }
}
