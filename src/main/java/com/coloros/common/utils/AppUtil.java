/*
 * Process-wide holder for the app's global and HTTP callbacks, created lazily as a singleton. The
 * two fields are null until their setters are called.
 */
package com.coloros.common.utils;

import com.coloros.common.callbacks.IAppGlobal;
import com.coloros.common.callbacks.IAppHttp;

public class AppUtil {
    private static volatile AppUtil instance;
    private IAppGlobal appGlobal;
    private IAppHttp appHttp;
    private boolean initialized = false;

    private AppUtil() {
    }

    /**
     * Double-checked locking: the volatile field makes sure that a thread seeing a non-null
     * instance also sees it fully built.
     */
    public static AppUtil getInstance() {
        if (instance == null) {
            synchronized (AppUtil.class) {
                if (instance == null) {
                    instance = new AppUtil();
                }
            }
        }
        return instance;
    }

    public IAppGlobal getAppGlobal() {
        return appGlobal;
    }

    public void setAppGlobal(IAppGlobal appGlobal) {
        this.appGlobal = appGlobal;
    }

    public IAppHttp getAppHttp() {
        return appHttp;
    }

    public void setAppHttp(IAppHttp appHttp) {
        this.appHttp = appHttp;
    }
}
