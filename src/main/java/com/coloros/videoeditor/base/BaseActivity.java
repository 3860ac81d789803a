/*
 * Base activity that sets up popup statistics and runs the storage-permission flow. It checks or
 * requests storage access and turns the system's permission result into statistics reports. It can
 * also show a dialog that sends the user to the app's settings page. Every report reuses one popup
 * event, so its parameters build up across calls. A preference flag is written when the settings
 * guide is used; the next storage check reads it, clears it and reports whether access was granted
 * by then. Subclasses hook in through empty methods such as onPermissionGranted,
 * onStoragePermissionResult, checkModelVersion and onStatusBarClick.
 */
package com.coloros.videoeditor.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;
import com.heytap.nearx.uikit.widget.dialog.AlertDialog;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IActivityStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PopupWindowStatistics;

public abstract class BaseActivity extends BaseCommonActivity implements IActivityStatistics {

    private static final String TAG = "BaseActivity";
    /**
     * Request code passed to each storage permission request in this class;
     * onRequestPermissionsResult only handles results that carry this code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1000;

    private AlertDialog dialog;
    /**
     * Created once in onCreate and shared by every report, so a parameter set by one report stays
     * for the next. For example, oper_type is 0 after a request and 1 after a result.
     */
    private StatisticsEvent popupEvent;
    protected boolean enabled = true;
    protected PopupWindowStatistics statistics;
    /**
     * Created lazily by checkPrivacyPolicy and then reused.
     */
    protected PrivacyPolicyAlert privacyAlert = null;
    /**
     * Set in onPause; unlike wasPaused, onResume leaves it unchanged.
     */
    protected boolean isPaused = false;
    /**
     * 设置过 wasPaused = true 之后，需要设置 wasPaused = false
     */
    protected boolean wasPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statistics = new PopupWindowStatistics();
        // Times popup statistics from the app launch timestamp rather than from this activity's
        // creation.
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        // The previous page is looked up by simple class name, the same key that getPageId
        // returns.
        String prePageId = StatisticsHelper.getPrePageIdOf(this.getClass().getSimpleName());
        statistics.setPrePageId(prePageId);
        // Every permission method calls putParam on this event without a null check, so none of
        // them may run before onCreate.
        popupEvent = statistics.createEvent("popup");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // wasPaused is true only between onPause and the following onResume.
        wasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        wasPaused = false;
    }

    protected void clearCache() {
        AppUtil.getInstance().getAppGlobal().clearCache();
    }

    @Override
    public String getPageId() {
        return this.getClass().getSimpleName();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Calls onPermissionGranted right away only when storage is granted and the network remind
     * flag is off. Otherwise it requests permissions even if they are already held, reports the
     * request, clears the remind flag and runs checkModelVersion on a pool thread. In both cases
     * it then loads preferences off the main thread to report the result of an earlier settings
     * guide.
     */
    public void checkStoragePermission() {
        boolean granted = PermissionUtils.hasStoragePermissions(getApplicationContext());
        if (granted && !SystemUtils.isNetworkRemind()) {
            onPermissionGranted();
        } else {
            PermissionUtils.requestStoragePermissions(this, REQUEST_CODE_PERMISSIONS);
            popupEvent.putParam("oper_type", "0");
            reportStorageEvent("storage_auth", null, null);
            SystemUtils.setNetworkRemind(false);
            // checkModelVersion runs on a worker thread here, so overrides must not touch views.
            BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
                @Override
                public Void run(ThreadPool.JobContext jc) {
                    Debugger.logDebug(TAG, "checkModelVersion");
                    checkModelVersion();
                    return null;
                }
            });
        }
        // Preferences are read on a pool thread, and the result is handed back to the main thread
        // through handler.post.
        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<SharedPreferences>() {
            @Override
            public SharedPreferences run(ThreadPool.JobContext jc) {
                return PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
            }
        }, new FutureListener<SharedPreferences>() {
            @Override
            public void onFutureDone(final Future<SharedPreferences> future) {
                // handler is created during field initialisation on the thread that builds the
                // activity, so this runnable runs on that thread's looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // granted was captured before the async load, so the report reflects the
                        // permission state at the time of the check, not when the runnable runs.
                        SharedPreferences sharedPreferences = future.get();
                        //上次弹框引导了
                        if (sharedPreferences != null && sharedPreferences.getBoolean("pre_guide_set_permission", false)) {
                            //清空存储
                            sharedPreferences.edit().putBoolean("pre_guide_set_permission", false).apply();
                            //上报本次存储权限状态
                            if (granted) {
                                reportStorageEvent("setup", null, "true");
                            } else {
                                reportStorageEvent("setup", null, "false");
                            }
                        }
                    }
                });
            }
        });
    }

    protected void onPermissionGranted() {
    }

    /**
     * Returns true only when the privacy policy is accepted, no secrecy update is pending and
     * storage is granted. If storage is missing, it starts checkStoragePermission and returns
     * false; the caller then waits for onPermissionGranted or onStoragePermissionResult.
     */
    protected boolean checkPrivacyPolicy() {
        if (privacyAlert == null) {
            privacyAlert = new PrivacyPolicyAlert(this, statistics);
        }
        if (!privacyAlert.checkPermitPrivacyPolicy() || ServerConfigManager.isNeedUpdateSecrecy()) {
            return false;
        }
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            checkStoragePermission();
            return false;
        }
        return true;
    }

    protected void checkModelVersion(){
    }

    @Override
    public void setStartTimestamp(long timestamp) {

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            boolean retValue = false;
            // oper_type 1 marks this report as a result; oper_type 0 marked the earlier request.
            popupEvent.putParam("oper_type", "1");
            //权限申请的返回结果数组大于0，并且结果和请求权限的结果数组长度一致
            if (grantResults.length > 0 && permissions.length > 0 && grantResults.length == permissions.length) {
                // retValue becomes true only for non-empty arrays of equal length. The first
                // denial sets it to false and ends the loop, so later entries are not checked. A
                // cancelled request with empty arrays leaves it false.
                retValue = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Only a granted READ_EXTERNAL_STORAGE produces a report; other granted
                        // permissions are passed over silently.
                        if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            reportStorageEvent("storage_auth", "true", null);
                        }
                    } else { // 授权失败
                        Debugger.logDebug(TAG, "permissions = " + permissions[i]);
                        // isAllowed is true when the stored no-remind flag equals the inverse of
                        // the rationale check on permissions[0]. Example: if the stored flag is
                        // false and the rationale check now returns false, isAllowed is false and
                        // no_ask is reported. If the stored flag is already true, nothing is
                        // reported. If the rationale check returns true, "false" is reported
                        // instead.
                        boolean isAllowed = !(SystemUtils.isPermissionNotRemindAgain(this) ^ !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]));
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            if (!isAllowed) {
                                reportStorageEvent("storage_auth", "no_ask", null);
                            }
                        } else {
                            reportStorageEvent("storage_auth", "false", null);
                        }
                        retValue = false;
                        break;
                    }
                }
                //返回结果数组中的(0/1)个权限申请是否会提示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Stores whether the system will still show a rationale for the first
                    // permission. hasStoragePermission reads this flag to choose between the
                    // system request and the settings guide.
                    SystemUtils.setPermissionNotRemindAgain(this, !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]));
                } else {
                    // Below M, the no-remind flag is set only when the first permission was
                    // granted and no rationale applies; otherwise it is cleared.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        SystemUtils.setPermissionNotRemindAgain(this, true);
                    } else {
                        SystemUtils.setPermissionNotRemindAgain(this, false);
                    }
                }
            }

            // Subclasses are notified even when the arrays were empty; in that case the result is
            // false.
            onStoragePermissionResult(retValue);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 供子类按需重写
     *
     * @param granted 是否已获得全部权限
     */
    protected void onStoragePermissionResult(final boolean granted) {
    }

    protected void showPermissionGuide(final Context context) {
        showPermissionDialog(context, null);
    }

    /**
     * Does nothing while an earlier dialog is still showing, so repeated calls never stack
     * dialogs.
     */
    protected void showPermissionDialog(final Context context, final DialogInterface.OnClickListener cancelListener) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = CustomDialogHelper.createPermissionDialog(context,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page with request code 2. It then sets
                            // pre_guide_set_permission so the next checkStoragePermission reports
                            // whether access was granted there.
                            Intent settingsIntent = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                                    .setData(Uri.fromParts("package", context.getPackageName(), null))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivityForResult(settingsIntent, 2);
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit()
                                    .putBoolean("pre_guide_set_permission", true).apply();
                            reportStorageEvent("setup", "guide_button", null);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cancelListener != null) {
                                cancelListener.onClick(dialog, which);
                            }
                        }
                    });
            // The dialog cannot be dismissed by touching outside it or by pressing back, so the
            // user must choose one of the buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * If the stored no-remind flag is set or permission is held, it returns true when permission
     * is held and otherwise shows the settings guide. In the other case it issues the system
     * request and returns false; the answer arrives later in onRequestPermissionsResult.
     */
    public boolean hasStoragePermission() {
        if (SystemUtils.isPermissionNotRemindAgain(this) || Utils.checkStoragePermission(this)) {
            if (!Utils.checkStoragePermission(this)) {
                showPermissionGuide(this);
                return false;
            }
            return true;
        } else { //存在，需要授权
            PermissionUtils.requestStoragePermissions(this, REQUEST_CODE_PERMISSIONS);
            popupEvent.putParam("oper_type", "0");
            reportStorageEvent("storage_auth", null, null);
            return false;
        }
    }

    /**
     * Same decision as hasStoragePermission, but when the no-remind flag is set it returns false
     * without showing the guide. Without that flag it still issues the system request.
     */
    public boolean hasStoragePermissionQuiet() {
        if (SystemUtils.isPermissionNotRemindAgain(this) || Utils.checkStoragePermission(this)) {
            if (!Utils.checkStoragePermission(this)) {
                return false;
            }
            return true;
        } else { //存在，需要授权
            PermissionUtils.requestStoragePermissions(this, REQUEST_CODE_PERMISSIONS);
            popupEvent.putParam("oper_type", "0");
            reportStorageEvent("storage_auth", null, null);
            return false;
        }
    }

    /**
     * Each non-null argument overwrites that parameter on the shared event, while a null keeps the
     * earlier value. For example, value_select from a previous result is sent again with a later
     * setup report.
     */
    public void reportStorageEvent(String itemId, String valueSelect, String guideStatus) {
        if (itemId != null) {
            popupEvent.putParam("item_id", itemId);
        }
        if (valueSelect != null) {
            popupEvent.putParam("value_select", valueSelect);
        }
        if (guideStatus != null) {
            popupEvent.putParam("guide_status", guideStatus);
        }
        //上报权限申请结果埋点
        statistics.dispatchReport(new BaseStatistic.EventReport(popupEvent));
    }

    private Handler handler = new Handler();

    protected void onStatusBarClick() {
    }

    /**
     * Forwards every broadcast it receives to onStatusBarClick, which subclasses can override.
     */
    private BroadcastReceiver statusBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debugger.logDebug(TAG, "onReceive: onStatusBarClick");
            BaseActivity.this.onStatusBarClick();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean wind) {
        super.onWindowFocusChanged(wind);
        // Navigation bar mode is refreshed on every focus change, whether focus was gained or
        // lost.
        ScreenUtils.updateNavigationBarMode(this);
    }

    @Override
    public String getPageKey() {
        // Adds hashCode to the page id so two live instances of the same activity class get
        // different keys, for example "SomeActivity-12345".
        return this.getPageId() + "-" + hashCode();
    }

    /**
     * The page id always comes from the class name, so this setter is left empty.
     */
    @Override
    public void setPageId(String s) {
    }

}
