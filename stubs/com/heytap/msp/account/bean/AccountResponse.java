// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// The result of a sign-in: the token and the user name.
package com.heytap.msp.account.bean;

public class AccountResponse {
    private String token;
    private String username;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
