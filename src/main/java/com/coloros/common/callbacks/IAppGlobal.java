package com.coloros.common.callbacks;

import android.app.Application;
import android.content.Context;

import com.coloros.common.thread.ThreadPool;
import com.coloros.common.userMode.IUserMode;

/**
 * Application-wide services for common code. T lets callers get their own Application subclass
 * from getApplication() without a cast.
 */
public interface IAppGlobal<T extends Application> {
    T getApplication();

    String getMetaData(String key);

    boolean isAppInstalled(Context context, String packageName);

    long getPackageVersionCode(Context context, String packageName);

    String getAppId();

    String getAppVersion();

    String getChannelId();

    String getDeviceId();

    String getUserId();

    String getToken();

    ThreadPool getThreadPool();

    boolean isDebug();

    void initialize();

    String getBaseUrl();

    String getAppKey();

    String getSessionId();

    String getRegion();

    IUserMode getUserMode();
}
