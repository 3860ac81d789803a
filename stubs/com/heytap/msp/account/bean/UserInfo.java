// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// The token and profile of the signed-in user.
package com.heytap.msp.account.bean;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;

public class UserInfo {
    public String token;
    public BasicUserInfo userInfo;
}
