/*
 * Opens screens through ARouter by fixed route path and passes the caller's Bundle along as
 * extras. Each method builds a postcard and navigates right away. The camera, statement and bridge
 * routes start from the given context. The release route does not, so ARouter uses the context it
 * was initialized with. Only the bridge route reports its outcome, and it does so only by logging.
 */
package com.coloros.common.router;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.utils.Debugger;

public class ActivityUtils {

    /**
     * 打开发布模板的activity
     *
     * @param bundle bundle
     */
    public static void openReleaseTemplate(Bundle bundle) {
        // navigation() without a context makes ARouter start from its own initialization context
        // instead of a caller's Activity.
        ARouter.getInstance()
                .build("/template/release")
                .with(bundle)
                .navigation();
    }

    /**
     * 打开相机
     *
     * @param context context
     * @param bundle bundle
     */
    public static void openCameraActivity(Context context, Bundle bundle) {
        ARouter.getInstance()
                .build("/Camera/activity")
                .with(bundle)
                .navigation(context);
    }

    /**
     * 打开声明页面
     *
     * @param context context
     * @param bundle bundle
     */
    public static void openStatementActivity(Context context, Bundle bundle) {
        ARouter.getInstance()
                .build("/Statement/activity")
                .with(bundle)
                .withTransition(0, 0)
                .navigation(context);
    }

    /**
     * 打开Bridge页面
     *
     * @param context context
     * @param bundle bundle
     */
    public static void openBridgeActivity(Context context, Bundle bundle) {
        ARouter.getInstance()
                .build("/Bridge/activity").with(bundle)
                .navigation(context, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        Debugger.logDebug(TAG, "gotoBridgeActivity, onArrival:" + postcard.getUri());
                    }

                    @Override
                    public void onLost(Postcard postcard) {
                        // Keeps NavCallback's default handling before adding the log line.
                        super.onLost(postcard);

                        Debugger.logError(TAG, "gotoBridgeActivity, onLost:" + postcard.getUri());
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {
                        super.onInterrupt(postcard);
                        Debugger.logError(TAG, "gotoBridgeActivity, onInterrupt:" + postcard.getUri());
                    }
                });
    }

    private static final String TAG = "ActivityUtils";

}
