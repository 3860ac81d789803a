/*
 * Base activity that fills the folder config cache, caches the screen width, sets up night mode
 * and vibration, locks orientation and registers itself with the application so a locale change
 * can finish it. It overrides getResources to force font scale 1 and a width-bucketed density,
 * except on large-screen devices. The migrate state comes from the application's activity-created
 * callback through onMigrate, and subclasses read it with isMigrated and getMigrateState. It can
 * also show a blocking permission dialog that leads to a settings page.
 */
package com.coloros.common.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.common.FolderConstants;
import com.coloros.common.IMigrateTrigger;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.DisplayUtils;
import com.coloros.common.utils.ScreenUtils;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.heytap.nearx.uikit.widget.dialog.AlertDialog;

public abstract class BaseCommonActivity extends AppCompatActivity implements IMigrateTrigger {

    /**
     * Screen width.
     */
    private int screenWidth;

    /**
     * Permission dialog.
     */
    private AlertDialog permissionDialog;

    private final String tag = "BaseCommonActivity";

    // 记录迁移状态： 默认0，表示未迁移。 1、2：由迁移通知传入
    private int migrateState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the FolderConstants queries below, which read the cached config.
        FolderConstants.init(getApplicationContext());
        //获取屏幕宽度
        screenWidth = DisplayUtils.getScreenWidth(this);
        //初始化夜间模式变量
        DisplayUtils.initNightMode(this);
        //初始化震动类型相关包名
        DisplayUtils.initVibrateType(this);
        FolderConstants.isWideScreen();
        // Large-screen devices follow the orientation of the activity beneath; all others are
        // locked to portrait.
        if (FolderConstants.isLargeScreen()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //记录所有的 activity
        ((BaseApplication) BaseApplication.getAppContext()).addActivity(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        // The status bar content mode follows the new orientation, and the responsive UI config
        // receives the new configuration.
        ScreenUtils.setStatusBarContentMode(orientation);
        ResponsiveUIConfig.getDefault(this).onActivityConfigChanged(newConfig);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 记录迁移状态
     *
     * @param migrateState
     */
    @Override
    public final void onMigrate(int migrateState) {
        // Called from the application's activity-created migration callback; 1 means clean data
        // and 2 means keep it.
        this.migrateState = migrateState;
    }

    protected final boolean isMigrated() {
        // 0 means no notification arrived; 1 and 2 both count as migrated.
        return migrateState > 0;
    }

    protected final int getMigrateState() {
        return migrateState;
    }

    /**
     * 动态计算并强制设置 resource， 用于适配大字号场景
     */
    @Override
    public Resources getResources() {
        // Large-screen devices keep their system resources untouched.
        if (FolderConstants.isLargeScreen()){
            return super.getResources();
        }
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();

        boolean isUpdateRes = false;

        // Forcing font scale to 1 makes text ignore the system font size setting.
        if (config.fontScale != 1.f) {
            config.fontScale = 1.f;
            isUpdateRes = true;
        }
        int density = config.densityDpi;
        // Density is bucketed by cached screen width: up to 720 gives 320 dpi, up to 1080 gives
        // 480, up to 1440 gives 640, and wider screens keep their density; for example, width 1080
        // forces 480. Before onCreate caches the width it is 0, which falls in the first bucket.
        if (screenWidth <= 720) {
            if (density != 320) {//720以下都需要适配
                config.densityDpi = 320;
                isUpdateRes = true;
            }
        } else if (screenWidth <= 1080) {
            if (density != 480) {
                config.densityDpi = 480;
                isUpdateRes = true;
            }
        } else if (screenWidth <= 1440) {
            if (density != 640) {
                config.densityDpi = 640;
                isUpdateRes = true;
            }
        }

        // The configuration from res is edited in place; updateConfiguration runs only when a
        // value changed, so later calls on an already adjusted config skip it.
        if (isUpdateRes) {
            //主动更新res
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Show permission dialog.
     *
     * @param context the context
     */
    public void showPermissionDialog(Context context) {
        // A new dialog is built only when none exists or the previous one is hidden, so repeated
        // calls while it shows don't stack dialogs.
        if (null == permissionDialog || !permissionDialog.isShowing()) {
            permissionDialog = CustomDialogHelper.createPermissionDialog(context
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The positive button opens the system app details page for the
                            // package named here.
                            Uri uri = Uri.fromParts("package", "com.coloros.gallery3d", null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Neither back nor an outside touch cancels it, so one of the two buttons must be
            // chosen.
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setCancelable(false);
            permissionDialog.show();
        }
    }

}
