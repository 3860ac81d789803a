/*
 * Keeps the latest responsive UI config in a static field and answers fold, wide-screen and
 * large-screen queries from it. init copies the current config value. On its first call only, it
 * also registers a forever observer that replaces the cached config whenever a non-null one
 * arrives; the observing flag stops later calls from registering again. Every query except
 * isLargeScreen returns false until a non-null config has been cached, so init has to run before
 * they are useful. isLargeScreen ignores the cache and asks the package manager for a system
 * feature.
 */
package com.coloros.common;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.coloros.common.base.BaseApplication;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.garberex.responsiveui.config.UIScreenSize;
import com.platform.usercenter.tools.os.Version;

public class FolderConstants {

    private static UIConfig uiConfig;

    private static boolean observing;

    public static void init(Context context) {
        UIConfig config = ResponsiveUIConfig.getDefault(BaseApplication.getAppContext()).getUiConfig().getValue();
        if (null != config) {
            uiConfig = config;
        }
        // 避免重复监测
        if (observing) {
            return;
        }

        ResponsiveUIConfig.getDefault(BaseApplication.getAppContext()).getUiConfig().observeForever(new Observer() {
            @Override
            public void onChanged(Object uiConfig) {
                updateConfig((UIConfig) uiConfig);
            }

            public void updateConfig(UIConfig config) {
                if (null != config) {
                    uiConfig = config;
                }
            }
        });
        observing = true;
    }

    public static boolean isFolded() {
        if (uiConfig == null) return false;
        UIConfig.Status status = uiConfig.getStatus();
        return UIConfig.Status.FOLD == status;
    }

    public static boolean isUnfolded() {
        if (uiConfig == null) return false;

        // Unfolded counts only on a wide screen, so an UNFOLD status below the width limit returns
        // false.
        if (!isWideScreen()) return false;

        UIConfig.Status status = uiConfig.getStatus();
        return UIConfig.Status.UNFOLD == status;
    }

    /**
     * A fold device is one whose UI config reports either fold status.
     */
    public static boolean isFoldDevice() {
        return isFolded() || isUnfolded();
    }

    public static boolean isWideScreen() {
        if (uiConfig == null) return false;

        UIScreenSize screenSize = uiConfig.getScreenSize();
        if (screenSize == null) {
            return false;
        }
        // Width must exceed 500 dp; exactly 500 is not wide.
        return screenSize.getWidthDp() > 500;
    }

    /**
     * 判断当前手机是否为平板
     * @return 如果当前手机是平板则返回true，否则返回false
     */
    public static boolean isLargeScreen(){
        // Reads no cached config; true only when Version.hasR() holds and the package manager
        // reports the large-screen system feature.
        return Version.hasR() &&
                BaseApplication.getAppContext().getPackageManager().hasSystemFeature("oplus.feature.largescreen");
    }

}
