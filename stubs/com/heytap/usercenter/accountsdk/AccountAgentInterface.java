// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// What an account back end answers; AccountAgent hands each call to the registered one.
package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.os.Handler;

import com.heytap.service.accountsdk.IStatistics;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.tools.env.IEnvConstant;

public interface AccountAgentInterface {
    void init(Context context, IStatistics statistics, IEnvConstant envConstant);

    String getToken(Context context, String authToken);

    boolean hasUserCenterApp(Context context);

    boolean isLogin(Context context, String authToken);

    void reqToken(Context context, Handler handler, String authToken);

    void reqReSignin(Context context, Handler handler, String authToken);

    boolean isVersionUpV320(Context context);

    void startAccountSettingActivity(Context context, String authToken);

    void getSignInAccount(Context context, String authToken, AccountNameTask.onReqAccountCallback<SignInAccount> callback);

    void reqSignInAccount(Context context, String authToken, AccountNameTask.onReqAccountCallback<SignInAccount> callback);

    String reqAccountCountry(Context context);

    boolean isSupportAccountCountry(Context context);

    void sendSingleReqMessage(UserEntity entity);

    AccountResult getAccountResult(Context context, String authToken);

    String getUserName(Context context, String authToken);

    String getAccountName(Context context, String authToken);

    AccountEntity getAccountEntity(Context context, String authToken);

    void reqLogout(Context context, String authToken);
}
