/*
 * Observes a lifecycle and, on every ON_RESUME event, resets the navigation bar mode through
 * ScreenUtils.
 */
package com.coloros.common.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.utils.ScreenUtils;

/**
 * app生命周期变化监听类
 */
public class AppLifecycle implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        ScreenUtils.resetNavigationBarMode();
    }
}
