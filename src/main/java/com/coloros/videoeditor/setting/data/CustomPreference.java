/*
 * Generic settings row with a title, optional right text, an arrow and a red dot, plus click
 * handling for two keys. The constructor reads the XML attributes and configures the feedback SDK,
 * and each bind applies the attributes to the row views. Key pref_help_and_feedback opens the
 * feedback page and, after a successful upload, starts a log upload. Key pref_soloop_setting opens
 * a menu of setting groups; each group shows a list whose tapped index is stored as an int
 * preference, and a changed value clears data when needed and restarts the process about 1 s later
 * through an alarm.
 */
package com.coloros.videoeditor.setting.data;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.UnifiedXlogUpload.UnifiedXlogUploadUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.SplashActivity;
import com.coloros.videoeditor.base.publics.push.ui.PointBadgeView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.setting.ui.PreferenceClickListener;
import com.coloros.videoeditor.util.CleanCacheUtils;
import com.customer.feedback.sdk.FeedbackHelper;
import com.customer.feedback.sdk.util.UploadListener;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

/**
 * 自定义Preference控件
 *
 */
public class CustomPreference extends Preference {
    private SuitableSizeG2TextView titleView = null;
    private SuitableSizeG2TextView rightTextView = null;
    private ImageView leftImageView = null;
    private PointBadgeView redPointView;
    /**
     * Applied on each bind; false hides the dot.
     */
    private boolean redPointVisible = false;
    private String rightText;
    private String title;
    /**
     * From the showArrow attribute, default false; decides at bind whether the arrow shows.
     */
    private boolean showArrow = false;
    private ImageView arrowView;
    private PreferenceClickListener clickListener;

    public CustomPreference(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomPreference);
        rightText = typedArray.getString(R.styleable.CustomPreference_rightText);
        title = typedArray.getString(R.styleable.CustomPreference_preferenceTitle);
        showArrow = typedArray.getBoolean(R.styleable.CustomPreference_showArrow, false);
        typedArray.recycle();

        //初始化反馈SDK
        FeedbackHelper.setNetworkUserAgree(true);
        // Runs in every instance's constructor, whatever its key, so the SDK is set up before any
        // tap.
        FeedbackHelper.setId(AppUtil.getInstance().getAppGlobal().getChannelId());
    }

    public CustomPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        leftImageView = (ImageView) holder.findViewById(R.id.left_img);
        redPointView = (PointBadgeView) holder.findViewById(R.id.preference_red_point);
        titleView = (SuitableSizeG2TextView) holder.findViewById(R.id.preference_title);
        // Title and right text are set again on every bind from the attribute values read at
        // construction.
        titleView.setText(title);
        rightTextView = (SuitableSizeG2TextView) holder.findViewById(R.id.right_text);
        rightTextView.setText(rightText);
        arrowView = (ImageView) holder.findViewById(R.id.arrow);
        if (showArrow) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }

        if (redPointVisible) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.GONE);
        }
        //修改item右侧账户的文字位置
        if ((title.equals(getContext().getResources().getString(R.string.account)))) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) rightTextView.getLayoutParams();
            params.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.setting_account_margin_end));
            rightTextView.setLayoutParams(params);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        String clickedKey = getKey();
        Debugger.logVerbose("CustomPreference", "onClick(),clickedKey:" + clickedKey);

        // A tap that ClickUtil judges too soon after the previous one for this key does nothing.
        if (ClickUtil.isFastClick(clickedKey)) {
            // 快速点击
            return;
        }
        switch (clickedKey) {
            case "pref_help_and_feedback":
                // Any Throwable from the feedback SDK is logged and swallowed, so the tap cannot
                // crash the settings screen; the listener is told only if opening succeeded.
                try {
                    FeedbackHelper.getInstance(getContext());
                    // The context is cast to Activity, so this row must be hosted by an Activity.
                    FeedbackHelper.openFeedback((Activity) getContext());
                    if (clickListener != null) {
                        clickListener.onKeyClicked(clickedKey);
                    }
                    // Set after opening and set again on every tap; only a successful upload
                    // starts the log upload.
                    FeedbackHelper.setUploadListener(new UploadListener() {
                        @Override
                        public void onUploaded(boolean isSuccess) {
                            if (isSuccess) {
                                //上传成功后启动XLog日志上传
                                UnifiedXlogUploadUtils.getInstance().start();
                            }
                        }
                    });
                } catch (Throwable e) {
                    Debugger.logError("CustomPreference", "FeedbackHelper.openFeedback error!");
                }

                break;
            case "pref_soloop_setting":
                showEnvironmentDialog();
                break;
            default:
                break;
        }
    }

    public void setClickListener(PreferenceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * preference点击弹出环境dialog
     *
     */
    private void showEnvironmentDialog() {
        new NearAlertDialog.Builder(getContext())
                .setItems(EnvironmentManager.getSettingDialogItems(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //点击显示选项
                                showEnvironmentOption(which);
                            }
                        }).setNegativeButton(R.string.story_push_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                .create().show();
    }

    /**
     * 显示选项
     *
     * @param which
     */
    private void showEnvironmentOption(int which) {
        // Each menu index maps to one setting: its list of choices, its preference key and its
        // current value. The stored int defaults to 0, except index 0, which defaults to the
        // default environment; indexes 7 and 10 take their current value from EnvironmentManager.
        // Index 9 opens a copy list instead, and any other index does nothing.
        switch (which) {
            case 0:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getEnvironmentDialogItems(), null,
                        "soloop_setting_environment", VideoUtils.getInt(getContext(),
                                "soloop_setting_environment",
                                EnvironmentManager.getInstance().getDefaultEnvironment()));
                break;
            case 1:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getHeytapAccountEnvironmentDialogItems(), null,
                        "soloop_setting_heytap_account_environment", VideoUtils.getInt(getContext(),
                                "soloop_setting_heytap_account_environment", 0));
                break;
            case 2:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getLoginSdkEnvironmentDialogItems(), null,
                        "soloop_setting_login_sdk_environment", VideoUtils.getInt(getContext(),
                                "soloop_setting_login_sdk_environment", 0));
                break;
            case 3:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getCapturePackageDialogItems(), null,
                        "soloop_setting_capture_package", VideoUtils.getInt(getContext(),
                                "soloop_setting_capture_package", 0));
                break;
            case 4:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getLogSwitchDialogItems(), null,
                        "soloop_setting_log_switch", VideoUtils.getInt(getContext(),
                                "soloop_setting_log_switch", 0));
                break;
            case 5:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getChromeDebugSwitchDialogItems(), null,
                        "soloop_setting_chrome_debug_switch", VideoUtils.getInt(getContext(),
                                "soloop_setting_chrome_debug_switch", 0));
                break;
            case 6:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getStatisticsDebugSwitchDialogItems(), null,
                        "soloop_setting_statistics_debug_switch", VideoUtils.getInt(getContext(),
                                "soloop_setting_statistics_debug_switch", 0));
                break;
            case 7:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getDownloadItems(), null,
                        "soloop_setting_download_setting",
                        EnvironmentManager.getInstance().getDownloadSetting());
                break;
            case 8:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getUpgradeSelfSwitchDialogItems(), null,
                        "soloop_setting_upgrade_self_switch", VideoUtils.getInt(getContext(),
                                "soloop_setting_upgrade_self_switch", 0));
                break;
            case 9:
                showChoiceDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getUserInfoDialogItems());
                break;
            case 10:
                showSwitchDialog(EnvironmentManager.getSettingDialogItems()[which], EnvironmentManager.getAbTestItems(), null,
                        "soloop_setting_ab_test_setting",
                        EnvironmentManager.getInstance().getAbTestSetting());
                break;
            default:
                break;
        }
    }

    /**
     * 显示设置dialog
     *
     * @param title
     * @param entries
     * @param entryValues
     * @param key
     */
    private void showSwitchDialog(String title, String[] entries, String[] entryValues,
                                  String key, int value) {
        new NearAlertDialog.Builder(getContext())
                .setTitle(title).
                setItems(entries,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int saveValue = 0;
                                // The main environment dialog is told apart by its title, compared
                                // case-insensitively with the first menu item.
                                if (title.equalsIgnoreCase(EnvironmentManager.getSettingDialogItems()[0])) {
                                    //切换环境，另取默认值
                                    saveValue = VideoUtils.getInt(getContext(),
                                            key, EnvironmentManager.getInstance().getDefaultEnvironment());
                                } else {
                                    saveValue = VideoUtils.getInt(getContext(),
                                            key, 0);
                                }

                                dialog.dismiss();
                                if (which != saveValue) {
                                    //做保存
                                    VideoUtils.saveInt(getContext(), key, which);
                                    ScreenUtils.showToast(getContext(),
                                            getContext().getString(R.string.soloop_setting_tips), 1);
                                    if (title.equalsIgnoreCase(EnvironmentManager.getSettingDialogItems()[0])) {
                                        //主环境切换重新清除缓存
                                        CleanCacheUtils.getInstance().clearAllCache();
                                        // A switch of the main environment also clears cached
                                        // files and tables before the restart, so nothing from the
                                        // old environment is kept.
                                        CleanCacheUtils.getInstance().clearAllTables();
                                    }

                                    //过1s重启进程
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs 1 s after the save, through a Handler created
                                            // in the tap callback, so the toast can show before
                                            // the process ends.
                                            restartApp();
                                        }
                                    }, 1000);

                                } else {
                                    //选了相同的值，toast提示
                                    ScreenUtils.showToast(getContext(),
                                            R.string.soloop_setting_switch_tips, 1);
                                }
                            }
                        }).create().show();
    }

    /**
     * 显示选择dialog
     *
     * @param title
     * @param entries
     */
    private void showChoiceDialog(String title, String[] entries) {
        new NearAlertDialog.Builder(getContext())
                .setTitle(title).
                setItems(entries,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each tap copies the info for that index to the clipboard;
                                // nothing is saved and no restart follows.
                                EnvironmentManager.getInstance().copyEnvironmentToClipboard(which);
                            }
                        }).create().show();
    }

    /**
     * 切换环境重启进程
     *
     */
    private void restartApp() {
        Debugger.logDebug("CustomPreference", "prepare to kill process");
        Intent intent = new Intent(getContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(getContext(), 0,
                intent, intent.getFlags());
        //退出程序
        AlarmManager mgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                restartIntent);
        // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(2);
    }

}
