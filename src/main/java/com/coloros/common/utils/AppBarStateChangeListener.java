/*
 * Turns AppBarLayout offset callbacks into three states: expanded, collapsed and in between.
 * Subclasses get onPreOffsetChanged on every offset change, and onStateChanged only when the state
 * differs from the last one stored.
 */
package com.coloros.common.utils;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Starts as IDLE, so the first in-between offset does not report a change, while a first
     * expanded or collapsed offset does.
     */
    private State currentState = State.IDLE;

    public enum State {
        // 完全展开
        EXPANDED,
        // 完全折叠
        COLLAPSED,
        // 中间
        IDLE
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Called before the state is worked out on every callback, even when the state stays the
        // same.
        onPreOffsetChanged(appBarLayout);
        if (offset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    /**
     * 在状态改变之前调用，可用于控制子视图状态，例如：isVisible
     *
     * @param appBarLayout appBar
     */
    public abstract void onPreOffsetChanged(AppBarLayout appBarLayout);

    /**
     * 状态已改变
     *
     * @param appBarLayout appBar
     * @param state        状态，完全展开/折叠/中间
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
