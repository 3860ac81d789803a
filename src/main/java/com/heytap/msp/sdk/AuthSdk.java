/*
 * Sends an "auth" request for a pair of strings through a new AuthSdkAgent and expects a
 * BizAuthResponse back. authBiz passes the reply straight to the caller's callback. authBizSuccess
 * inspects the reply and either fires the success listener or reports failure code 20601 on the
 * given Request through the SDK's inner-callback path.
 */
package com.heytap.msp.sdk;

import com.heytap.msp.auth.AuthSuccessListener;
import com.heytap.msp.auth.base.BizAuthRequest;
import com.heytap.msp.auth.base.BizAuthResponse;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.agent.AuthSdkAgent;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.msp.sdk.base.callback.NoMainThreadCallback;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;

public class AuthSdk {
    public static void authBiz(String str, String str2, Request request, Callback<BizResponse<BizAuthResponse>> callback) {
        new AuthSdkAgent().execute(new BizAuthRequest(str, str2), "auth", Response.class, callback, BizAuthResponse.class);
    }

    public static void authBizSuccess(String str, String str2, final Request request, final AuthSuccessListener authSuccessListener) {
        // A missing reply, or one whose payload is not a BizAuthResponse, reports "auth failed".
        // An unauthorized payload reports its own message. An authorized one calls the listener if
        // there is one and sends nothing to the Request.
        NoMainThreadCallback<BizResponse<BizAuthResponse>> authCallback = new NoMainThreadCallback<BizResponse<BizAuthResponse>>() {
            public void callback(BizResponse<BizAuthResponse> bizResponse) {
                if (bizResponse == null || bizResponse.getResponse() == null) {
                    BaseSdkAgent.getInstance().notifyInnerCallback(request, Response.create(20601, "auth failed"));
                    return;
                }
                MspLog.d("AuthSdk", bizResponse.toString());
                if (bizResponse.getResponse() instanceof BizAuthResponse) {
                    if (bizResponse.getResponse().isAuthorized()) {
                        AuthSuccessListener listener = authSuccessListener;
                        if (listener != null) {
                            listener.authSuccess();
                            return;
                        }
                        return;
                    }
                    BaseSdkAgent.getInstance().notifyInnerCallback(request, Response.create(20601, bizResponse.getResponse().getMessage()));
                    return;
                }
                BaseSdkAgent.getInstance().notifyInnerCallback(request, Response.create(20601, "auth failed"));
            }
        };
        new AuthSdkAgent().execute(new BizAuthRequest(str, str2), "auth", Response.class, authCallback, BizAuthResponse.class);
    }

    /**
     * Same routing rule as in AccountSdk, but decided by the auth agent: the fixed service-app
     * package when calls go through the app, otherwise the agent's original package.
     */
    public static String getAppPackageName() {
        AuthSdkAgent agent = new AuthSdkAgent();
        return agent.shouldUseApp() ? "com.heytap.htms" : agent.getOriginAppPackage();
    }

    /**
     * True only if calls are routed through the app and the agent's required minimum code exceeds
     * the installed version code.
     */
    public static boolean hasUpgrade() {
        AuthSdkAgent agent = new AuthSdkAgent();
        return agent.shouldUseApp() && agent.getAppMinCode() > AppUtils.getMspAppVersionCode(BaseSdkAgent.getInstance().getContext());
    }
}
