/*
 * Keeps one process-wide Context in a public static field and hands it to UCRuntimeEnvironment; a
 * null context is logged and ignored, leaving any earlier value in place.
 */
package com.platform.usercenter;

import android.content.Context;

import com.platform.usercenter.tools.log.UCLogUtil;
import com.platform.usercenter.tools.os.UCRuntimeEnvironment;

/**
 * BaseApp to save app context
 */
public class BaseApp {

    public static Context mContext;

    public static void init(Context context) {
        if (context == null) {
            UCLogUtil.e("init context is null");
            return;
        }
        mContext = context;
        UCRuntimeEnvironment.init(mContext);
    }

}
