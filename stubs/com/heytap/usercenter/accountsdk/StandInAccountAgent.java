// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// The default account back end: answers from StandInAccount. Sign-in requests cannot show the account app's
// pages here, so they end signed out unless StandInAccount was signed in.
package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.heytap.service.accountsdk.IStatistics;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.tools.env.IEnvConstant;

class StandInAccountAgent implements AccountAgentInterface {
    private static final int SUCCESS = 30001001;
    private static final int NO_ACCOUNT = 30003042;

    @Override
    public void init(Context context, IStatistics statistics, IEnvConstant envConstant) {
    }

    @Override
    public String getToken(Context context, String authToken) {
        return StandInAccount.token();
    }

    @Override
    public boolean hasUserCenterApp(Context context) {
        return false;
    }

    @Override
    public boolean isLogin(Context context, String authToken) {
        return StandInAccount.isSignedIn();
    }

    @Override
    public void reqToken(Context context, Handler handler, String authToken) {
        reply(handler);
    }

    @Override
    public void reqReSignin(Context context, Handler handler, String authToken) {
        reply(handler);
    }

    private void reply(Handler handler) {
        if (handler == null) {
            return;
        }
        UserEntity entity;
        BasicUserInfo user = StandInAccount.user();
        if (user != null) {
            entity = new UserEntity(SUCCESS, "success", user.userName, StandInAccount.token());
        } else {
            entity = new UserEntity(NO_ACCOUNT, "usercenter has none account", "", "");
        }
        Message message = handler.obtainMessage();
        message.obj = entity;
        handler.sendMessage(message);
    }

    @Override
    public boolean isVersionUpV320(Context context) {
        return true;
    }

    @Override
    public void startAccountSettingActivity(Context context, String authToken) {
        // No account app to open.
    }

    @Override
    public void getSignInAccount(Context context, String authToken, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        if (callback != null) {
            callback.onReqStart();
            callback.onReqLoading();
            callback.onReqFinish(StandInAccount.signInAccount());
        }
    }

    @Override
    public void reqSignInAccount(Context context, String authToken, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        getSignInAccount(context, authToken, callback);
    }

    @Override
    public String reqAccountCountry(Context context) {
        BasicUserInfo user = StandInAccount.user();
        return user != null ? user.country : null;
    }

    @Override
    public boolean isSupportAccountCountry(Context context) {
        return StandInAccount.isSignedIn();
    }

    @Override
    public void sendSingleReqMessage(UserEntity entity) {
    }

    @Override
    public AccountResult getAccountResult(Context context, String authToken) {
        AccountResult result = new AccountResult();
        BasicUserInfo user = StandInAccount.user();
        if (user != null) {
            result.setAccountName(user.accountName);
            result.setResultCode(SUCCESS);
            result.setResultMsg("success");
        } else {
            result.setResultCode(NO_ACCOUNT);
            result.setResultMsg("usercenter has none account");
        }
        return result;
    }

    @Override
    public String getUserName(Context context, String authToken) {
        BasicUserInfo user = StandInAccount.user();
        return user != null ? user.userName : null;
    }

    @Override
    public String getAccountName(Context context, String authToken) {
        BasicUserInfo user = StandInAccount.user();
        return user != null ? user.accountName : null;
    }

    @Override
    public AccountEntity getAccountEntity(Context context, String authToken) {
        return StandInAccount.accountEntity();
    }

    @Override
    public void reqLogout(Context context, String authToken) {
        StandInAccount.signOut();
        if (context != null) {
            // The account app tells its clients with this broadcast once the account is signed out.
            context.sendBroadcast(new Intent("com.heytap.usercenter.account_logout").setPackage(context.getPackageName()));
        }
    }
}
