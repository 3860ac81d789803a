// Stand-in for the account SDK's statistics hook (com.heytap.service.accountsdk.IStatistics, the phone maker's
// account SDK, not served by any registry).
package com.heytap.service.accountsdk;

import java.util.Map;

public interface IStatistics {
    void onStatistics(String eventId, Map<String, String> data);
}
