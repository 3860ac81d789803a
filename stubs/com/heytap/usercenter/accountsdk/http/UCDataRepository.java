// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// There is no account server here: the account info of a token is the stand-in account's, when the token is
// the one it was signed in with.
package com.heytap.usercenter.accountsdk.http;

import android.content.Context;

import com.heytap.usercenter.accountsdk.StandInAccount;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

public class UCDataRepository {
    public static void reqAccountInfo(Context context, String token, String secondaryToken, String authToken,
            AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        if (callback == null) {
            return;
        }
        SignInAccount account = StandInAccount.signInAccount();
        if (account.isLogin && (token == null || !token.equals(account.token))) {
            account = StandInAccount.signedOut("token invalid");
        }
        callback.onReqFinish(account);
    }
}
