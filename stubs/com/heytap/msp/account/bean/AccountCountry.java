// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.account.bean;

public class AccountCountry {
    private String accountCountry;

    public String getAccountCountry() {
        return accountCountry;
    }

    public void setAccountCountry(String accountCountry) {
        this.accountCountry = accountCountry;
    }
}
