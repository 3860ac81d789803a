// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// The answer to "who is signed in": isLogin, resultCode ("1000" signed in, "1001" signed out), the token and
// the user's profile.
package com.heytap.usercenter.accountsdk.model;

public class SignInAccount {
    public boolean isLogin;
    public String resultCode;
    public String resultMsg;
    public String token;
    public String deviceId;
    public BasicUserInfo userInfo;
}
