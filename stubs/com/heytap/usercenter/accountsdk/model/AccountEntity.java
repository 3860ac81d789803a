// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
package com.heytap.usercenter.accountsdk.model;

public class AccountEntity {
    public String accountName;
    public String authToken;
    public String deviceId;
    public String ssoid;
}
