// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
package com.heytap.usercenter.accountsdk;

import android.content.Context;

public class AccountSDKConfig {
    public enum ENV {
        ENV_RELEASE, ENV_PRE, ENV_DEV, ENV_TEST_1, ENV_TEST_3
    }

    public final Context context;
    public final ENV env;

    private AccountSDKConfig(Builder builder) {
        this.context = builder.context;
        this.env = builder.env;
    }

    public static class Builder {
        private Context context;
        private ENV env = ENV.ENV_RELEASE;

        public Builder env(ENV env) {
            this.env = env;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public AccountSDKConfig create() {
            return new AccountSDKConfig(this);
        }
    }
}
