// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Asks whether the calling app may use a service (appId, appKey).
package com.heytap.msp.auth.base;

public class BizAuthRequest {
    private final String appId;
    private final String appKey;

    public BizAuthRequest(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
