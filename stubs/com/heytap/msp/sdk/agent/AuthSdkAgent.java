// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Asks whether the calling app may use a service. There is no services app or server to grant it here, so
// every app is refused.
package com.heytap.msp.sdk.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.auth.base.BizAuthResponse;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.msp.sdk.base.callback.NoMainThreadCallback;

public class AuthSdkAgent {
    private static final int APP_MIN_CODE = 1050000;

    public boolean shouldUseApp() {
        return false;
    }

    public String getOriginAppPackage() {
        Context context = BaseSdkAgent.getInstance().getContext();
        return context != null ? context.getPackageName() : "";
    }

    public int getAppMinCode() {
        return APP_MIN_CODE;
    }

    @SuppressWarnings("unchecked")
    public <P, T> void execute(P params, String methodName, Class<? extends Response> responseClass,
            Callback<BizResponse<T>> callback, Class<T> resultClass) {
        if (callback == null) {
            return;
        }
        Object refused = BizAuthResponse.class.equals(resultClass) ? new BizAuthResponse(false, "not authorized") : null;
        BizResponse<T> response = BizResponse.create(0, "success", (T) refused);
        if (callback instanceof NoMainThreadCallback) {
            callback.callback(response);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.callback(response));
        }
    }
}
