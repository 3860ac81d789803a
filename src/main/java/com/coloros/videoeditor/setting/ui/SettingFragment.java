/*
 * Builds and runs the editor's settings screen: preferences load from XML, region checks remove
 * items from the tree, and clicks and value changes are turned into stored settings, screen
 * launches, dialogs and statistics events. Custom preferences report clicks through a shared
 * key-based listener, while standard ones reach onPreferenceTreeClick and onPreferenceChange. The
 * update item draws on cached version info, which comes from the fragment arguments or a network
 * check, and on the state of the update manager. The fragment also listens to download callbacks
 * between onViewCreated and onDestroyView. The region switch and consent withdrawal both clear
 * local tables before the app restarts or its data is wiped.
 */
package com.coloros.videoeditor.setting.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.UnifiedXlogUpload.UnifiedXlogUploadUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.SplashActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.setting.ShowAgreementActivity;
import com.coloros.videoeditor.setting.WebAgreementActivity;
import com.coloros.videoeditor.setting.data.CacheCustomPreference;
import com.coloros.videoeditor.setting.data.CustomPreference;
import com.coloros.videoeditor.setting.data.SettingCustomDialogPreference;
import com.coloros.videoeditor.setting.data.SettingDialogPreference;
import com.coloros.videoeditor.setting.data.VersionCustomPreference;
import com.coloros.videoeditor.update.AppVersionUpdateDialog;
import com.coloros.videoeditor.update.listener.OnUpdateListener;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.coloros.videoeditor.update.model.VersionUpdateInfo;
import com.coloros.videoeditor.update.util.UpdateUtils;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.util.CleanCacheUtils;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;
import com.heytap.nearx.uikit.fragment.NearPreferenceFragment;
import com.heytap.nearx.uikit.widget.preference.NearSwitchPreference;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PopupWindowStatistics;
import com.pribelio.statistic.impl.SettingStatistics;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class SettingFragment extends NearPreferenceFragment implements Preference.OnPreferenceChangeListener, FileDownloadListener,
        OnUpdateListener{

    /**
     * Key of the root screen, looked up in onResume only when getPreferenceScreen gave nothing
     * back in initPreferences.
     */
    private static final String SETTING_PREFERENCE_CATEGORY_KEY = "setting_menu_root_preference";
    private static final String TAG = "SettingFragment";
    /**
     * Taken from the host SettingActivity in onViewCreated. While it is null, reportSettingEvent
     * drops events without reporting them.
     */
    private SettingStatistics statistics = null;
    private NearSwitchPreference watermarkSwitch;
    private NearSwitchPreference messageRemindSwitch;
    private SettingCustomDialogPreference resolutionPreference;
    private VersionCustomPreference versionPreference;
    private CacheCustomPreference cachePreference;
    private CustomPreference helpFeedbackPreference;
    private CustomPreference soloopPreference;
    private CustomPreference overseaPreference;
    private CustomPreference accountPreference;
    private CustomPreference thirdInfoPreference;
    private CustomPreference collectUserInfoPreference;
    private CustomPreference protectionPolicyPreference;
    /**
     * Display labels of the resolution preference, cached in initResolutionPreference and indexed
     * by position in onPreferenceChange.
     */
    private CharSequence[] resolutionEntries;
    private PreferenceScreen preferenceScreen;
    private Disposable pendingDisposable;
    /**
     * onDestroy clears this handler's queue. scheduleRestart posts on its own local Handler, so
     * that clearing does not cancel a restart already scheduled.
     */
    private Handler handler = new Handler();
    private boolean flag = false;
    private String summary = "";

    /**
     * Seeded from the "version_info" argument and replaced by each successful update check. While
     * it is null, a click on the update item starts a network check instead of using cached data.
     */
    private VersionUpdateInfo versionUpdateInfo;
    /**
     * Built lazily on the first update click and then reused. Download callbacks and onDestroyView
     * touch it only when it is non-null.
     */
    private AppVersionUpdateDialog versionUpdateDialog = null;
    private AlertDialog permissionDialog = null;

    /**
     * Holds the login-check subscriptions started from the account item so that onDestroy can
     * dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shared click handler that the custom preferences call with their own key. Only the cache,
     * help-and-feedback and update keys do anything here; any other key, such as the soloop or
     * region-switch keys, falls through to default.
     */
    private PreferenceClickListener clickListener = new PreferenceClickListener() {

        @Override
        public void onKeyClicked(String key) {
            // A null or empty key is ignored, so the switch never receives null.
            if (TextUtils.isEmpty(key)) {
                return;
            }
            switch (key) {
                case "pref_clean_cache":
                    reportSettingEvent("cache", "");
                    break;
                case "pref_help_and_feedback":
                    reportSettingEvent("feedback", "");
                    break;
                case "pref_exam_update":
                    // During the offline period a click on the update item does nothing, and it is
                    // not reported either.
                    if (TimeUtil.isOfflinePeriod()) {
                        return;
                    }
                    // Reported before the red point is cleared further down, so the is_mark
                    // parameter records the badge as it was before the click.
                    reportSettingEvent("update", "");
                    final Activity activity = getActivity();
                    if (activity == null) {
                        Debugger.logError(TAG, "onPreferenceClick, return");
                        return;
                    }
                    Debugger.logDebug(TAG, "onPreferenceClick, mVersionUpdateInfo null" + (versionUpdateInfo == null));
                    // One listener serves both buttons of the permission dialog. It always
                    // dismisses the dialog, and only the positive button goes on to
                    // UpdateUtils.goToUpdate.
                    final DialogInterface.OnClickListener listener = (dialog, which) -> {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            UpdateUtils.goToUpdate(getContext());
                        }
                    };
                    // The permission dialog is built once and reused. showPermissionDialog does
                    // nothing until this click has created it.
                    if (permissionDialog == null && activity != null) {
                        View dialogTitle = LayoutInflater.from(activity).inflate(R.layout.setting_notification_title_view, null);
                        permissionDialog = new AlertDialog.Builder(getContext(), R.style.CustomDialog)
                                .setCustomTitle(dialogTitle)
                                .setPositiveButton(R.string.update_goto_grant_notification_permission, listener)
                                .setNegativeButton(R.string.common_cancel, listener)
                                .create();
                    }
                    // The update dialog is created with empty size, instruction and version
                    // content. updateAppVersionUpdateDialog fills these in from the version info
                    // before showing it. -2 is the cancel code that onFailed tests for.
                    if (versionUpdateDialog == null) {
                        versionUpdateDialog = new AppVersionUpdateDialog.Builder()
                                .setForceUpdate(false)
                                .setInAppDownload(true)
                                .setPauseErrorCode(-1)
                                .setCancelErrorCode(-2)
                                .setSizeContent(null)
                                .setInstructionContent(null)
                                .setVersionContent(null)
                                .build(getContext(), SettingFragment.this);
                    }
                    // When the manager's isDownloadFinished returns true, the click ends with a
                    // toast; no dialog is shown and no check starts.
                    if (VersionUpdateManager.getInstance().isDownloadFinished()) {
                        if (activity != null && getContext() != null) {
                            ScreenUtils.showToast(getContext(), R.string.update_notification_downloading);
                        }
                        return;
                    }
                    // Uses the cached info. If the APK for that version name is already on disk,
                    // only the summary changes to the install prompt; otherwise the badge is
                    // cleared and the dialog opens when an update is flagged.
                    if (versionUpdateInfo != null) {
                        boolean isDownloaded =
                                VersionUpdateManager.getInstance().isFileDownloaded(versionUpdateInfo.getVersionName());
                        if (isDownloaded) {
                            if (activity != null && getContext() != null) {
                                versionPreference.setDownSummary(getContext().getString(R.string.click_install_version));
                            }
                            VersionUpdateManager.getInstance().isDownloadFailed();
                        } else {
                            versionPreference.setShowRedPoint(false);
                            if (versionUpdateInfo.mNeedShowUpdate) {
                                updateAppVersionUpdateDialog(versionUpdateDialog, versionUpdateInfo);
                            }
                        }
                    } else {
                        // With no cached info, a check runs only when there is a network
                        // connection; without one, a long toast is shown instead.
                        if (NetworkUtils.isConnected(activity)) {
                            if (activity != null && getContext() != null) {
                                versionPreference.setDownSummary(getContext().getString(R.string.now_check_updates));
                            }
                            VersionUpdateManager.getInstance().checkUpdate().subscribe(new SingleObserver<VersionUpdateInfo>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(VersionUpdateInfo versionUpdateInfo) {
                                    handleVersionInfo(versionUpdateInfo);
                                }

                                // Stores the result so later clicks take the cached branch, then
                                // updates the summary. Example: mNeedShowUpdate true with the file
                                // not yet downloaded gives the dialog plus the "there new version"
                                // summary; false gives the up-to-date toast and a grey summary.
                                private void handleVersionInfo(VersionUpdateInfo versionUpdateInfo) {
                                    SettingFragment.this.versionUpdateInfo = versionUpdateInfo;
                                    versionPreference.setShowRedPoint(false);
                                    if (SettingFragment.this.versionUpdateInfo.mNeedShowUpdate) {
                                        updateAppVersionUpdateDialog(versionUpdateDialog, versionUpdateInfo);
                                        if (activity != null && getContext() != null) {
                                            boolean isDownloaded = VersionUpdateManager.getInstance().isFileDownloaded(SettingFragment.this.versionUpdateInfo.getVersionName());
                                            if (isDownloaded) {
                                                versionPreference.setDownSummary(getContext().getString(R.string.click_install_version));
                                            } else {
                                                versionPreference.setDownSummary(getContext().getString(R.string.there_new_version));
                                            }
                                        }
                                    } else {
                                        //同样弹出Toast提示
                                        if (activity != null && getContext() != null) {
                                            ScreenUtils.showToast(activity, R.string.setting_already_newest);
                                            versionPreference.setDownSummary(getContext().getString(R.string.up_to_date));
                                            versionPreference.setDownSummaryColor(getContext().getColor(R.color.setting_item_title_summary_color));
                                        }
                                    }
                                    // The result is published on the "apk_version_info" channel
                                    // whatever the outcome, so other observers see the same info.
                                    LiveDataBus.getInstance().with("apk_version_info",
                                            VersionUpdateInfo.class).setValue(versionUpdateInfo);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Debugger.logError(TAG, "onPreferenceClick, error:" + e.getMessage());
                                    if (activity != null && getContext() != null) {
                                        ScreenUtils.showToast(activity, R.string.data_load_fail_for_retry);
                                        versionPreference.setDownSummary(getContext().getString(R.string.check_updates));
                                    }
                                }
                            });

                        } else {
                            if (activity != null && getContext() != null) {
                                ScreenUtils.showToast(getContext(), R.string.no_network_please_Setting, 1);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies the manager's current download state and the info's size, description and version
     * into the dialog, then shows it unless it is already on screen. If either argument is null,
     * it only logs.
     */
    private void updateAppVersionUpdateDialog(AppVersionUpdateDialog appVersionUpdateDialog, VersionUpdateInfo versionUpdateInfo) {
        if (appVersionUpdateDialog != null && versionUpdateInfo != null) {
            appVersionUpdateDialog.setDownloadErrCode(VersionUpdateManager.getInstance().getDownloadProgress())
                    .setDownloading(VersionUpdateManager.getInstance().isDownloadFinished())
                    .setForceUpdate(false)
                    .setSizeContent(versionUpdateInfo.mSize)
                    .setInstructionContent(versionUpdateInfo.mUpgradeDescription)
                    .setVersionContent(versionUpdateInfo.mApkVersion);
            if (!appVersionUpdateDialog.isShowing()) {
                appVersionUpdateDialog.show();
            }
        } else {
            Debugger.logError(TAG, "updateAppVersionUpdateDialog appVersionUpdateDialog == null or versionUpdateInfo == null");
        }
    }

    /**
     * Safe to call more than once. The field is cleared after disposal, and a missing or already
     * disposed subscription is left alone.
     */
    public void disposePending() {
        if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
    }

    /**
     * Puts the info under "version_info" only when it is non-null, so a null info leaves the
     * fragment without arguments. onViewCreated reads the key back.
     */
    public static SettingFragment newInstance(VersionUpdateInfo versionUpdateInfo) {
        SettingFragment fragment = new SettingFragment();
        Debugger.logDebug(TAG, "newInstance versionUpdateInfo:" + (versionUpdateInfo == null ? "null" : versionUpdateInfo.toString()));
        if (versionUpdateInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("version_info", versionUpdateInfo);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPreferences();
        // Casting the view's context assumes the fragment is hosted in SettingActivity; any other
        // host fails here with a ClassCastException.
        statistics = ((SettingActivity) view.getContext()).getSettingStatistics();
        // Turns off RecyclerView item animations, so summary updates and preference removals apply
        // without animation.
        getListView().setItemAnimator(null);
        if (getArguments() != null &&
                getArguments().getSerializable("version_info") instanceof VersionUpdateInfo) {
            versionUpdateInfo = (VersionUpdateInfo) getArguments().getSerializable("version_info");
        }
        // Registration pairs with the removal in onDestroyView, so download callbacks only arrive
        // while this view exists.
        VersionUpdateManager.getInstance().addDownloadListener(this);
        // Log upload is paused while settings are open; onDestroyView and onDestroy both call
        // upload again.
        UnifiedXlogUploadUtils.getInstance().stop();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Dialog preferences of this app's own type open in SettingDialogFragment, which gets the
        // key and this fragment as its target. All other dialog preferences keep the library
        // behaviour.
        if (preference instanceof SettingDialogPreference) {
            SettingDialogFragment dialogFragment = SettingDialogFragment.
                    newInstance(preference.getKey());
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(requireFragmentManager(),
                    SettingDialogFragment.class.getName());
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * The preferences are added in onViewCreated (initPreferences), so nothing is added here.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Must run before onResume, because every lookup there depends on the tree this inflates.
     */
    private void initPreferences() {
        addPreferencesFromResource(R.xml.editor_settings);
        preferenceScreen = getPreferenceScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preferenceScreen == null) {
            preferenceScreen = (PreferenceScreen) findPreference(
                    SETTING_PREFERENCE_CATEGORY_KEY
            );
        }
        // The language is set up before the summaries below read their strings.
        ResourceUtils.initLanguage();
        initResolutionPreference();
        initWatermarkPreference();
        initMessageRemindPreference();
        if (versionPreference == null) {
            versionPreference = (VersionCustomPreference) findPreference("pref_exam_update");
            if (versionPreference != null) {
                versionPreference.setClickListener(clickListener);
            }
        }
        if (cachePreference == null) {
            cachePreference = (CacheCustomPreference) findPreference("pref_clean_cache");
            if (cachePreference != null) {
                cachePreference.setClickListener(clickListener);
            }
        }

        soloopPreference = (CustomPreference) findPreference("pref_soloop_setting");
        if (soloopPreference != null) {
            // The soloop item stays, with the click listener, only when SystemUtils.isCompatible
            // is true; otherwise it is removed.
            if (SystemUtils.isCompatible()) {
                soloopPreference.setClickListener(clickListener);
            } else {
                preferenceScreen.removePreference(soloopPreference);
            }
        }

        // The account, third-party info, data collection and protection-policy items are kept only
        // for oversea users and removed otherwise.
        accountPreference = (CustomPreference) findPreference("pref_account_settings");
        if (accountPreference != null && accountPreference != null) {
            if (!SystemUtils.isOverseaUser()) {
                preferenceScreen.removePreference(accountPreference);
            }
        }


        thirdInfoPreference = (CustomPreference) findPreference("pref_thrid_info");
        if (thirdInfoPreference != null && preferenceScreen != null) {
            if (!SystemUtils.isOverseaUser()) {
                preferenceScreen.removePreference(thirdInfoPreference);
            }
        }

        collectUserInfoPreference = (CustomPreference) findPreference("pref_collect_user_info");
        if (collectUserInfoPreference != null && preferenceScreen != null) {
            if (!SystemUtils.isOverseaUser()) {
                preferenceScreen.removePreference(collectUserInfoPreference);
            }
        }

        protectionPolicyPreference = (CustomPreference) findPreference("pref_user_update_protection_policy_back");
        if (protectionPolicyPreference != null && preferenceScreen != null) {
            if (!SystemUtils.isOverseaUser()) {
                preferenceScreen.removePreference(protectionPolicyPreference);
            }
        }

        // Once found, the region-switch item is given the listener and then removed straight away
        // by hideOverseaPreference.
        if (overseaPreference == null) {
            overseaPreference = (CustomPreference) findPreference("pref_switch_to_oversea");
            if (overseaPreference != null) {
                overseaPreference.setClickListener(clickListener);
                hideOverseaPreference();
            }
        }

        if (helpFeedbackPreference == null) {
            helpFeedbackPreference = (CustomPreference) findPreference("pref_help_and_feedback");
            if (helpFeedbackPreference != null) {
                helpFeedbackPreference.setClickListener(clickListener);
            }
        }
        // Help and feedback stays only when both tests hold. Example: an oversea user with
        // simplified Chinese keeps it; an oversea user with another language, or any domestic
        // user, loses it.
        if (helpFeedbackPreference != null && !(SystemUtils.isOverseaUser() && ResourceUtils.isSimplifiedChinese())) {
            preferenceScreen.removePreference(helpFeedbackPreference);
        }
        // Picks the update summary. With info that flags an update, it shows "updating" if
        // isDownloadFinished is true, otherwise the install prompt or the new-version text
        // depending on the file. With info and no update, it shows grey "up to date". With no
        // info, the offline period also gives grey "up to date"; otherwise "check updates". This
        // assumes versionPreference was found.
        if (versionUpdateInfo != null) {
            versionPreference.setShowRedPoint(versionUpdateInfo.mNeedShowUpdate);
            if (versionUpdateInfo.mNeedShowUpdate) {
                if (VersionUpdateManager.getInstance().isDownloadFinished()) {
                    versionPreference.setDownSummary(getContext().getString(R.string.updating));
                } else {
                    boolean isDownloaded = VersionUpdateManager.getInstance().isFileDownloaded(versionUpdateInfo.getVersionName());
                    if (isDownloaded) {
                        versionPreference.setDownSummary(getContext().getString(R.string.click_install_version));
                    } else {
                        versionPreference.setDownSummary(getContext().getString(R.string.there_new_version));
                    }
                }
            } else {
                versionPreference.setDownSummary(getContext().getString(R.string.up_to_date));
                versionPreference.setDownSummaryColor(getContext().getColor(R.color.setting_item_title_summary_color));
            }
        } else {
            if (TimeUtil.isOfflinePeriod()) {
                versionPreference.setDownSummary(getContext().getString(R.string.up_to_date));
                versionPreference.setDownSummaryColor(getContext().getColor(R.color.setting_item_title_summary_color));
            } else {
                versionPreference.setDownSummary(getContext().getString(R.string.check_updates));
            }
        }
        // When the screen comes back while the manager reports that it is downloading, an open
        // permission dialog is closed.
        boolean areNotificationsEnabled = VersionUpdateManager.getInstance().isDownloading();
        Debugger.logDebug(TAG, "onResume areNotificationsEnabled:" + areNotificationsEnabled);
        if (areNotificationsEnabled && permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * The item is both made invisible and removed from the screen.
     */
    private void hideOverseaPreference() {
        overseaPreference.setVisible(false);
        preferenceScreen.removePreference(overseaPreference);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposePending();
        VersionUpdateManager.getInstance().removeDownloadListener(this);
        if (versionUpdateDialog != null && versionUpdateDialog.isShowing()) {
            versionUpdateDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        UnifiedXlogUploadUtils.getInstance().upload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cachePreference != null) {
            cachePreference.cancelPendingMessages();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!disposables.isDisposed()){
            disposables.dispose();
        }
        UnifiedXlogUploadUtils.getInstance().upload();
    }

    /**
     * Reads the saved resolution, defaulting to "1080P", into the status text and registers the
     * change listener, but only when the preference has entries. The second lookup re-adds the
     * cached preference if it is no longer in the tree.
     */
    private void initResolutionPreference() {
        if (resolutionPreference == null) {
            resolutionPreference = (SettingCustomDialogPreference)
                    findPreference("pref_choose_resolution_ratio");
        }
        if (resolutionPreference != null) {
            if (resolutionPreference.getEntries() != null) {
                resolutionEntries = resolutionPreference.getEntries();
                String key = "pref_choose_resolution_ratio";
                String defaultValue = "1080P";
                String result = VideoUtils.getString(getContext(), key, defaultValue);
                resolutionPreference.setStatusText1((CharSequence) result);
                resolutionPreference.setOnPreferenceChangeListener(this);
            }
        }

        SettingCustomDialogPreference settingCustomDialogPreference = (SettingCustomDialogPreference) findPreference("pref_choose_resolution_ratio");
        if (resolutionPreference != null && settingCustomDialogPreference == null) {
            if (preferenceScreen != null) {
                preferenceScreen.addPreference(resolutionPreference);
            }
        }
    }

    /**
     * Registers the change listener on the watermark switch and re-adds the cached switch if it
     * has dropped out of the tree.
     */
    private void initWatermarkPreference() {
        if (watermarkSwitch == null) {
            watermarkSwitch = (NearSwitchPreference) findPreference(
                    "pref_open_video_watermark");
        }
        if (watermarkSwitch != null) {
            watermarkSwitch.setOnPreferenceChangeListener(this);
        }
        NearSwitchPreference nearSwitchPreference = (NearSwitchPreference) findPreference("pref_open_video_watermark");
        if (watermarkSwitch != null && nearSwitchPreference == null) {
            if (preferenceScreen != null) {
                preferenceScreen.addPreference(watermarkSwitch);
            }
        }
    }

    /**
     * For domestic users, the message-remind switch gets the listener and is re-added if it is
     * missing; for oversea users it is removed from the screen.
     */
    private void initMessageRemindPreference() {
        if (messageRemindSwitch == null) {
            messageRemindSwitch = (NearSwitchPreference) findPreference("pref_open_message_remind");
        }
        if (messageRemindSwitch != null) {
            if (!SystemUtils.isOverseaUser()) {
                messageRemindSwitch.setOnPreferenceChangeListener(this);
                NearSwitchPreference switchPreference = (NearSwitchPreference) findPreference("pref_open_message_remind");
                if (switchPreference == null) {
                    if (preferenceScreen != null) {
                        preferenceScreen.addPreference(messageRemindSwitch);
                    }
                }
            } else {
                preferenceScreen.removePreference(messageRemindSwitch);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String clickedKey = preference.getKey();
        Debugger.logDebug(TAG, "onPreferenceChange, clickedKey:" + clickedKey);
        switch (clickedKey) {
            case "pref_user_agreement":
                reportSettingEvent("agreement", "");
                Intent intent1 = new Intent(getContext(), WebAgreementActivity.class);
                intent1.putExtra("showDocumentType.key", 0);
                startActivity(intent1);
                break;
            case "pref_privacy_policy":
                reportSettingEvent("privacy", "");
                Intent privacyIntent = new Intent(getContext(), WebAgreementActivity.class);
                privacyIntent.putExtra("showDocumentType.key", 1);
                startActivity(privacyIntent);
                break;
            case "pref_open_source_license":
                Intent openSourceIntent = new Intent(getContext(), ShowAgreementActivity.class);
                openSourceIntent.putExtra("showDocumentType.key", 8);
                startActivity(openSourceIntent);
                break;

            case "pref_switch_to_oversea":
                // On confirm, this turns off the editor cartoon popup, stores a switch flag that
                // follows the current isOverseaUser result, saves the intelligent-user switch and
                // clears all tables. It then shows a toast and schedules a restart.
                showSwitchDistrictDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 切换区域的同时，关闭编辑器弹窗
                        PrefUtils.setEditorCartoonIsShow(getContext(), false);
                        if (SystemUtils.isOverseaUser()) {
                            Debugger.logDebug(TAG, "already switch to oversea");
                            SystemUtils.setSwitchToOversea(true);
                        } else {
                            Debugger.logDebug(TAG, "already switch to domestic");
                            SystemUtils.setSwitchToOversea(false);
                        }
                        SystemUtils.saveIntelligentUserActiveSwitch();
                        CleanCacheUtils.getInstance().clearAllTables();
                        ScreenUtils.showToast(getActivity(), R.string.setting_app_auto_quit);
                        scheduleRestart(getActivity());
                    }
                });
                break;
            case "pref_activity_center":
                openActivityCenter();
                break;
            case "pref_account_settings":
                // The listener is installed first, and notifyLoginStatus then triggers it. On
                // success the host activity toggles the account settings. On failure it shows a
                // no-network toast or starts a login check, whose subscription is kept for
                // onDestroy.
                UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
                    @Override
                    public void onLoginStatusChanged(boolean success) {
                        if (success){
                            FragmentActivity activity = getActivity();
                            if (activity instanceof  SettingActivity){
                                ((SettingActivity) activity).toggleAccountSettings();
                            }
                        }else {
                            if (!NetworkUtils.isConnected(getContext())){
                                ScreenUtils.showToast(getContext(), R.string.template_operation_no_network, 1);
                                Debugger.logDebug(TAG, "has no network connect!");
                            }else {
                                Disposable disposable = UserInfoHelper.getInstance().checkLogin(getActivity(), true);
                                if (disposable != null) {
                                    disposables.add(disposable);
                                }
                            }
                        }
                    }
                });
                UserInfoHelper.getInstance().notifyLoginStatus();
                break;
            case "pref_thrid_info":
                reportSettingEvent("thrid_info", "");
                Intent thridInfoIntent = new Intent(getContext(), WebAgreementActivity.class);
                thridInfoIntent.putExtra("showDocumentType.key", 9);
                startActivity(thridInfoIntent);
                break;
            case "pref_collect_user_info":
                reportSettingEvent("collect_user_info", "");
                Intent collectUserInfoIntent = new Intent(getContext(), WebAgreementActivity.class);
                collectUserInfoIntent.putExtra("showDocumentType.key", 10);
                startActivity(collectUserInfoIntent);
                break;
            case "pref_user_update_protection_policy_back":
                reportSettingEvent("withdrawal_auth_page", "");
                // The "shown" statistic is sent before the dialog opens. The two buttons report
                // the choice through the method references below.
                reportWithdrawalShown();
                CustomDialogHelper.createDialog(
                        getContext(),
                        getString(R.string.user_agreement_soloop_user_update_protection_policy_back),
                        getString(R.string.user_agreement_soloop_user_update_protection_policy_disagree),
                        getString(R.string.user_agreement_soloop_user_update_protection_policy_agree),
                        getString(R.string.user_agreement_soloop_user_update_protection_policy_back_message),
                        this::onWithdrawalDisagree,
                        this::onWithdrawalAgree
                ).show();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Disagreeing only reports the choice; no data is touched.
     */
    private void onWithdrawalDisagree(DialogInterface dialog, int which) {
        reportWithdrawalChoice(false);
    }

    /**
     * Agreeing reports first, while a context still exists, then clears local tables before the
     * platform call, which erases this app's own data and ends its process.
     */
    private void onWithdrawalAgree(DialogInterface dialog, int which) {
        reportWithdrawalChoice(true);
        if (getContext() != null) {
            // 清除所有用户本地数据
            CleanCacheUtils.getInstance().clearAllTables();
            ActivityManager am = (ActivityManager) getContext().getSystemService("activity");
            am.clearApplicationUserData();
        }
    }

    /**
     * Needs a network connection. The activity-center URL comes from the "history_activity_url"
     * config entry, the jump result is only logged, and the event is reported after the jump.
     */
    private void openActivityCenter() {
        if (!NetworkUtils.isConnected(getContext())) {
            ScreenUtils.showToast(getContext(), R.string.template_operation_no_network);
            return;
        }
        Debugger.logDebug("SettingFragment", "openActivityCenter, result:" + BridgeDeeplinkUtil.jumpUrl(CommonConfigMgr
                .getInstance().getConfig("history_activity_url"), getContext()));
        reportSettingEvent("activity_center", "");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Debugger.logDebug(TAG, "onPreferenceChange, clickedKey:" + key);
        switch (key) {
            case "pref_open_video_watermark":
                // The change listener runs before the switch takes its new state, so isChecked
                // still holds the old value and its negation is the new one. Example: switching on
                // reads false, saves true and reports "on".
                boolean watermarkIsChecked = watermarkSwitch.isChecked();
                VideoUtils.saveBoolean(getContext(), "pref_open_video_watermark",
                        !watermarkIsChecked);
                reportSettingEvent("slogan", watermarkIsChecked ? "off" : "on");
                break;
            case "pref_choose_resolution_ratio":
                // Maps the chosen value to the label at the same position and saves and reports
                // that label, not the raw value, which assumes the entries and values arrays line
                // up.
                int index = resolutionPreference.findIndexOfValue((String) newValue);
                resolutionPreference.setStatusText1(resolutionEntries[index]);
                VideoUtils.saveString(getContext(), "pref_choose_resolution_ratio",
                        resolutionEntries[index].toString());
                reportSettingEvent("resolution", resolutionEntries[index].toString());
                break;
            case "pref_open_message_remind":
                // As with the watermark, isChecked still holds the old state here, so the negated
                // value is what gets saved.
                boolean isMessageRemindChecked = messageRemindSwitch.isChecked();
                VideoUtils.saveBoolean(getContext(), "pref_open_message_remind",
                        !isMessageRemindChecked);
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void onShowUpdate(boolean isLocalUpdate) {
        VersionUpdateManager.getInstance().isDownloadFailed();
        versionPreference.setDownSummary(getContext().getString(R.string.updating));
        if (!VersionUpdateManager.getInstance().isDownloading()) {
            showPermissionDialog();
        }
    }

    @Override
    public void onDismissUpdate(boolean isLocalUpdate) {

    }

    /**
     * Forwards download progress to the dialog, if it has been built.
     */
    @Override
    public void onProgress(int progress) {
        if (versionUpdateDialog != null) {
            versionUpdateDialog.updateProgress(progress);
        }
    }

    @Override
    public void onComplete(String apkFilePath) {

    }

    /**
     * An error message is passed on to the dialog as a result of true with code 0.
     */
    @Override
    public void onErrorMessage(String msg) {
        if (versionUpdateDialog != null) {
            versionUpdateDialog.onDownloadApkResult(true, 0);
        }
    }

    @Override
    public void onFailed(int errCode) {
        Debugger.logError(TAG, "onError errCode:" + errCode + " mAppVersionUpdateDialog:" + versionUpdateDialog);
        if (versionUpdateDialog != null) {
            versionUpdateDialog.onDownloadApkResult(false, errCode);
        }
        if (versionUpdateInfo != null) {
            if (versionUpdateInfo.mNeedShowUpdate && errCode == -2) {
                versionPreference.setDownSummary(getContext().getString(R.string.there_new_version));
            }
        }
    }

    /**
     * Holds the activity weakly, so the posted restart does not keep it alive. If the activity has
     * already been collected, run does nothing and no restart happens.
     */
    private static class RestartAppRunnable implements Runnable {

        WeakReference<Activity> activityRef;

        public RestartAppRunnable(WeakReference<Activity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (activity != null) {
                killAndRestart(activity, 1000);
            }
        }
    }

    /**
     * Does nothing until the first update click has built the dialog, or while it is already
     * showing.
     */
    public void showPermissionDialog() {
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * Builds a "setup_select" event and leaves out any parameter whose value is empty. For
     * "update" it adds is_mark as "1" or "0" from the badge; with no version item that is "0".
     */
    private void reportSettingEvent(String select, String set) {
        if (statistics == null) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("setup_select");
        if (!TextUtils.isEmpty(select)) {
            event.putParam("value_select", select);
        }
        if (!TextUtils.isEmpty(set)) {
            event.putParam("setup_result", set);
        }
        if ("update".equalsIgnoreCase(select)){
            boolean isShowRedPoint = versionPreference != null ? versionPreference.isShowRedPoint() : false;
            String isMark = isShowRedPoint ? "1" : "0";
            event.putParam("is_mark", isMark);
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The message follows the current region, and the negative button adds no action of its own.
     */
    private void showSwitchDistrictDialog(DialogInterface.OnClickListener listener) {
        CustomAlertDialog alertDialog = CustomAlertDialog.createSubtitleDialog(getActivity());
        alertDialog.setTitle(R.string.setting_switch_district);
        if (SystemUtils.isOverseaUser()) {
            alertDialog.setMessage(R.string.setting_confirm_switch_to_oversea);
        }else {
            alertDialog.setMessage(R.string.setting_confirm_switch_to_domestic);
        }
        alertDialog.setPositiveButton(R.string.setting_switch_ok, listener)
                .setNegativeButton(R.string.setting_switch_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }


    /**
     * Example: the restart fires 2000 ms after the confirm, and killAndRestart then sets the alarm
     * 1000 ms ahead, so the splash screen opens about 3 seconds after the confirm.
     */
    private void scheduleRestart(Activity activity) {
        Handler handler = new Handler();

        final Runnable restartAppRunnable = new RestartAppRunnable(new WeakReference<>(activity));
        long delay = 2000;
        handler.postDelayed(restartAppRunnable, delay);
    }

    /**
     * Resets the update manager, then uses AlarmManager to launch SplashActivity on a fresh task
     * and kills the current process. The alarm outlives the process, so the app comes back on its
     * own. RTC does not wake a sleeping device.
     */
    public static void killAndRestart(Activity activity, long millisecond) {
        VersionUpdateManager.getInstance().reset();
        final Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                activity.getApplicationContext(), 0,
                intent, intent.getFlags());
        AlarmManager manager = (AlarmManager )
                activity.getApplicationContext().getSystemService(
                        "alarm");
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + millisecond,
                pendingIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sends oper_type "0" for the withdrawal popup being shown; reportWithdrawalChoice uses "1".
     * The policy version is turned into a string by concatenation.
     */
    private void reportWithdrawalShown() {
        if (getContext() != null) {
            PopupWindowStatistics statistics = new PopupWindowStatistics();
            statistics.initWithStartTime(getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
            StatisticsEvent event = statistics.createEvent("popup");
            event.putParam("oper_type", "0");
            event.putParam("withdrawal_auth_page", "withdrawal_auth_page");
            event.putParam("item_id", "withdrawal_auth_page");
            String policyVersion = ServerConfigManager.getVersion() + "";
            event.putParam("policy_version", policyVersion);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * Sends oper_type "1" with the choice as the string "true" or "false", plus the same item id
     * and policy version as the "shown" event.
     */
    private void reportWithdrawalChoice(boolean selectAgree) {
        if (getContext() != null) {
            PopupWindowStatistics statistics = new PopupWindowStatistics();
            statistics.initWithStartTime(getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
            StatisticsEvent event = statistics.createEvent("popup");
            event.putParam("oper_type", "1");
            event.putParam("value_select", selectAgree ? "true" : "false");
            event.putParam("item_id", "withdrawal_auth_page");
            String policyVersion = ServerConfigManager.getVersion() + "";
            event.putParam("policy_version", policyVersion);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }
}
