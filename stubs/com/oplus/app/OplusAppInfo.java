// Stand-in for the phone maker's system type com.oplus.app.OplusAppInfo (not served by any registry):
// one app shown in a window, with its windowing mode (1 full screen, 3 split screen).
package com.oplus.app;

import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
    public int windowingMode;
    public int taskId;
}
