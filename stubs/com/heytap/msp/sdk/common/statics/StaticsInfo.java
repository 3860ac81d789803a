// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// One statistics record of the SDK.
package com.heytap.msp.sdk.common.statics;

public class StaticsInfo {
    public String serviceId;
    public String resultId;
    public String choice;
    public String reason;
    public String reqCost;

    @Override
    public String toString() {
        return "StaticsInfo{serviceId=" + serviceId + ", resultId=" + resultId + ", choice=" + choice
                + ", reason=" + reason + ", reqCost=" + reqCost + "}";
    }
}
