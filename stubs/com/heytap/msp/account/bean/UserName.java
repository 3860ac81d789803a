// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.account.bean;

public class UserName {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
