/*
 * Activity base that requests storage permission and reports each step to a popup statistics
 * event. One StatisticsEvent is created in onCreate and reused by every reportEvent call, which
 * adds the non-null arguments and dispatches it. requestStoragePermission reports the request,
 * asks for permission when it is missing or the network-remind flag is set, then reads default
 * preferences on the thread pool and posts back to the main thread to report the guide setup once.
 * onRequestPermissionsResult handles request code 1000: it checks the grants, reports the outcome,
 * stores whether the user chose not to be asked again, and passes the result to the
 * onStorageGranted hook.
 */
package com.coloros.cameratemplate;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.permission.PermissionUtils;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IActivityStatistics;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PopupWindowStatistics;

/**
 * request the storage permission.
 */
public class CameraPermissionActivity extends BaseCommonActivity implements IActivityStatistics{

    private PopupWindowStatistics popupStatistics ;
    /**
     * Shared by every report; reportEvent only sets the non-null arguments, and nothing here
     * removes a parameter, so earlier values stay on the event.
     */
    private StatisticsEvent permissionEvent;

    /**
     * Created with the activity, so it posts to the thread that built it, which the prefs callback
     * relies on to get back from the pool thread.
     */
    private Handler mainHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupStatistics = new PopupWindowStatistics();
        // Uses the app launch start time as the popup statistics start.
        popupStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        popupStatistics.setPrePageId(getPageName());
        permissionEvent = popupStatistics.createEvent("popup");
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        return getPageId() + "-"+ hashCode();
    }

    @Override
    public void setPageId(String s) {

    }

    public String getPageName() {
        return StatManager.getInstance().getChannelOrNull(getClass().getSimpleName());
    }
    /**
     * Requests the storage permission and reports the related events.
     */
    public void requestStoragePermission() {

        //First tracker.
        final boolean hasStorage = PermissionUtils.hasStoragePermissions(this.getApplicationContext());

        permissionEvent.putParam("oper_type", "0");
        reportEvent("storage_auth", null, null);

        // Clearing the remind flag right after the request means it forces the request only once.
        if (!hasStorage || SystemUtils.isNetworkRemind()) {
            PermissionUtils.requestStoragePermissions(this, 1000);
            SystemUtils.setNetworkRemind(false);
        }

        // The read runs on the pool thread, and the listener posts to mainHandler before touching
        // prefs or reporting.
        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<SharedPreferences>() {
            @Override
            public SharedPreferences run(ThreadPool.JobContext jobContext) {
                return PreferenceManager.getDefaultSharedPreferences(CameraPermissionActivity.this);
            }
        }, new FutureListener<SharedPreferences>() {
            @Override
            public void onFutureDone(final Future<SharedPreferences> future) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        SharedPreferences prefs = future.get();
                        if (prefs == null) {
                            return;
                        }
                        // The guide flag is cleared as it is reported, so "setup" is sent at most
                        // once per time the flag is set.
                        if (prefs.getBoolean("pre_guide_set_permission", false)) {
                            prefs.edit().putBoolean("pre_guide_set_permission", false).apply();
                            if(hasStorage){
                                reportEvent("setup",
                                        null,"true");
                            }else{
                                reportEvent("setup",
                                        null,"false");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * callback for permission.
     *
     * @param granted        is granted
     */
    protected void onStorageGranted(boolean granted) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        if (requestCode == 1000) {
            // Marks the shared event as a result report; the oper_type 0 set on the request is
            // replaced.
            permissionEvent.putParam("oper_type", "1");

            boolean isAllGranted;
            // Empty arrays or arrays of unequal length count as not granted, and no grant
            // statistics are reported.
            if (grantResults.length > 0 && permissions.length > 0
                    && grantResults.length == permissions.length) {
                isAllGranted = true;
                // Stops at the first denied permission; READ_EXTERNAL_STORAGE grants met before it
                // are reported as true.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            reportEvent("storage_auth", "true", null);
                        }
                        continue;
                    }
                    isAllGranted = false;
                    Debugger.logDebug("CameraBaseActivity", "permissions = " + permissions[i]);
                    boolean isNotRemindAgain  = SystemUtils.isPermissionNotRemindAgain(this);
                    // True when the stored not-remind flag equals the current no-rationale state
                    // for the first permission. Example: stored false and no rationale gives
                    // false, so "no_ask" is reported as a new choice; stored true and no rationale
                    // gives true, so it is skipped.
                    boolean isNeverRemindAgain = isNotRemindAgain ==  !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[0]);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[0])) { // If user denied the permission and choose to not ask again
                        if(!isNeverRemindAgain){
                            reportEvent("storage_auth",
                                    "no_ask",null);
                        }

                    } else {
                        reportEvent("storage_auth",
                                "false",null);
                    }
                    break;
                }
                // From API 23, the no-rationale state of the first permission is stored as the
                // not-remind flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Remember whether the permission is not to be asked again.
                    SystemUtils.setPermissionNotRemindAgain(this,
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]));
                } else {
                    // Below API 23, the flag is set only when the first permission was granted and
                    // no rationale is shown.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[0])) {
                        SystemUtils.setPermissionNotRemindAgain(this, true);
                    } else {
                        SystemUtils.setPermissionNotRemindAgain(this, false);
                    }
                }
            } else {
                isAllGranted = false;
            }
            // Called for every request-code-1000 result, including the empty-array case; the
            // default hook does nothing.
            onStorageGranted(isAllGranted);
        }

        // Runs for every request code, not only 1000.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each call dispatches the shared event, even when all three arguments are null.
     */
    public void reportEvent(String item_id,String value_select,String guide_status){
        if(item_id!=null){
            permissionEvent.putParam("item_id",
                    item_id);
        }
        if(value_select!=null){
            permissionEvent.putParam("value_select",
                    value_select);
        }
        if(guide_status!=null){
            permissionEvent.putParam("guide_status",
                    guide_status);
        }
        popupStatistics.dispatchReport(new BaseStatistic.EventReport(permissionEvent));
    }
    @Override
    public void setStartTimestamp(long timestamp) {

    }
}
