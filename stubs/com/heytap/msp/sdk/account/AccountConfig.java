// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.account;

public class AccountConfig {
    private final boolean fromOp;

    private AccountConfig(Builder builder) {
        this.fromOp = builder.fromOp;
    }

    /** Whether the app runs on a phone of the sister brand with its own account app. */
    public boolean isFromOp() {
        return fromOp;
    }

    public static class Builder {
        private boolean fromOp;

        public Builder isFromOp(boolean fromOp) {
            this.fromOp = fromOp;
            return this;
        }

        public AccountConfig build() {
            return new AccountConfig(this);
        }
    }
}
