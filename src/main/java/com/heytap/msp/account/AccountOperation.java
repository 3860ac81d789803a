/*
 * Bridges SDK account requests to the user-center AccountAgent: each public method calls one agent
 * operation, turns its result into a Response with a numeric code, a message and JSON or
 * plain-string data, and passes it with the originating Request to
 * BaseSdkAgent.notifyInnerCallback. Some methods answer at once, others from an agent callback or
 * a Handler bound to the main looper. init2 configures the agent environment and creates the
 * shared logout receiver that signOut later stores the pending request on, so it has to run first.
 * Success is reported as code 0, agent failure codes pass through, and fixed codes 21001, 21002,
 * 21005 and 21007 mark a bad, unparseable or missing agent result.
 */
package com.heytap.msp.account;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.msp.account.bean.AccountCountry;
import com.heytap.msp.account.bean.AccountResponse;
import com.heytap.msp.account.bean.AuthToken;
import com.heytap.msp.account.bean.UserInfo;
import com.heytap.msp.account.bean.UserName;
import com.heytap.msp.account.receiver.AccountLogoutReceiver;
import com.heytap.msp.account.receiver.LogoutReceiverRegistry;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.EnvConstants;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.DeviceUtils;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils;
import com.heytap.usercenter.accountsdk.AccountAgent;
import com.heytap.usercenter.accountsdk.AccountAgentClient;
import com.heytap.usercenter.accountsdk.AccountAgentInterface;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.AccountSDKConfig;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.basic.provider.UCCommonXor8Provider;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountOperation {

    private static final String TAG = "AccountOperation";

    /**
     * Set to true only after init2 finishes every step without throwing; getInitialized hands out
     * this same instance, so callers can read it or change it.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Created and registered for logout broadcasts in init2; signOut stores the pending request on
     * it, so it must exist before signOut runs.
     */
    private static AccountLogoutReceiver receiver;

    /**
     * When true, logout goes straight to AccountAgent.reqLogout instead of launching the account
     * app's sign-out screen.
     */
    private static boolean skipSettingsLaunch = false;

    public static AtomicBoolean getInitialized() {
        return initialized;
    }

    /**
     * Asks the agent to sign in and reports asynchronously; `from` picks the payload:
     * "reqSignInAccount" serialises the whole SignInAccount, while any other value keeps only the
     * token and user info in a UserInfo bean.
     */
    public static void signInAccount(Context ctx, final String from, final Request request) {
        AccountAgent.reqSignInAccount(ctx, "", new AccountNameTask.onReqAccountCallback() {
            @Override
            public void onReqFinish(Object obj) {
                // The cast assumes the agent delivers a SignInAccount; any other type throws
                // ClassCastException inside the callback and no Response is sent.
                SignInAccount signInAccount = (SignInAccount) obj;
                handleSignInAccount(signInAccount);
            }

            private void handleSignInAccount(SignInAccount signInAccount) {
                Response r;
                // The message text is fixed whatever the agent reported; only the data differs
                // between the two `from` cases.
                if (signInAccount.isLogin) {
                    //认证完毕
                    r = new Response();
                    r.setCode(0);
                    r.setMessage("account cancel token refresh");
                    String data;
                    if (TextUtils.equals(from, "reqSignInAccount")) {
                        data = JsonUtil.beanToJson(signInAccount);
                    } else {
                        UserInfo userInfo = new UserInfo();
                        userInfo.token = signInAccount.token;
                        userInfo.userInfo = signInAccount.userInfo;
                        data = JsonUtil.beanToJson(userInfo);
                    }
                    r.setData(data);
                } else {
                    //未认证
                    r = new Response();
                    int code;
                    try {
                        // resultCode is a string, so it is parsed here: "3040" gives 3040, while a
                        // null or non-numeric value such as "abc" falls back to 21002.
                        code = Integer.valueOf(signInAccount.resultCode);
                    } catch (Exception e) {
                        code = 21002;
                    }
                    r.setCode(code);
                    r.setMessage(signInAccount.resultMsg);
                }
                // Both branches end here, so each agent callback produces exactly one Response for
                // the request.
                BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
            }

            // Start and loading progress are not forwarded to the caller.
            @Override
            public void onReqStart() {
            }

            @Override
            public void onReqLoading() {
            }
        });
    }

    public static void init2(Context context, boolean skip) {
        try {
            AccountSDKConfig.Builder configBuilder = new AccountSDKConfig.Builder();
            // ENV values 1, 2, 3 and 4 select test 1, test 3, dev and pre; any other value, 0
            // included, selects release.
            switch (EnvConstants.ENV) {
                case 3:
                    configBuilder.env(AccountSDKConfig.ENV.ENV_DEV);
                    break;
                case 1:
                    configBuilder.env(AccountSDKConfig.ENV.ENV_TEST_1);
                    break;
                case 2:
                    configBuilder.env(AccountSDKConfig.ENV.ENV_TEST_3);
                    break;
                case 4:
                    configBuilder.env(AccountSDKConfig.ENV.ENV_PRE);
                    break;
                default:
                    configBuilder.env(AccountSDKConfig.ENV.ENV_RELEASE);
            }
            AccountAgentClient.get().init(configBuilder.context(context).create());

            MspLog.d(TAG, "env:" + EnvConstants.ENV);

            //判断鉴定OPAccountAgentWrapper
            boolean haveOLongAccount = DeviceUtils.isBrand("")
                    && DeviceUtils.isSupport(context, UCCommonXor8Provider.getNormalStrByDecryptXOR8(""));

            if (haveOLongAccount) {
                MspLog.d(TAG, "try to find OPAccountAgentWrapper");
                try {
                    // Loaded by reflection so the class can be absent at runtime; a missing class,
                    // a failed instantiation or a failed cast is only logged, and init carries on.
                    Class<?> clazz = Class.forName("com.heytap.opnearmesdk.OPAccountAgentWrapper");
                    // The application context is preferred, so the agent is not tied to an
                    // Activity passed in as context.
                    AccountAgent.register(context.getApplicationContext() != null ? context.getApplicationContext()
                            : context, (AccountAgentInterface) clazz.newInstance());
                } catch (Exception t) {
                    MspLog.e(TAG, "OPAccountAgentWrapper NOT found");
                }
            }
            //注册用户退出广播
            receiver = new AccountLogoutReceiver();
            // Registration uses BaseSdkAgent's context rather than the context passed in.
            LogoutReceiverRegistry.registerLogoutReceiver(BaseSdkAgent.getInstance().getContext(), receiver);
            // Set last, so it stays false when any earlier step throws; such exceptions are logged
            // and not rethrown.
            initialized.set(true);
        } catch (Exception t) {
            MspLog.e(TAG, "init: " + t.getMessage());
        }
    }

    /**
     * Reports only the user info, and only when the account is logged in and resultCode is "1000"
     * or "2000"; a logged-in account with any other code is treated as a failure.
     */
    public static void getAccountInfo2(Context ctx, final Request request) {
        MspLog.d(TAG, "getAccountInfo()");
        AccountAgent.getSignInAccount(ctx, "", new AccountNameTask.onReqAccountCallback() {
            @Override
            public void onReqFinish(Object obj) {
                SignInAccount signInAccount = (SignInAccount) obj;
                handleSignInAccount(signInAccount);
            }

            private void handleSignInAccount(SignInAccount signInAccount) {
                MspLog.d(TAG, "SignInAccount() code:" + signInAccount.resultCode + signInAccount.resultMsg);
                Response r = new Response();
                if (signInAccount.isLogin && (TextUtils
                        .equals(signInAccount.resultCode, "1000")
                        || TextUtils.equals(signInAccount.resultCode, "2000"))) {
                    r.setCode(0);
                    r.setMessage("account get user info success");
                    r.setData(JsonUtil.beanToJson(signInAccount.userInfo));
                } else {
                    //未认证
                    int code;
                    try {
                        code = Integer.valueOf(signInAccount.resultCode);
                    } catch (Exception e) {
                        // Null or non-numeric resultCode values map to 21005, the same fallback
                        // getSignInAccount uses.
                        code = 21005;
                    }
                    r.setCode(code);
                    r.setMessage(signInAccount.resultMsg);
                }

                BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
            }

            @Override
            public void onReqStart() {

            }

            @Override
            public void onReqLoading() {

            }
        });
    }

    /**
     * Unlike getAccountInfo2, success depends only on isLogin; resultCode is not checked, and the
     * data is the whole SignInAccount.
     */
    public static void getSignInAccount(Context ctx, final Request request) {
        AccountAgent.getSignInAccount(ctx, "", new AccountNameTask.onReqAccountCallback() {
            @Override
            public void onReqFinish(Object obj) {
                SignInAccount signInAccount = (SignInAccount) obj;
                handleSignInAccount(signInAccount);
            }

            private void handleSignInAccount(SignInAccount signInAccount) {
                Response r;
                if (signInAccount.isLogin) {
                    //认证完毕
                    r = new Response();
                    r.setCode(0);
                    // The agent's own message is forwarded on success instead of fixed text.
                    r.setMessage(signInAccount.resultMsg);
                    r.setData(JsonUtil.beanToJson(signInAccount));
                } else {
                    //未认证
                    r = new Response();
                    int code;
                    try {
                        code = Integer.valueOf(signInAccount.resultCode);
                    } catch (Exception e) {
                        code = 21005;
                    }
                    r.setCode(code);
                    r.setMessage(signInAccount.resultMsg);
                }
                BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
            }

            @Override
            public void onReqStart() {

            }

            @Override
            public void onReqLoading() {

            }
        });
    }

    public static void startAccountSettings(Context context) {
        // Opens the agent's settings screen; nothing is reported back through a Response.
        AccountAgent.startAccountSettingActivity(context, "");
    }

    /**
     * On a matching brand whose account app does not resolve the sign-in intent, and unless
     * skipSettingsLaunch is set, the account app's sign-out screen is launched; otherwise the
     * agent's reqLogout is used.
     */
    private static void logout(Context ctx) {
        if (DeviceUtils.isBrand("") && !OpHelper.isAccountAppSupported(ctx)
                && !skipSettingsLaunch) {
            try {
                OpHelper.startAccountAppSignOut(ctx);
            } catch (ActivityNotFoundException e) {
                // A missing activity is only logged; there is no fallback to reqLogout on this
                // path.
                MspLog.e(TAG, "signOut: " + e.getMessage());
            }
        } else {
            AccountAgent.reqLogout(ctx, "");
        }
    }

    /**
     * The Handler is bound to the main looper, so the result is handled on the main thread
     * whatever thread the agent answers from.
     */
    public static void login(Context ctx, final Request request) {
        AccountAgent.reqToken(ctx, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null && msg.obj != null && msg.obj instanceof UserEntity) {
                    UserEntity ue = (UserEntity) msg.obj;
                    int ret = ue.getResult();
                    // 30001001 is the agent's success code; it becomes 0 and only token and
                    // username are returned, in an AccountResponse.
                    if (ret == 30001001) {
                        MspLog.d(TAG, "login success");
                        Response r = new Response();
                        r.setCode(0);
                        r.setMessage("account login success");
                        AccountResponse ar = new AccountResponse();
                        ar.setToken(ue.getAuthToken());
                        ar.setUsername(ue.getUsername());
                        r.setData(JsonUtil.beanToJson(ar));
                        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                    } else {
                        MspLog.d(TAG, "login failure");
                        Response r = new Response();
                        // Agent failure codes are passed through unchanged along with the agent's
                        // message.
                        r.setCode(ret);
                        r.setMessage(ue.getResultMsg());
                        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                    }
                } else {
                    Response r = new Response();
                    // A message with no UserEntity payload is reported as 21001.
                    r.setCode(21001);
                    r.setMessage("account response incorrect");
                    BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                }
            }
        }, "");
    }

    /**
     * Synchronous; the code is 0 even when the agent returns a null token, so callers must check
     * the token field.
     */
    public static void getToken(Context ctx, Request request) {
        String token = AccountAgent.getToken(ctx, "");
        // The token is masked through SensitiveInfoUtils before logging.
        MspLog.d(TAG, "token:" + SensitiveInfoUtils.currencyReplace(token));
        Response r = new Response();
        r.setCode(0);
        r.setMessage("account get token success");
        AuthToken at = new AuthToken();
        at.setToken(token);
        r.setData(JsonUtil.beanToJson(at));
        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
    }

    public static void getUserName(Context ctx, Request request) {
        String name = AccountAgent.getUserName(ctx, "");
        Response r = new Response();
        // Only null counts as missing; an empty name is still reported as a success.
        if (name != null) {
            r.setCode(0);
            r.setMessage("get userName success");
            UserName un = new UserName();
            un.setUserName(name);
            r.setData(JsonUtil.beanToJson(un));
        } else {
            r.setCode(21007);
            r.setMessage("account response is NULL");
        }
        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
    }

    public static void isLogin(Context ctx, Request request) {
        boolean isLogin = AccountAgent.isLogin(ctx, "");
        MspLog.d(TAG, "isLogin:" + isLogin);
        Response r = new Response();
        r.setCode(0);
        r.setMessage("account isLogin success");
        // Data is the plain string "true" or "false", not JSON.
        r.setData(String.valueOf(isLogin));
        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
    }

    public static void isSupportAccountCountry(Context ctx, Request request) {
        boolean isSupport = AccountAgent.isSupportAccountCountry(ctx);
        MspLog.d(TAG, "isSupportAccountCountry:" + isSupport);
        Response r = new Response();
        r.setCode(0);
        r.setMessage("account isSupportAccountCountry success");
        // Data is the plain string "true" or "false", not JSON.
        r.setData(String.valueOf(isSupport));
        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
    }

    /**
     * A logged-in account gets a token refresh; otherwise a sign-in is started with a `from` that
     * does not equal "reqSignInAccount", so that result carries the UserInfo payload.
     */
    public static void ensureLogin(Context ctx, Request request) {
        boolean isLogin = AccountAgent.isLogin(ctx, "");
        if (isLogin) {
            refreshToken(ctx, request);
        } else {
            signInAccount(ctx, "", request);
        }
    }


    /**
     * Unlike login, any UserEntity counts as success: code 0 with the whole entity serialised,
     * whatever its result value, and no message is set.
     */
    public static void reqToken(Context ctx, Request request) {
        AccountAgent.reqToken(ctx, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Response r = new Response();
                if (msg != null && msg.obj != null && msg.obj instanceof UserEntity) {
                    UserEntity ue = (UserEntity) msg.obj;
                    r.setCode(0);
                    r.setData(JsonUtil.beanToJson(ue));
                } else {
                    r.setCode(21001);
                    r.setMessage("account response incorrect");
                }
                BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
            }
        }, "");
    }

    public static void getAccountCountry(Context ctx, Request request) {
        String country = AccountAgent.reqAccountCountry(ctx);
        // Null is turned into an empty string so that one isEmpty check covers both cases, and
        // both end in 21007.
        if (country == null) {
            country = "";
        }
        MspLog.d(TAG, "reqAccountCountry");
        Response r = new Response();
        if (!TextUtils.isEmpty(country)) {
            r.setCode(0);
            r.setMessage("request accountCountry success");
            AccountCountry co = new AccountCountry();
            co.setAccountCountry(country);
            r.setData(JsonUtil.beanToJson(co));
        } else {
            r.setCode(21007);
            r.setMessage("account response is NULL");
        }

        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
    }

    public static void signOut(Context ctx, Request request) {
        // A null request leaves whatever request the receiver already holds in place.
        if (request != null) {
            receiver.setRequest(request);
        }
        logout(ctx);
    }

    public static void getAccountEntity(Context ctx, Request request) {
        AccountEntity ae = AccountAgent.getAccountEntity(ctx, "");
        Response r = new Response();
        if (ae != null) {
            r.setCode(0);
            r.setMessage("get accountEntity success");
            r.setData(JsonUtil.beanToJson(ae));
        } else {
            r.setCode(21007);
            r.setMessage("account response is NULL");
        }
        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
    }

    public static void getAccountResult(Context ctx, Request request) {
        AccountResult arl = AccountAgent.getAccountResult(ctx, "");
        Response r = new Response();
        if (arl != null) {
            int code = arl.resultCode;
            // The agent's success code 30001001 becomes 0; other codes pass through, and the
            // serialised result is attached in every case.
            if (code == 30001001) {
                code = 0;
            }
            r.setCode(code);
            r.setMessage(arl.resultMsg);
            r.setData(JsonUtil.beanToJson(arl));
        } else {
            r.setCode(21007);
            r.setMessage("account response is NULL");
        }
        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
    }

    /**
     * Re-signs in and, on 30001001, returns the whole UserEntity and the agent's message;
     * refreshToken instead returns only token and username with fixed text.
     */
    public static void refreshAccountToken(Context ctx, final Request request) {
        AccountAgent.reqReSignin(ctx, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Failure results pass their code through, and a missing or non-UserEntity payload
                // gives 21001, as in login.
                if (msg.obj != null && msg.obj instanceof UserEntity) {
                    UserEntity ue = (UserEntity) msg.obj;
                    int ret = ue.getResult();
                    if (ret == 30001001) {
                        MspLog.d(TAG, "refresh token success");
                        Response r = new Response();
                        r.setCode(0);
                        r.setMessage(ue.getResultMsg());
                        r.setData(JsonUtil.beanToJson(ue));
                        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                    } else {
                        MspLog.d(TAG, "refresh token failure");
                        Response r = new Response();
                        r.setCode(ret);
                        r.setMessage(ue.getResultMsg());
                        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                    }
                } else {
                    Response r = new Response();
                    r.setCode(21001);
                    r.setMessage("account response incorrect");
                    BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                }
            }
        }, "");
    }

    /**
     * Same re-sign-in flow as refreshAccountToken, but success returns an AccountResponse holding
     * just token and username; ensureLogin uses this variant.
     */
    public static void refreshToken(Context ctx, final Request request) {
        AccountAgent.reqReSignin(ctx, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj != null && msg.obj instanceof UserEntity) {
                    UserEntity ue = (UserEntity) msg.obj;
                    int ret = ue.getResult();
                    if (ret == 30001001) {
                        MspLog.d(TAG, "refresh token success");
                        Response r = new Response();
                        r.setCode(0);
                        r.setMessage("account token refresh success");
                        AccountResponse ar = new AccountResponse();
                        ar.setToken(ue.getAuthToken());
                        ar.setUsername(ue.getUsername());
                        r.setData(JsonUtil.beanToJson(ar));
                        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                    } else {
                        MspLog.d(TAG, "refresh token failure");
                        Response r = new Response();
                        r.setCode(ret);
                        r.setMessage(ue.getResultMsg());
                        BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                    }
                } else {
                    Response r = new Response();
                    r.setCode(21001);
                    r.setMessage("account response incorrect");
                    BaseSdkAgent.getInstance().notifyInnerCallback(request, r);
                }
            }
        }, "");
    }
}
