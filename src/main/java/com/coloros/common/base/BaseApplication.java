/*
 * Application subclass that publishes itself through static accessors. While attaching it runs a
 * package-rename migration check, and in onCreate it sets up the module lifecycle, the RxJava
 * error handler, the environment and a conditional photo-ability service bind. Two sets of
 * activity lifecycle callbacks use its state: one counts started activities to detect a return to
 * the foreground and may launch a photo-ability dialog, and the other tells the first created
 * IMigrateTrigger activity the migration result. Configuration changes sync night mode and finish
 * tracked activities when the locale changes. Static helpers decide on and show a recurring
 * small-version notice, with its timing stored in SharedPreferences.
 */
package com.coloros.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.coloros.common.IMigrateTrigger;
import com.coloros.common.R;
import com.coloros.common.data.PhotoAbilityBean;
import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.lifecycle.CommonModuleLifecycle;
import com.coloros.common.lifecycle.ModuleLifecycleManager;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.photoability.FindPhotoBackUtil;
import com.coloros.common.photoability.PhotoAbilityUtil;
import com.coloros.common.photoability.dialog.CommOverAllDialog;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.VideoUtils;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class BaseApplication extends Application implements VideoEditorContext {

    /**
     * Assigned in attachBaseContext, so it is null until the framework attaches this application.
     */
    private static BaseApplication instance;

    /**
     * Same object as instance, set through the synchronized setter and read by other classes
     * through getAppContext.
     */
    private static Application appContext;

    /**
     * 已启动的 activity 计数，大于0在前台，等于0在后台
     */

    private static int foregroundCount = 0;

    /**
     * Only showSmallVersionPopup writes it; when the popup preference is off, the value is left as
     * it was.
     */
    public static int smallVersionState;    // 1：展示  0：不展示  -1：待定

    /**
     * Set true by showPopupDialog; while true, showSmallVersionPopup returns false and sets the
     * state to -1 instead of showing the notice again.
     */
    public static boolean smallVersionDialogShowing = false;

    /**
     * When true, onActivityStarted runs the photo-ability check without consulting user-mode
     * support.
     */
    public static boolean debugMode = true;

    /**
     * First locale of the configuration seen at attach time, replaced whenever
     * onConfigurationChanged sees a different first locale.
     */
    private Locale locale;

    private ThreadPool threadPool;

    /**
     * Weak references let tracked activities be collected without explicit removal; entries
     * accumulate until finishActivities clears the list.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Static accessors are filled before the migration check, so getInstance and getAppContext
        // are non-null for the rest of startup.
        instance = this;
        setAppContext(this);
        checkPackageNameChange();
        locale = base.getResources().getConfiguration().getLocales().get(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Module registration, the RxJava handler and the environment refresh run after
        // super.onCreate and before the activity callbacks are registered.
        ModuleLifecycleManager.register(new CommonModuleLifecycle(this));
        initRxJava();
        initEnvironment();

        //检测相册能力接层
        String romVersion = SystemUtils.getOplusRomVersion();
        // Binds only when the OEM name lacks dev and the ROM version string is non-empty and
        // contains 13; for example V13.1 binds and V12.1 does not.
        if (!SystemUtils.getOemName().contains("dev") && !TextUtils.isEmpty(romVersion) && romVersion.contains("13")) {
            FindPhotoBackUtil.getInstance().bindService(this);
        }
        registerActivityCallbacks();
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

                // On the first start from zero, the photo-ability path runs when debugMode is set
                // or user mode is unsupported. The other branch increments and returns early,
                // which gives the same count but skips the log.
                if (foregroundCount == 0) {
                    if (debugMode || !AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
                        String romVersion = SystemUtils.getOplusRomVersion();
                        if (!SystemUtils.getOemName().contains("dev") && !TextUtils.isEmpty(romVersion) && romVersion.contains("13")) {
                            // A null query result skips the dialog; otherwise the ability name and
                            // icon bytes travel as extras to the dialog activity.
                            PhotoAbilityBean photoAbilityBean = PhotoAbilityUtil.queryAppInfo(instance);
                            if (photoAbilityBean != null) {
                                Intent intent = new Intent(activity, CommOverAllDialog.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("packageName", photoAbilityBean.getAbilityName());
                                bundle.putByteArray("icon", photoAbilityBean.getAbilityData());
                                intent.putExtras(bundle);
                                // NEW_TASK is required because startActivity is called on the
                                // application here, not on an activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                        Debugger.logDebug("BaseApplication", "app回到了前台");
                    } else {
                        foregroundCount++;
                        return;
                    }
                }
                foregroundCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Each stop undoes one start, so the count is 0 again only when no started
                // activity remains; the log line prints on every stop.
                foregroundCount--;
                Debugger.logDebug("BaseApplication", "app回到了后台");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void initEnvironment() {
        EnvironmentManager.getInstance().refreshEnvironment();
    }

    /**
     * Called from attachBaseContext. Only when the stored flag is false and the package name
     * equals com.oplus.videoeditor (ignoring case) does it fix file permissions, compare versions
     * and register the migration callback. Otherwise it returns false and registers nothing.
     */
    private boolean checkPackageNameChange() {
        int currentVersion = Build.VERSION.SDK_INT;
        String newPackageName = getPackageName();
        boolean isTriggerPackageNameChange = false;
        try {
            isTriggerPackageNameChange = PrefUtils.getBoolean(this, "package_change_update", false);
        } catch (Throwable t) {
            // A failed preference read is logged and treated as a false flag, so the migration
            // path can still run.
            Log.e("BaseApplication", "packNameChangeUpdate error");
        }
        Log.d("BaseApplication", "packNameChangeUpdate, currentVersion:" + currentVersion + ", packageName:" + newPackageName
                + ",isTriggerPackageNameChange:" + isTriggerPackageNameChange);
        boolean result = false;
        if (!isTriggerPackageNameChange && "com.oplus.videoeditor".equalsIgnoreCase(newPackageName)) {
            result = updateFilePermission(this);
            // Captured as final for the callback; when the permission fix fails, no activity is
            // notified.
            final boolean showMigrate = result;
            // A missing stored version gives none, which strips to an empty string of length 0.
            // Any non-empty current version is then longer, so the state sent is 2.
            String oldVersionName = VideoUtils.getString(this, "version_name", "none");
            CharSequence currentVersionName = PhoneUtils.getSignedVersionName(this);
            String currentAppVersion = (currentVersionName != null) ? currentVersionName.toString() : "";
            if (!TextUtils.isEmpty(currentAppVersion)) {
                // Only digits remain, for example V10.2.1 becomes 1021, so lengths and characters
                // can be compared.
                currentAppVersion = currentAppVersion.replaceAll("[^\\d]", "");
            }
            if (!TextUtils.isEmpty(oldVersionName)) {
                oldVersionName = oldVersionName.replaceAll("[^\\d]", "");
            }
            // Stays true if the comparison throws, so a failed compare leads to cleaning.
            boolean needCleanAppData = true; // 默认需要清除数据
            try {
                // Digit strings are compared by length first, then character by character. For
                // example, "123" against "130" marks the current version as older, so data is cleaned.
                boolean isOldVersion = currentAppVersion.length() != oldVersionName.length()
                        ? currentAppVersion.length() < oldVersionName.length()
                        : currentAppVersion.compareTo(oldVersionName) < 0;
                needCleanAppData = isOldVersion;
            } catch (Exception e) {
                Log.e("BaseApplication", "packNameChangeUpdate version compare error");
            }
            Log.d("BaseApplication", "packNameChangeUpdate, result:" + result + ",currentAppVersion:" + currentAppVersion +
                    ",oldVersionName:" + oldVersionName + ",needCleanAppData:" + needCleanAppData);
            final boolean cleanData = needCleanAppData;
            // 记录后续会重建的 activity， 通过他们通知升级包名迁移显示/ 促发拉取迁移数据
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                // 记录是否需要进行迁移
                boolean pending = showMigrate;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Only the first IMigrateTrigger activity created after registration is told,
                    // with 1 to clean data or 2 to keep it. pending then becomes false, but the
                    // callback stays registered.
                    if (activity instanceof IMigrateTrigger) {
                        if (pending) {
                            ((IMigrateTrigger) activity).onMigrate(cleanData ? 1 : 2);
                            pending = false;
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
        // Reflects only the permission fix, not the version comparison.
        return result;
    }

    /**
     * 升级包更新到新的包，需要升级文件路径对应文件权限
     *
     * @return true 升级成功
     */
    public static boolean updateFilePermission(Context context) {
        // Loads the platform manager by reflection, builds it with its no-argument constructor and
        // calls fixupAppData with the package name and 1, 2 and 16; the result for 1 is ignored.
        // The method returns true only when the calls with 2 and 16 both return true. Any
        // throwable, such as a missing class or method, is logged and the flags set so far are
        // kept, so a failure on the 16 call returns false.
        boolean fixInnerData = false;
        boolean fixExternalData = false;
        try {
            Class<?> opm = Class.forName("android.content.pm.OplusPackageManager");
            Object oplusPackageMgr = opm.newInstance();
            Method method = opm.getDeclaredMethod("fixupAppData", String.class, int.class);
            method.setAccessible(true);

            // for inner storage
            method.invoke(oplusPackageMgr, context.getPackageName(), 1);
            fixInnerData = (boolean) method.invoke(oplusPackageMgr, context.getPackageName(), 2);

            // for external storage
            fixExternalData = (boolean) method.invoke(oplusPackageMgr, context.getPackageName(), 16);

            Log.d("BaseApplication", "updateFilePermission fixInnerData:" + fixInnerData + ",fixExternalData:" + fixExternalData);
        } catch (Throwable t) {
            Log.e("BaseApplication", "updateFilePermission, error :" + t.toString());
        }
        return fixInnerData && fixExternalData;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An undefined night mode leaves the default night mode unchanged.
        int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // 某些情况下系统不会重建 activity， 但需要重建才能更新语言
        Locale newLocale = newConfig.getLocales().get(0);
        // Objects.equals tolerates a null stored locale. Activities are finished before the new
        // locale is stored, so a repeat of the same locale does nothing.
        if (!Objects.equals(locale, newLocale)) {
            Log.d("BaseApplication", "system language changed. mLocale:" + locale);
            finishActivities();
            locale = newLocale;
        }
    }

    /**
     * 记录当前所有的 activity。语言切换无法重建时，手动finish
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 销毁所有的 activity
     */
    private void finishActivities() {
        // Cleared references, null entries and activities already finishing are skipped; clearing
        // the list afterwards drops every reference, including the skipped ones.
        for (WeakReference<Activity> weak : activities) {
            if (weak != null) {
                Activity activity = weak.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        activities.clear();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static int getForegroundCount() {
        return foregroundCount;
    }

    private static synchronized void setAppContext(Application context) {
        appContext = context;
    }

    public static Application getAppContext() {
        return appContext;
    }

    @Override
    public Context getContext() {
        return instance;
    }

    @Override
    public ThreadPool getThreadPool() {
        // Created on first request and reused after that.
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    /**
     * RxJava全局错误监听
     */
    private void initRxJava() {
        // Errors that RxJava cannot deliver to a subscriber are printed here instead of reaching
        // the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(BaseApplication::onRxError);
    }

    private static void onRxError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    public static void postStartupTask() {

        // Runs runStartupTask 100 ms later on the MainSwitchHandler; that task calls
        // exitApplication on the app global.
        MainSwitchHandler.getInstance().postDelayed(BaseApplication::runStartupTask, 100);
    }

    private static void runStartupTask() {
        AppUtil.getInstance().getAppGlobal().exitApplication();
    }

    /**
     * Returns true only when a dialog was shown. The popup preference defaults to true and the
     * last show time to 0, so with the default 1-day cycle the first call shows the notice.
     */
    public static boolean showSmallVersionPopup(Context context) {
        Log.i(">>>>>>>>>", "smallVersionAction");
        // A dialog already on screen blocks a second one and marks the decision as pending.
        if (smallVersionDialogShowing) {
            smallVersionState = -1;
            return false;
        }
        SharedPreferences preferences = getAppContext().getApplicationContext().getSharedPreferences("privacy_policy_small", MODE_PRIVATE);
        boolean isDeathEnd = TimeUtil.isOfflinePeriod();
        boolean isPopup = preferences.getBoolean("shared_preferences_key_small_popup", true);
        String text = preferences.getString("shared_preferences_key_small_str", "");
        long lastShowTime = preferences.getLong("shared_preferences_key_small_show_time", 0);
        int cyclePopupDay = preferences.getInt("shared_preferences_key_small_cycle", 1);
        // The cast to long before multiplying avoids int overflow: 30 days is 2,592,000,000 ms,
        // above the int maximum of 2,147,483,647.
        long cyclePopupTime = (long) cyclePopupDay * 24 * 60 * 60 * 1000;
        long nowTime = System.currentTimeMillis();
        Log.i(">>>>>>>>>", "isPopup:" + isPopup
                + ",isDeathEnd:" + isDeathEnd
                + ",nowTime = " + nowTime
                + ",lastShowTime = " + lastShowTime
                + ",cyclePopupTime = " + cyclePopupTime
                + "is Math.abs(nowTime - lastShowTime) >= cyclePopupTime?" + (Math.abs(nowTime - lastShowTime) >= cyclePopupTime)
        );
        if (isPopup) {
            // Once the offline period is reached, the notice shows on every call and the cycle is
            // ignored.
            if (isDeathEnd) {
                // 已经停服，弹出通知
                Log.i(">>>>>>>>>", "已经停服，弹出通知");
                showPopupDialog(context, context.getString(SystemUtils.isOverseaUser() ?
                        R.string.min_version_main_activity_local_offline_text :
                        R.string.min_version_main_activity_local_offline_text_exp), preferences);
                smallVersionState = 1;
                return true;
            } else if (Math.abs(nowTime - lastShowTime) >= cyclePopupTime) {
                // 还没停服，到了周期，弹出通知
                Log.i(">>>>>>>>>", "还没停服，周期到了弹出通知");
                // Math.abs also fires when the stored time lies a full cycle in the future. Stored
                // text wins; an empty string falls back to a resource chosen by isOverseaUser.
                String cyclePopText = TextUtils.isEmpty(text) ? context.getString(SystemUtils.isOverseaUser() ?
                        R.string.min_version_main_activity_local_coming_soon_offline_text :
                        R.string.min_version_main_activity_local_coming_soon_offline_text_exp) : text;
                showPopupDialog(context, cyclePopText, preferences);
                smallVersionState = 1;
                return true;
            } else {
                smallVersionState = 0;
                return false;
            }
        } else {
            // With the popup preference off, smallVersionState is not touched.
            return false;
        }
    }

    private static void showPopupDialog(Context context, String content, SharedPreferences preferences) {
        // The notice can't be dismissed by touching outside it; dismissing it signals the
        // notice_small_version_after_show bus channel.
        CustomAlertDialog dialog = CustomAlertDialog.createType27Dialog(context).setMessage(content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveText(R.string.understood);
        dialog.setTitle(R.string.min_version_main_dialog_title);
        dialog.setOnDismissListener(BaseApplication::onPopupDismiss);
        dialog.show();
        smallVersionDialogShowing = true;
        // The show time is written 1500 ms after showing, so a call inside that window still sees
        // the previous time, though smallVersionDialogShowing already blocks it.
        MainSwitchHandler.getInstance().postDelayed(() -> recordPopupShowTime(preferences), 1500);
    }

    private static void onPopupDismiss(DialogInterface dialogInterface) {
        // Posts an empty string purely as a signal to observers of this channel.
        LiveDataBus.get()
                .with("notice_small_version_after_show", String.class)
                .postValue("");
    }

    private static void recordPopupShowTime(SharedPreferences preferences) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("shared_preferences_key_small_show_time", System.currentTimeMillis());
        // commit writes synchronously, and its result is ignored.
        edit.commit();
    }
}
