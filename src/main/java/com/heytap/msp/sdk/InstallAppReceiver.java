/*
 * Reacts to installation of the service app. It resets the app version code and name, sends an
 * in-app broadcast announcing the install, and lets CoreManager react on a background thread. A
 * pending request is answered once with code 20503.
 */
package com.heytap.msp.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;
import com.heytap.msp.sdk.common.executor.impl.ThreadExecutor;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.core.CoreManager;

public class InstallAppReceiver extends BroadcastReceiver {
    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    public void onReceive(Context context, Intent intent) {
        MspLog.d("InstallAppReceiver", "onReceive  action : " + intent.getAction());
        // Only package-added broadcasts whose data names the service-app package get through;
        // installs of other apps and other actions are ignored.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && intent.getData() != null && "com.heytap.htms".equals(intent.getData().getSchemeSpecificPart())) {
            Intent installedIntent = new Intent("com.heytap.msp.sdk.msp_install_suc");
            // setPackage limits delivery of the announcement to the host app's own package.
            installedIntent.setPackage(context.getPackageName());
            AppUtils.resetAppVersionCode();
            AppUtils.resetAppVersionName();
            context.sendBroadcast(installedIntent);
            MspLog.d("InstallAppReceiver", "receive broadcast of finishing installing msp app");
            ThreadExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    // The install handling runs only while an activity is being tracked by
                    // ActivityLifeCallBack.
                    if (ActivityLifeCallBack.getInstance().getActivity() != null) {
                        CoreManager.getInstance().onMspAppInstalled();
                    }
                }
            });
            if (this.request != null) {
                BaseSdkAgent.getInstance().notifyInnerCallback(this.request, Response.create(20503, "App install success", Response.class));
                // Cleared after one notification so that a later install broadcast does not answer
                // the same request again.
                this.request = null;
            }
        }
    }
}
