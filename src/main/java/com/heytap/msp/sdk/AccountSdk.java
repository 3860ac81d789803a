/*
 * Static entry point for the account feature. Synchronous getters and the sign-in, logout,
 * login-state, country-support and callback-removal calls go through one shared
 * AccountSdkInterface delegate. Token, account-info, country, login and refresh requests instead
 * build a fresh AccountSdkAgent and execute a named method, decoding the Response data into the
 * given bean class. getAppPackageName and hasUpgrade report which app serves the calls and whether
 * its installed version is below the required code.
 */
package com.heytap.msp.sdk;

import android.content.Context;

import com.heytap.msp.account.bean.AccountCountry;
import com.heytap.msp.account.bean.AccountRequest;
import com.heytap.msp.account.bean.AccountResponse;
import com.heytap.msp.account.bean.AuthToken;
import com.heytap.msp.account.bean.UserName;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.account.AccountConfig;
import com.heytap.msp.sdk.account.AccountSdkInterface;
import com.heytap.msp.sdk.agent.AccountSdkAgent;
import com.heytap.msp.sdk.agent.AccountSdkDelegate;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.msp.sdk.base.common.util.AppUtils;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;

public class AccountSdk {
    /**
     * One delegate instance, created at class load, serves every delegated call in the process.
     */
    private static AccountSdkInterface mDelegate = new AccountSdkDelegate();

    public static AccountEntity getAccountEntity() {
        return mDelegate.getAccountEntity();
    }

    public static void getAccountEntity(Callback<BizResponse<AccountEntity>> callback) {
        mDelegate.getAccountEntity(callback);
    }

    public static void getAccountInfo(Callback<BizResponse<BasicUserInfo>> callback) {
        // Unlike the delegated methods, this builds a new agent per call and has it run
        // "getAccountInfo", decoding the reply data as BasicUserInfo.
        new AccountSdkAgent().execute("getAccountInfo", Response.class, callback, BasicUserInfo.class);
    }

    public static AccountResult getAccountResult() {
        return mDelegate.getAccountResult();
    }

    public static void getAccountResult(Callback<BizResponse<AccountResult>> callback) {
        mDelegate.getAccountResult(callback);
    }

    /**
     * Returns the fixed service-app package when the agent routes calls through the installed
     * service app. Otherwise it returns the package the agent reports as the original one.
     */
    public static String getAppPackageName() {
        AccountSdkAgent agent = new AccountSdkAgent();
        return agent.shouldUseApp() ? "com.heytap.htms" : agent.getOriginAppPackage();
    }

    public static void getSignInAccount(Callback<BizResponse<SignInAccount>> callback) {
        mDelegate.getSignInAccount(callback);
    }

    public static String getToken() {
        return mDelegate.getToken();
    }

    public static void getToken(Callback<BizResponse<AuthToken>> callback) {
        new AccountSdkAgent().execute("getToken", Response.class, callback, AuthToken.class);
    }

    public static String getUserName() {
        return mDelegate.getUserName();
    }

    @Deprecated
    public static void getUserName(Callback<BizResponse<UserName>> callback) {
        mDelegate.getUserName(callback);
    }

    /**
     * True only when calls route through the service app and the agent's required minimum code is
     * above the installed app's version code. For example, a required 12 against an installed 10
     * gives true. Without app routing the result is always false.
     */
    public static boolean hasUpgrade() {
        AccountSdkAgent agent = new AccountSdkAgent();
        return agent.shouldUseApp() && agent.getAppMinCode() > AppUtils.getMspAppVersionCode(BaseSdkAgent.getInstance().getContext());
    }

    public static void init(Context context, AccountConfig accountConfig) {
        mDelegate.init(context, accountConfig);
    }

    public static void init(Context context, boolean fromOp) {
        // Wraps the fromOp flag into an AccountConfig, with every other option left at its builder
        // default.
        mDelegate.init(context, new AccountConfig.Builder().isFromOp(fromOp).build());
    }

    public static void isLogin(Callback<BizResponse<Boolean>> callback) {
        mDelegate.isLogin(callback);
    }

    public static boolean isLogin() {
        return mDelegate.isLogin();
    }

    public static void isSupportAccountCountry(Callback<BizResponse<Boolean>> callback) {
        mDelegate.isSupportAccountCountry(callback);
    }

    /**
     * All four login overloads run "reqToken" on a new agent. The ones with a Context hand it to
     * the agent, and the ones with an AccountRequest pass it along as the method parameter.
     */
    public static void login(Context context, Callback<BizResponse<AccountResponse>> callback) {
        new AccountSdkAgent(context).execute("reqToken", Response.class, callback, AccountResponse.class);
    }

    public static void login(AccountRequest accountRequest, Context context, Callback<BizResponse<AccountResponse>> callback) {
        new AccountSdkAgent(context).execute(accountRequest, "reqToken", Response.class, callback, AccountResponse.class);
    }

    public static void login(AccountRequest accountRequest, Callback<BizResponse<AccountResponse>> callback) {
        new AccountSdkAgent().execute(accountRequest, "reqToken", Response.class, callback, AccountResponse.class);
    }

    public static void login(Callback<BizResponse<AccountResponse>> callback) {
        new AccountSdkAgent().execute("reqToken", Response.class, callback, AccountResponse.class);
    }

    public static void logout() {
        mDelegate.logout();
    }

    public static void logout(Callback<BizResponse<Boolean>> callback) {
        mDelegate.logout(callback);
    }

    public static void refreshToken(Callback<BizResponse<AccountResponse>> callback) {
        // Refreshing runs "reqReSignIn" through a new agent and decodes the reply as
        // AccountResponse. reqReSignIn below instead goes through the delegate and yields a
        // UserEntity.
        new AccountSdkAgent().execute("reqReSignIn", Response.class, callback, AccountResponse.class);
    }

    public static void removeAllCallbacks() {
        mDelegate.removeAllCallbacks();
    }

    public static void removeCallback(Callback callback) {
        mDelegate.removeCallback(callback);
    }

    public static String reqAccountCountry() {
        return mDelegate.reqAccountCountry();
    }

    public static void reqAccountCountry(Callback<BizResponse<AccountCountry>> callback) {
        new AccountSdkAgent().execute("reqAccountCountry", Response.class, callback, AccountCountry.class);
    }

    public static void reqReSignIn(Callback<BizResponse<UserEntity>> callback) {
        mDelegate.reqReSignIn(callback);
    }

    public static void reqToken(AccountRequest accountRequest, Callback<BizResponse<UserEntity>> callback) {
        mDelegate.reqToken(accountRequest, callback);
    }

    public static void startAccountSettingsActivity() {
        mDelegate.startAccountSettingsActivity();
    }
}
