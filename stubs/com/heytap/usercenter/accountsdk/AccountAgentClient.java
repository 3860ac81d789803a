// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
package com.heytap.usercenter.accountsdk;

public class AccountAgentClient {
    private static final AccountAgentClient INSTANCE = new AccountAgentClient();

    private AccountSDKConfig config;

    public static AccountAgentClient get() {
        return INSTANCE;
    }

    public void init(AccountSDKConfig config) {
        this.config = config;
    }

    public AccountSDKConfig getConfig() {
        return config;
    }
}
