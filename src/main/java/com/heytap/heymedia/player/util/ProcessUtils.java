/*
 * Finds the current process's name by matching Process.myPid() against ActivityManager's running
 * app processes. It returns null if the service or the list is missing or no entry matches.
 */
package com.heytap.heymedia.player.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Iterator;
import java.util.List;

public final class ProcessUtils {

  public static String getCurrentProcessName(Context context) {
    int pid = Process.myPid();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
      if (runningAppProcesses != null) {
        Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
        while (it.hasNext()) {
          ActivityManager.RunningAppProcessInfo info = it.next();
          // Entries are checked in list order and the first with this pid wins.
          if (info.pid == pid) {
            return info.processName;
          }
        }
        return null;
      }
      return null;
    }
    return null;
  }
}
