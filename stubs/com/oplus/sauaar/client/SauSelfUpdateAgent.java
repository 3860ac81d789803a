// Stand-in for the phone's system-app-update client (com.oplus.sauaar.client.SauSelfUpdateAgent), which no
// registry serves. No update service runs here, so a self-update check finds nothing and shows nothing.
package com.oplus.sauaar.client;

import android.content.Context;

public class SauSelfUpdateAgent {
    private final Context context;
    private final int themeResId;

    private SauSelfUpdateAgent(SauSelfUpdateBuilder builder) {
        this.context = builder.context;
        this.themeResId = builder.themeResId;
    }

    /** Asks the update service whether a newer version of this app is offered; none is here. */
    public void sauCheckSelfUpdate() {
    }

    public static class SauSelfUpdateBuilder {
        private final Context context;
        private final int themeResId;

        public SauSelfUpdateBuilder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public SauSelfUpdateAgent build() {
            return new SauSelfUpdateAgent(this);
        }
    }
}
