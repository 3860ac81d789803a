// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// What AccountSdk's calls do: the synchronous ones ask the account SDK (its stand-in) at once, the others
// go through AccountSdkAgent.
package com.heytap.msp.sdk.agent;

import android.content.Context;

import com.heytap.msp.account.AccountOperation;
import com.heytap.msp.account.bean.AccountRequest;
import com.heytap.msp.account.bean.UserName;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.SdkAgent;
import com.heytap.msp.sdk.account.AccountConfig;
import com.heytap.msp.sdk.account.AccountSdkInterface;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.usercenter.accountsdk.AccountAgent;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;

public class AccountSdkDelegate implements AccountSdkInterface {

    private static Context context() {
        return BaseSdkAgent.getInstance().getContext();
    }

    @Override
    public void init(Context context, AccountConfig config) {
        SdkAgent.init(context);
        if (!AccountOperation.getInitialized().get()) {
            AccountOperation.init2(context, config != null && config.isFromOp());
        }
    }

    @Override
    public AccountEntity getAccountEntity() {
        return AccountAgent.getAccountEntity(context(), "");
    }

    @Override
    public void getAccountEntity(Callback<BizResponse<AccountEntity>> callback) {
        new AccountSdkAgent().execute("getAccountEntity", Response.class, callback, AccountEntity.class);
    }

    @Override
    public AccountResult getAccountResult() {
        return AccountAgent.getAccountResult(context(), "");
    }

    @Override
    public void getAccountResult(Callback<BizResponse<AccountResult>> callback) {
        new AccountSdkAgent().execute("getAccountResult", Response.class, callback, AccountResult.class);
    }

    @Override
    public void getSignInAccount(Callback<BizResponse<SignInAccount>> callback) {
        new AccountSdkAgent().execute("getSignIn", Response.class, callback, SignInAccount.class);
    }

    @Override
    public String getToken() {
        return AccountAgent.getToken(context(), "");
    }

    @Override
    public String getUserName() {
        return AccountAgent.getUserName(context(), "");
    }

    @Override
    public void getUserName(Callback<BizResponse<UserName>> callback) {
        new AccountSdkAgent().execute("getUserName", Response.class, callback, UserName.class);
    }

    @Override
    public boolean isLogin() {
        return AccountAgent.isLogin(context(), "");
    }

    @Override
    public void isLogin(Callback<BizResponse<Boolean>> callback) {
        new AccountSdkAgent().execute("isLogin", Response.class, callback, Boolean.class);
    }

    @Override
    public void isSupportAccountCountry(Callback<BizResponse<Boolean>> callback) {
        new AccountSdkAgent().execute("isSupportAccountCountry", Response.class, callback, Boolean.class);
    }

    @Override
    public void logout() {
        AccountAgent.reqLogout(context(), "");
    }

    @Override
    public void logout(Callback<BizResponse<Boolean>> callback) {
        new AccountSdkAgent().execute("reqLogout", Response.class, callback, Boolean.class);
    }

    @Override
    public void removeAllCallbacks() {
        BaseSdkAgent.getInstance().removeAllCallbacks();
    }

    @Override
    public void removeCallback(Callback callback) {
        BaseSdkAgent.getInstance().removeCallback(callback);
    }

    @Override
    public String reqAccountCountry() {
        return AccountAgent.reqAccountCountry(context());
    }

    @Override
    public void reqReSignIn(Callback<BizResponse<UserEntity>> callback) {
        new AccountSdkAgent().execute("accountReqReSignIn", Response.class, callback, UserEntity.class);
    }

    @Override
    public void reqToken(AccountRequest accountRequest, Callback<BizResponse<UserEntity>> callback) {
        new AccountSdkAgent().execute(accountRequest, "accountReqToken", Response.class, callback, UserEntity.class);
    }

    @Override
    public void startAccountSettingsActivity() {
        AccountAgent.startAccountSettingActivity(context(), "");
    }
}
