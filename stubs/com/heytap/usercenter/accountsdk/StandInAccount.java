// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// The account of the stand-in: nobody is signed in unless a caller (a test) signs in through signIn(..).
// There is no account app or server here, so nothing else ever signs in.
package com.heytap.usercenter.accountsdk;

import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

public final class StandInAccount {
    private static BasicUserInfo sUser;
    private static String sToken;

    private StandInAccount() {
    }

    public static synchronized void signIn(String ssoid, String accountName, String userName, String token, String country) {
        BasicUserInfo user = new BasicUserInfo();
        user.ssoid = ssoid;
        user.accountName = accountName;
        user.userName = userName;
        user.country = country;
        sUser = user;
        sToken = token;
    }

    public static synchronized void signOut() {
        sUser = null;
        sToken = null;
    }

    public static synchronized boolean isSignedIn() {
        return sUser != null;
    }

    public static synchronized String token() {
        return sToken;
    }

    public static synchronized BasicUserInfo user() {
        return sUser;
    }

    /** A signed-out answer with code "1001". */
    public static SignInAccount signedOut(String message) {
        SignInAccount account = new SignInAccount();
        account.isLogin = false;
        account.resultCode = "1001";
        account.resultMsg = message;
        return account;
    }

    /** The current account: code "1000" with token and profile when signed in. */
    public static synchronized SignInAccount signInAccount() {
        if (sUser == null) {
            return signedOut("not signed in");
        }
        SignInAccount account = new SignInAccount();
        account.isLogin = true;
        account.resultCode = "1000";
        account.resultMsg = "success";
        account.token = sToken;
        BasicUserInfo copy = new BasicUserInfo();
        copy.ssoid = sUser.ssoid;
        copy.accountName = sUser.accountName;
        copy.userName = sUser.userName;
        copy.avatarUrl = sUser.avatarUrl;
        copy.country = sUser.country;
        copy.status = sUser.status;
        account.userInfo = copy;
        return account;
    }

    public static synchronized AccountEntity accountEntity() {
        if (sUser == null) {
            return null;
        }
        AccountEntity entity = new AccountEntity();
        entity.accountName = sUser.accountName;
        entity.authToken = sToken;
        entity.ssoid = sUser.ssoid;
        return entity;
    }
}
