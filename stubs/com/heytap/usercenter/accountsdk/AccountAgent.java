// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// Static entry of the SDK: each call goes to the registered back end, else to the stand-in (StandInAccount).
package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.os.Handler;

import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

public class AccountAgent {
    private static final AccountAgentInterface STAND_IN = new StandInAccountAgent();
    private static volatile AccountAgentInterface sAgent;

    private static AccountAgentInterface agent() {
        AccountAgentInterface agent = sAgent;
        return agent != null ? agent : STAND_IN;
    }

    public static void register(Context context, AccountAgentInterface agent) {
        sAgent = agent;
        if (agent != null) {
            agent.init(context, null, null);
        }
    }

    public static String getToken(Context context, String authToken) {
        return agent().getToken(context, authToken);
    }

    public static boolean isLogin(Context context, String authToken) {
        return agent().isLogin(context, authToken);
    }

    public static void reqToken(Context context, Handler handler, String authToken) {
        agent().reqToken(context, handler, authToken);
    }

    public static void reqReSignin(Context context, Handler handler, String authToken) {
        agent().reqReSignin(context, handler, authToken);
    }

    public static void startAccountSettingActivity(Context context, String authToken) {
        agent().startAccountSettingActivity(context, authToken);
    }

    public static void getSignInAccount(Context context, String authToken, AccountNameTask.onReqAccountCallback callback) {
        agent().getSignInAccount(context, authToken, callback);
    }

    public static void reqSignInAccount(Context context, String authToken, AccountNameTask.onReqAccountCallback callback) {
        agent().reqSignInAccount(context, authToken, callback);
    }

    public static String reqAccountCountry(Context context) {
        return agent().reqAccountCountry(context);
    }

    public static boolean isSupportAccountCountry(Context context) {
        return agent().isSupportAccountCountry(context);
    }

    public static AccountResult getAccountResult(Context context, String authToken) {
        return agent().getAccountResult(context, authToken);
    }

    public static String getUserName(Context context, String authToken) {
        return agent().getUserName(context, authToken);
    }

    public static String getAccountName(Context context, String authToken) {
        return agent().getAccountName(context, authToken);
    }

    public static AccountEntity getAccountEntity(Context context, String authToken) {
        return agent().getAccountEntity(context, authToken);
    }

    public static void reqLogout(Context context, String authToken) {
        agent().reqLogout(context, authToken);
    }
}
