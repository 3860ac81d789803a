// Stand-in for the phone maker's system activity-manager extension (android.app.OplusActivityManager, in the
// maker's framework, not served by any registry). No other app is on screen here, so it reports none.
package android.app;

import com.oplus.app.OplusAppInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
    public OplusActivityManager() {
    }

    /** The apps at the top of each visible window; none on this host. */
    public List<OplusAppInfo> getAllTopAppInfos() {
        return new ArrayList<>();
    }
}
