/*
 * Sets up the SDK once per process. init switches to the application context, sets up statistics,
 * registers activity-lifecycle tracking, and initializes CoreManager and BaseSdkAgent with its
 * callback and helper. It then starts a background step that either prestarts the service or looks
 * up a provider, and the shared initialized flag is set last. destroy removes the lifecycle
 * registration and tears down BaseSdkAgent. The intercept setters change BaseSdkAgent's global
 * interception settings.
 */
package com.heytap.msp.sdk;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.callback.UpgradeCallback;
import com.heytap.msp.sdk.base.common.EnvConstants;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils;
import com.heytap.msp.sdk.common.executor.impl.ThreadExecutor;
import com.heytap.msp.sdk.common.statics.StatisticsUtil;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.common.utils.Reflector;
import com.heytap.msp.sdk.common.utils.SdkUtil;
import com.heytap.msp.sdk.core.BizCallback;
import com.heytap.msp.sdk.core.CoreHelper;
import com.heytap.msp.sdk.core.CoreManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkAgent {
    private static final String TAG = "SdkAgent";

    private static void asyncInitOther(final Context context) {
        ThreadExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // When the service app is installed and prestarting is wanted, the service is
                // started ahead of use. In every other case a provider is looked up, and a failure
                // there is only logged because it runs on the executor, not the caller's thread.
                if (!SdkUtil.isInstallApp(context) || !BaseSdkAgent.getInstance().isNeedPrestartAppBySdkMeta()) {
                    try {
                        BaseSdkAgent.getInstance().findProvider();
                    } catch (Throwable th) {
                        MspLog.e(SdkAgent.TAG, "asyncInitOther: " + th.getMessage());
                    }
                } else {
                    BaseSdkAgent.getInstance().preStartMspService();
                }
            }
        });
    }

    public static void destroy() {
        Context context = BaseSdkAgent.getInstance().getContext();
        if (context != null) {
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }
            ((Application) context).unregisterActivityLifecycleCallbacks(ActivityLifeCallBack.getInstance());
        }
        BaseSdkAgent.getInstance().destroy();
    }

    /**
     * Returns 1 if already initialized, -2 for a null context and 0 after a full setup. It is
     * synchronized so two concurrent callers cannot both pass the flag check.
     */
    public static synchronized int init(Context context, UpgradeCallback upgradeCallback) {
        MspLog.i_ignore(TAG, "SdkAgent init " + SensitiveInfoUtils.getNewSdkVersion("1.10.0") + "_4fc4249_210914");
        MspLog.i_ignore(TAG, "env:" + EnvConstants.ENV + " isDebug:false");
        AtomicBoolean initialized = BaseSdkAgent.initialized();
        if (initialized.get()) {
            MspLog.d(TAG, "SdkAgent initialized");
            return 1;
        } else if (context == null) {
            MspLog.e(TAG, "context is null");
            return -2;
        } else {
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            try {
                // Failures in the executor swap or statistics setup are logged and ignored, so
                // init still goes on to register tracking and start the core.
                Reflector.on(AsyncTask.class).method("setDefaultExecutor", Executor.class).call(AsyncTask.THREAD_POOL_EXECUTOR);
                StatisticsUtil.initStatistics(context);
            } catch (Exception e) {
                MspLog.e(TAG, "init: " + e.getMessage());
            }
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(ActivityLifeCallBack.getInstance());
            } else {
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(ActivityLifeCallBack.getInstance());
            }
            CoreManager.getInstance().init(context);
            BaseSdkAgent.getInstance().init(context, new BizCallback(context), new CoreHelper(context), upgradeCallback);
            // The flag is set only after every step, so an exception thrown from CoreManager or
            // BaseSdkAgent init leaves it false and a later init call will try again.
            asyncInitOther(context);
            initialized.set(true);
            MspLog.d(TAG, "BaseSdkAgent init finish");
            return 0;
        }
    }

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * Sets the global intercept flag and replaces the exception list with an empty one, so no name
     * is exempt.
     */
    public static void setInterceptAll(boolean intercept) {
        BaseSdkAgent.setIntercept(intercept);
        BaseSdkAgent.setNotInterceptList(new ArrayList());
    }

    /**
     * Forces interception on and makes the given names the exceptions.
     */
    public static void setNotInterceptList(List<String> list) {
        BaseSdkAgent.setIntercept(true);
        BaseSdkAgent.setNotInterceptList(list);
    }
}
