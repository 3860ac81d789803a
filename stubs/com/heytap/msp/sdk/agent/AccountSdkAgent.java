// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Sends an account call. With no services app on this host, the call is answered in this process by the
// SDK's own AccountOperation, which asks the account SDK (its stand-in: signed out unless a test signed in)
// and answers through BaseSdkAgent.notifyInnerCallback.
package com.heytap.msp.sdk.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.account.AccountOperation;
import com.heytap.msp.account.bean.AccountRequestFactory;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.callback.Callback;

public class AccountSdkAgent {
    /** The lowest services-app version the account calls need. */
    private static final int APP_MIN_CODE = 1050000;

    private final Context context;

    public AccountSdkAgent() {
        this(null);
    }

    public AccountSdkAgent(Context context) {
        this.context = context;
    }

    /** Whether calls go to the services app; there is none here. */
    public boolean shouldUseApp() {
        return false;
    }

    public String getOriginAppPackage() {
        Context ctx = context();
        return ctx != null ? ctx.getPackageName() : "";
    }

    public int getAppMinCode() {
        return APP_MIN_CODE;
    }

    private Context context() {
        return context != null ? context : BaseSdkAgent.getInstance().getContext();
    }

    public <T> void execute(String methodName, Class<? extends Response> responseClass, Callback<BizResponse<T>> callback,
            Class<T> resultClass) {
        execute(null, methodName, responseClass, callback, resultClass);
    }

    public <P, T> void execute(P params, String methodName, Class<? extends Response> responseClass,
            Callback<BizResponse<T>> callback, Class<T> resultClass) {
        Request request = params == null ? AccountRequestFactory.createRequest(methodName)
                : AccountRequestFactory.createParamRequest(methodName, params);
        Context ctx = context();
        if (ctx == null) {
            if (callback != null) {
                callback.callback(BizResponse.create(-2, "sdk not initialized", null));
            }
            return;
        }
        BaseSdkAgent.getInstance().register(request, callback, resultClass);
        new Handler(Looper.getMainLooper()).post(() -> dispatch(ctx, methodName, request));
    }

    private static void dispatch(Context ctx, String methodName, Request request) {
        switch (methodName) {
            case "reqSignInAccount":
                AccountOperation.signInAccount(ctx, methodName, request);
                break;
            case "getSignIn":
                AccountOperation.getSignInAccount(ctx, request);
                break;
            case "getAccountInfo":
                AccountOperation.getAccountInfo2(ctx, request);
                break;
            case "getToken":
                AccountOperation.getToken(ctx, request);
                break;
            case "getUserName":
            case "getAccountName":
                AccountOperation.getUserName(ctx, request);
                break;
            case "getAccountResult":
                AccountOperation.getAccountResult(ctx, request);
                break;
            case "getAccountEntity":
                AccountOperation.getAccountEntity(ctx, request);
                break;
            case "reqAccountCountry":
                AccountOperation.getAccountCountry(ctx, request);
                break;
            case "isLogin":
                AccountOperation.isLogin(ctx, request);
                break;
            case "isSupportAccountCountry":
                AccountOperation.isSupportAccountCountry(ctx, request);
                break;
            case "reqToken":
                AccountOperation.login(ctx, request);
                break;
            case "accountReqToken":
                AccountOperation.reqToken(ctx, request);
                break;
            case "reqReSignIn":
                AccountOperation.refreshToken(ctx, request);
                break;
            case "accountReqReSignIn":
                AccountOperation.refreshAccountToken(ctx, request);
                break;
            case "ensureLogin":
                AccountOperation.ensureLogin(ctx, request);
                break;
            case "reqLogout":
                AccountOperation.signOut(ctx, request);
                break;
            case "startAccountSettingActivity":
                AccountOperation.startAccountSettings(ctx);
                BaseSdkAgent.getInstance().notifyInnerCallback(request, Response.create(0, "success"));
                break;
            default:
                BaseSdkAgent.getInstance().notifyInnerCallback(request, Response.create(20001, "unsupported method " + methodName));
        }
    }
}
