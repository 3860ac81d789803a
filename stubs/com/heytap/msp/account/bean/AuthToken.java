// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.account.bean;

public class AuthToken {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
