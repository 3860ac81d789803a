// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// The signed-in user's profile.
package com.heytap.usercenter.accountsdk.model;

public class BasicUserInfo {
    public String ssoid;
    public String userName;
    public String accountName;
    public String avatarUrl;
    public String country;
    public String status;
}
