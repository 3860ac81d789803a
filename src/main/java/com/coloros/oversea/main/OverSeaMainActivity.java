/*
 * Runs the overseas home screen: a bottom tab bar switches between a creation fragment and a
 * personal fragment, which share one container and are shown or hidden rather than replaced. On
 * start it checks for an app update and shows an in-app update dialog, which later download
 * callbacks feed with progress and results. It also looks for a draft left by an abnormal exit and
 * offers to recover it: conversion and parsing run off the main thread, and the result comes back
 * through draftHandler to open the editor. Red-dot state arrives through LiveDataBus keys, and
 * page, tab, popup and duration events are reported through several statistics objects built in
 * initStatistics.
 */
package com.coloros.oversea.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.StoryProject;
import com.coloros.videoeditor.base.editorproject.BaseEditorProjectLoader;
import com.coloros.videoeditor.base.editorproject.EditProjectDataConverter;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.cache.CacheManager;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.entity.DraftUpdateResult;
import com.coloros.videoeditor.drafts.loader.DraftProjectLoader;
import com.coloros.videoeditor.drafts.ui.fragment.MainMineFragment;
import com.coloros.videoeditor.drafts.ui.listener.OnCheckPermissionListener;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.coloros.videoeditor.resource.data.SmallVersionBean;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;
import com.coloros.videoeditor.update.AppVersionUpdateDialog;
import com.coloros.videoeditor.update.listener.OnUpdateListener;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.coloros.videoeditor.update.model.VersionUpdateInfo;
import com.coloros.videoeditor.update.util.UpdateUtils;
import com.coloros.videoeditor.util.CheckOverSeaRedDotUtils;
import com.coloros.videoeditor.util.DraftUtils;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.util.sau.SauCheckHelper;
import com.heytap.nearx.uikit.widget.NearHintRedDot;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.AppStartStatistics;
import com.pribelio.statistic.impl.BackStageStatistics;
import com.pribelio.statistic.impl.OverseaMainPageStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MainMineFragment callbacks let the personal fragment ask about unread messages, selection
 * mode and permissions, and FileDownloadListener receives progress and results for the update APK
 * download.
 */
public class OverSeaMainActivity extends BaseActivity
			implements View.OnClickListener,
						MainMineFragment.OnCheckUnReadMessageListener,
						MainMineFragment.OnSelectStateChangedListener,
						MainMineFragment.OnUpdateRedDotCntListener,
						OnCheckPermissionListener,
						FileDownloadListener {
	/**
	 * Returns the page statistics built in initStatistics; it is null until onCreate has run that
	 * method.
	 */
	public OverseaMainPageStatistics getPageStatistics() {
		return pageStatistics;
	}

	public OverseaMainPageStatistics pageStatistics = null;
	private boolean isMakeSameVideo = false;
	private DraftProjectLoader draftLoader = null;
	private EditProjectDataConverter projectConverter = new EditProjectDataConverter();
	/**
	 * Alpha applied to the labels of the tabs that are not selected in updateTabStyle.
	 */
	private float dimAlpha = 0.3F;

	private boolean hasPendingTabSwitch = false;

	/**
	 * Selected tab index: 0 is the creation tab and 2 the personal tab; getCurrentFragment treats
	 * every non-zero value as the personal tab.
	 */
	private int currentTab = 0;

	/**
	 * Main-thread handler whose pending callbacks and messages onPause removes.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Built once in dealUpdateInfo, then reconfigured and shown again on later update checks.
	 */
	private AppVersionUpdateDialog updateDialog = null;
	private AlertDialog notificationDialog = null;
	/**
	 * Holds the version-check subscriptions so onDestroy can cancel any that are still pending.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Set when checkVersion runs and never reset in this class, so onResume starts a check only
	 * while none has been started yet.
	 */
	private boolean checkingVersion = false;

	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 * Background draft work sends what 1 with a DraftInfo to open the editor, or what 2 to report
	 * failure. Both failure paths clear the abnormal-exit flag, and checkLastDraft and
	 * showRecoverDialog both return early once that flag is false, so the broken draft is not
	 * offered again.
	 */
	private Handler draftHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Debugger.logDebug("OverSeaMainActivity", "handleMessage,: msg.what: "
					+ msg.what);
			switch(msg.what) {
				case 1:
					DraftInfo info = (DraftInfo) msg.obj;
					boolean ret = DraftUtils.gotoEditorActivity(OverSeaMainActivity.this,
							info, false, false);
					// A false return means the editor could not be opened from this draft, so the
					// flag is cleared the same way as for message 2.
					if (!ret) {
						Debugger.logError("OverSeaMainActivity",
								"something wrong here, clear draftAbnormalExit status");
						PrefUtils.setDraftAbnormalExit(OverSeaMainActivity.this, false);
					}
					break;
				case 2:
					Debugger.logError("OverSeaMainActivity", "something wrong here, clear draftAbnormalExit status");
					PrefUtils.setDraftAbnormalExit(OverSeaMainActivity.this, false);
					break;
				// Any other message code is ignored.
				default:
			}
		}
	};

	private long splashToHomeDuration;
	private AppStartStatistics appStartStatistics;
    private CommonTipView tipView;

	/**
	 * Set by any touch on the window; reportPageDuration includes it only when the page was left
	 * by the home key or back.
	 */
	private boolean touched;
	/**
	 * Cleared on every resume and set by the home-key broadcast or by an accepted back press; it
	 * picks the swip_type of the duration event.
	 */
	private boolean exitedByHomeKey;

	private int userGuideType;

	private TemplateStatistics templateStatistics;
	/**
	 * Last value published on oversea_red_sticker; selecting the creation tab saves it as the seen
	 * bottom-tab mark version.
	 */
	private String stickerRedDotValue;
	/**
	 * Message id from the launching or newest intent; onTabEnter attaches it to one enter event
	 * and then nulls it.
	 */
	private String messageId;

	/**
	 * Last template red-dot bean, kept so reportBottomTabExposure can tell a counted dot from
	 * another dot type.
	 */
	private RedDotNumberBean redDotBean;
	private NearHintRedDot templateRedDot;
	private NearHintRedDot createRedDot;

	private HomeAndRecentKeyEventBroadcastReceiver homeKeyReceiver;
	/**
	 * Taken from the intent on a fresh start and forced to 0 when the activity is recreated from
	 * saved state.
	 */
	private int showSilentPopupGuide;
	private long backPressTime;
	/**
	 * Time of the last resume, also set in onCreate; page duration, the back-press guard and the
	 * splash-to-home time are all measured from it.
	 */
	private long resumeTime;
	private CustomAlertDialog processingDialog;
	/**
	 * Shared by the template-release prompt and the draft-recovery prompt and built only once, so
	 * whichever path creates it first fixes its button actions for the life of the activity.
	 */
	private CustomAlertDialog draftDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Drop the saved fragment state so the fragments are recreated from scratch
			savedInstanceState.putParcelable("android:support:fragments", null);
			// The flag from the original intent is not reused when the activity is rebuilt.
			showSilentPopupGuide = 0;
		} else {
			showSilentPopupGuide = getIntent().getIntExtra("is_show_silent_popup_guide", 0);
		}
		// Start-up statistics use the app launch timestamp, so they are set up before
		// super.onCreate and the layout work.
		appStartStatistics = new AppStartStatistics();
		appStartStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
		appStartStatistics.setPrePageId(getClass().getSimpleName());
		// Set before recordSplashTime runs further down, which measures the splash-to-home time
		// against this value.
		resumeTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		String mainPage = getIntent().getStringExtra("main_page_tab");
		userGuideType = getIntent().getIntExtra("type_user_guide", 0);
		messageId = getIntent().getStringExtra("message_id");
		Debugger.logDebug("OverSeaMainActivity", "onCreate mMessageId:" + messageId);
		Uri pickIntentUri = getIntent().getData();
		isMakeSameVideo = getIntent().getBooleanExtra("is_click_button_make_same_video", false);
		// The layout must be in place before initMainContent looks up its views.
		setContentView(R.layout.oversea_main_layout);

		// Must come before initMainContent, because building the fragments and tab style depends
		// on the statistics objects and page id existing.
		initStatistics();
		initSystemBars(false);

		ScreenUtils.setTransparentBars(getWindow(), true);

		SauCheckHelper.checkSauUpdate(this);
		// Finds the views and adds both fragments; the red-dot observers, the guide tip and the
		// version check below all use these views and fragments.
		initMainContent(mainPage, pickIntentUri);
		// checkLastDraft calls draftLoader.checkTemporaryDraft, so the loader has to exist first.
		initDraftLoader();

		checkVideoCache();
		checkLastDraft(this);

		// Registered after initViews because the callbacks write directly to the red-dot views.
		observeRedDots();
		recordSplashTime();
		homeKeyReceiver = new HomeAndRecentKeyEventBroadcastReceiver();
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		registerSaveDraftObserver();
		// Without storage permission the check is deferred; onStoragePermissionResult starts it
		// once the user answers.
		if (PermissionUtils.hasStoragePermissions(getApplicationContext())) {
			checkVersion(false, false);
		}

		// Download progress and results reach onProgress, onErrorMessage and onFailed; onDestroy
		// removes this listener.
		VersionUpdateManager.getInstance().addDownloadListener(this);
		// A non-zero guide type from the intent makes the creation fragment show its guide tip.
		if (userGuideType != 0) {
			createFragment.showGuideTip();
		}

		if (SystemUtils.checkGalleryPreinstalled()) {
			showPermissionDialog(this);
		}

		// Assigned before requestSmallVersion, whose success and error callbacks both write to
		// these preferences.
		privacyPrefs = getSharedPreferences("privacy_policy_small", Context.MODE_PRIVATE);
		// During the offline period the popup is shown without asking the server for new
		// small-version data.
		if (TimeUtil.isOfflinePeriod()) {
			BaseApplication.showSmallVersionPopup(this);
		} else {
			requestSmallVersion();
		}
	}

	/**
	 * ignorePauseTabSwitch lets dealUpdateInfo skip its check that the creation tab is visible and
	 * the activity has not been paused; forceShow shows the dialog even when the info says no
	 * update is needed. Errors are only logged. The subscription is kept in disposables so
	 * onDestroy cancels it.
	 */
	private void checkVersion(final boolean ignorePauseTabSwitch, boolean forceShow) {
		Debugger.logDebug("OverSeaMainActivity", "checkVersion ignorePauseTabSwitch:"
				+ ignorePauseTabSwitch + " forceShow:" + forceShow);
		checkingVersion = true;
		VersionUpdateManager versionUpdateManager = VersionUpdateManager.getInstance();
		Disposable disposable = versionUpdateManager.requestUpdate(true)
				.subscribe(versionUpdateInfo -> dealUpdateInfo(versionUpdateInfo, ignorePauseTabSwitch, forceShow),
						throwable -> {
					if (throwable != null) {
						Debugger.logDebug("OverSeaMainActivity", "checkVersion, throwable:" + throwable.getMessage());
					}
				});
		disposables.add(disposable);
	}

	/**
	 * The dialog appears only while the activity is alive and the info is non-null, and either the
	 * creation tab is visible with the inherited wasPaused flag false, or the caller bypasses that
	 * check. For example, the call from onCreate with false, false is dropped if the personal tab
	 * is showing. When a guard fails, the method only logs.
	 */
	private void dealUpdateInfo(final VersionUpdateInfo versionUpdateInfo, boolean ignorePauseTabSwitch, boolean forceShow) {
		if (((!this.createFragment.isHidden() && !this.wasPaused) || ignorePauseTabSwitch)
				&& !isDestroyed() && !isFinishing() && (versionUpdateInfo != null)) {
			Debugger.logDebug("OverSeaMainActivity", "dealUpdateInfo,versionUpdateInfo:" + versionUpdateInfo.toString());
			// An info that does not ask for an update is ignored unless the caller forces the
			// dialog, as the update-reminder path in onNewIntent does.
			if (!versionUpdateInfo.mNeedShowUpdate && !forceShow) {
				Debugger.logDebug("OverSeaMainActivity", "dealUpdateInfo, accept, do not update");
				return;
			}
			// Built once and reused; both buttons dismiss it, and only the positive button opens
			// the system notification settings.
			if (notificationDialog == null) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                             UpdateUtils.openNotificationSettings(OverSeaMainActivity.this);
                        }
					}
				};
				View titleView = LayoutInflater.from(this).inflate(R.layout.setting_notification_title_view, null);
				notificationDialog = new AlertDialog.Builder(this, R.style.CustomDialog)
						.setCustomTitle(titleView)
						.setPositiveButton(R.string.update_goto_grant_notification_permission, listener)
						.setNegativeButton(R.string.common_cancel, listener).create();
			}
			// A dialog already on screen is closed first so it can be shown again with the new
			// content.
			if ((updateDialog != null) && (updateDialog.isShowing())) {
				updateDialog.dismiss();
			}
			// The listener keeps the versionUpdateInfo of the call that built the dialog, and
			// later shows reuse this same listener.
			if (updateDialog == null) {
				updateDialog = new AppVersionUpdateDialog.Builder()
						.setInAppDownload(true).setPauseErrorCode(-1)
						.setCancelErrorCode(-2)
						.build(this, new OnUpdateListener() {
							@Override
							public void onShowUpdate(boolean isForce) {
								Debugger.logDebug("OverSeaMainActivity", "dealUpdateInfo, isForce:" + isForce);
								VersionUpdateManager.getInstance().isDownloadFailed();
								if (!VersionUpdateManager.getInstance().isDownloading()) {
									onUpdateDismissed();
								}
                                reportUpdatePopupEvent("1", "true", versionUpdateInfo);
							}

							@Override
							public void onDismissUpdate(boolean isForceUpdate) {
                                reportUpdatePopupEvent("1", "false", versionUpdateInfo);
							}
						});
			}
			// Each show refreshes the reused dialog with the manager's current download state and
			// this info's force flag, size, description and version.
			updateDialog.setDownloadErrCode(VersionUpdateManager.getInstance().getDownloadProgress())
					.setDownloading(VersionUpdateManager.getInstance().isDownloadFinished())
					.setForceUpdate(versionUpdateInfo.mIsForceUpdate).setSizeContent(versionUpdateInfo.mSize)
					.setInstructionContent(versionUpdateInfo.mUpgradeDescription)
					.setVersionContent(versionUpdateInfo.mApkVersion);
			updateDialog.show();
			VersionUpdateManager.getInstance().recordUpdateNotify(versionUpdateInfo);
            // oper_type 0 marks the popup being shown; the listener callbacks report 1 with the
            // user's choice.
            reportUpdatePopupEvent("0", "", versionUpdateInfo);
			return;
		}
		Debugger.logError("OverSeaMainActivity", "dealUpdateInfo error versionUpdateInfo null:"
				+ (versionUpdateInfo == null) + ", mHasPause:" + this.wasPaused);
	}

    /**
     * item_id separates the forced-update page from the normal one using the info's force flag,
     * and value_select is left out when empty, as for the show event. The statistics field is
     * inherited.
     */
    private void reportUpdatePopupEvent(String operType, String valueSelect, final VersionUpdateInfo versionUpdateInfo) {
        StatisticsEvent event = statistics.createEvent("popup");
        event.putParam("oper_type", operType)
                .putParam("item_id", versionUpdateInfo.mIsForceUpdate ? "forced_update_page" : "normal_update_page")
                .putParam("page_id", getPageId());
        if (!TextUtils.isEmpty(valueSelect)) {
            event.putParam("value_select", valueSelect);
        }
        statistics.report(event);
    }

    /**
     * The observer is tied to this activity's lifecycle. A works save produces no toast; any other
     * save type shows the draft-saved toast, with the draft label formatted into the success text.
     */
    private void registerSaveDraftObserver() {
		LiveDataBus.getInstance().with("save_draft_or_works_tip", String.class)
				.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String saveType) {
				Debugger.logDebug("OverSeaMainActivity", "registerSaveDraftReceiver"
						+ " onChanged saveType:" + saveType);
				if ("value_save_type_works".equals(saveType)) {
					return;
				}
				String tipContent = String.format(getString(R.string.draft_save_success),
						getString(R.string.main_page_draft));
				ScreenUtils.showToast(getActivity(), tipContent);
			}
		});
	}

	/**
	 * Builds one exposure entry for each bottom tab at positions 0, 1 and 2 (create, template,
	 * personal). Create is marked 2 when its red dot is visible. Template is marked 2 for a
	 * visible dot of type 0, 1 for any other visible type, and 0 when hidden or no bean has
	 * arrived. Personal is always 0. onStop calls this, so one event is sent each time the page
	 * stops.
	 */
	private void reportBottomTabExposure() {
		StatisticsEvent event = templateStatistics.createEvent("expose");
		event.putParam("item_type", "bottom_tab");
		List<ExposureInfo> exposureInfos = new ArrayList<>();
		ExposureInfo exposureInfo = new ExposureInfo();
		exposureInfo.setItemType("bottom_tab");
		exposureInfo.setPosition(0L);
		Map<String, String> itemExt = new HashMap<>();
		if (createRedDot.getVisibility() == View.VISIBLE) {
			itemExt.put("bottom_tab_mark", "2");
		} else {
			itemExt.put("bottom_tab_mark", "0");
		}
		itemExt.put("bottom_tab", "create");
		exposureInfo.setItemExt(itemExt);
		exposureInfos.add(exposureInfo);

		exposureInfo = new ExposureInfo();
		exposureInfo.setItemType("bottom_tab");
		exposureInfo.setPosition(1L);
		itemExt = new HashMap<>();
		if (templateRedDot.getVisibility() == View.VISIBLE) {
			if (redDotBean != null) {
				if (redDotBean.getRedDotType() == 0) {
					itemExt.put("bottom_tab_mark", "2");
				} else {
					itemExt.put("bottom_tab_mark", "1");
				}
			} else {
				itemExt.put("bottom_tab_mark", "0");
			}
		} else {
			itemExt.put("bottom_tab_mark", "0");
		}
		itemExt.put("bottom_tab", "template");
		exposureInfo.setItemExt(itemExt);
		exposureInfos.add(exposureInfo);

		exposureInfo = new ExposureInfo();
		exposureInfo.setItemType("bottom_tab");
		exposureInfo.setPosition(2L);
		itemExt = new HashMap<>();
		itemExt.put("bottom_tab_mark", "0");
		itemExt.put("bottom_tab", "personal");
		exposureInfo.setItemExt(itemExt);
		exposureInfos.add(exposureInfo);

		// Newlines are removed so the JSON list fits in a single parameter value.
		event.putParam("item", JsonUtil.toJson(exposureInfos).trim().replace("\n", ""));
		templateStatistics.report(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The material helper is reset and the home-key flag cleared on every return to this
		// screen.
		OverseaMaterialLibraryHelper.getInstance().reset();
		exitedByHomeKey = false;
		Debugger.logDebug("OverSeaMainActivity", "onResume");
		super.onResume();
		// Restarts the page-duration clock that reportPageDuration reads in onStop.
		resumeTime = System.currentTimeMillis();
		ResourceUtils.initLanguage();
		// Once a check has been started, a resume only dismisses the notification dialog when a
		// download is under way; otherwise it starts the first check, bypassing the tab and pause
		// guard.
		if (checkingVersion) {
			boolean downloading = VersionUpdateManager.getInstance().isDownloading();
			Debugger.logDebug("OverSeaMainActivity", "onResume areNotificationsEnabled:" + downloading);
			if (downloading) {
				if ((notificationDialog != null) && (notificationDialog.isShowing())) {
					notificationDialog.dismiss();
				}
			}
		} else {
			Debugger.logDebug("OverSeaMainActivity", "onResume to checkPermissionEnable");
			if (PermissionUtils.hasStoragePermissions(getApplicationContext())) {
				checkVersion(true, false);
			}
		}
		VideoUtils.clearStatisticsKeys();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if ((this.createFragment != null) && (!this.createFragment.isHidden())) {
			this.createFragment.refreshData();
			this.createFragment.reloadFromTop();
		}
		if ((this.mineFragment instanceof IFragment) && (!this.mineFragment.isHidden())) {
			((IFragment)this.mineFragment).refreshData();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String mainPage = intent.getStringExtra("main_page_tab");
		messageId = intent.getStringExtra("message_id");
		Debugger.logDebug("OverSeaMainActivity", "onNewIntent mMessageId:" + messageId);
		Uri pickIntentUri = intent.getData();
		if (!TextUtil.isEmpty(mainPage)) {
			if (this.createFragment != null) {
				if (this.assignTabListener != null) {
					this.assignTabListener.onAssignTab(mainPage, pickIntentUri);
				}
			}
		}
		boolean needShowReminder = intent.getBooleanExtra("key_show_update_reminder", false);
		if (needShowReminder) {
			switchTab("select_create_tab");
			if (((updateDialog == null) || (!updateDialog.isShowing()))
					&& PermissionUtils.hasStoragePermissions(getApplicationContext())) {
				boolean connected = NetworkUtils.isConnected(this);
				if (connected) {
					checkVersion(true, true);
				} else {
					VersionUpdateInfo updateInfo = VersionUpdateManager.getInstance().getVersionUpdateInfo();
					dealUpdateInfo(updateInfo, true, true);
				}
			}
		}
		intent.getBooleanExtra("from_unlock_material", false);
	}

	@Override
	protected void onPause() {
		// Pending work on uiHandler is dropped whenever the page leaves the foreground.
		super.onPause();
		Debugger.logDebug("OverSeaMainActivity", "onPause");
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debugger.logDebug("OverSeaMainActivity", "onStop");
		reportPageDuration();
		if ((this.createFragment != null) && (this.createFragment.isVisible())) {
			this.createFragment.initView();
		}
		if ((this.mineFragment instanceof IFragment) && (this.mineFragment.isVisible())) {
			this.mineFragment.initView();
		}
		if (this.createFragment != null) {
			this.createFragment.dismissTip();
		}
		if (this.tipView != null) {
			Activity activity = ActivityLifeCircle.getInstance().getTopActivity();
			if (this != activity) {
				this.tipView.dismissAndRelease();
			}
		}
		reportBottomTabExposure();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touched = true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (draftHandler != null) {
			draftHandler.removeCallbacksAndMessages(null);
		}

		if (draftLoader != null) {
			getLifecycle().removeObserver(draftLoader);
			draftLoader = null;
		}

		projectConverter.reset();

		unregisterReceiver(homeKeyReceiver);

		VersionUpdateManager.getInstance().removeDownloadListener(this);

		if ((updateDialog != null) && (updateDialog.isShowing())) {
			updateDialog.dismiss();
		}
		if ((notificationDialog != null) && (notificationDialog.isShowing())) {
			notificationDialog.dismiss();
		}
		// Cancels outstanding version checks, then empties the container.
		disposables.dispose();
		disposables.clear();
	}

	@Override
	public void onBackPressed() {
		if ((mineFragment != null) && !mineFragment.onBackPressed()) {
			backPressTime = System.currentTimeMillis();
			if (backPressTime - resumeTime > 300) {
				exitedByHomeKey = true;
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onStoragePermissionResult(boolean isPermissionAllowed) {
		super.onStoragePermissionResult(isPermissionAllowed);
		Debugger.logDebug("OverSeaMainActivity", "onPermissionResult isPermissionAllowed:" + isPermissionAllowed);
		OverSeaMainCreateFragment createFragment = (OverSeaMainCreateFragment)
				getSupportFragmentManager().findFragmentByTag("main_fragment");
		if (createFragment != null) {
			createFragment.onSelectionChanged(isPermissionAllowed);
		}

		if ((updateDialog != null) && (updateDialog.isShowing())) {
			return;
		}
		checkVersion(true, false);
	}

	/**
	 * A previous page id of "null", in any letter case, reports nothing. Otherwise both statistics
	 * objects take the previous page id, and one enter event is sent; a stored message id is
	 * attached once and then cleared. enter_tab 0 is added when the recorded main state is 0, and
	 * is_tip is the inverse of the template-guide preference.
	 */
	public void onTabEnter(String previousPageId) {
        if (!previousPageId.equalsIgnoreCase("null")) {
			pageStatistics.setPrePageId(previousPageId);
			templateStatistics.setPrePageId(previousPageId);
			StatisticsEvent event = pageStatistics.createEvent("enter");
			if (!TextUtils.isEmpty(messageId)) {
				event.putParam("message_id", messageId);
				messageId = null;
			} else if (!TextUtils.isEmpty(getIntent().getStringExtra("message_id"))) {
				event.putParam("message_id", messageId);
			}
			if (PrefUtils.getRecordOverseaMainState(this) == 0) {
				event.putIntParam("enter_tab", 0);
			}
			event.putParam("is_tip", String.valueOf(!PrefUtils.isOverseaTemplateGuide(this)));
			pageStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
		}
	}

	/**
	 * Status bar text colour: dark on the light home page when darkFont is set.
	 */
	private void initSystemBars(boolean darkFont) {
		ScreenUtils.setStatusBarLightMode(getWindow(), darkFont);
	}

	/**
	 * All three statistics objects are initialised with the same app launch timestamp.
	 */
	private void initStatistics() {
		pageStatistics = new OverseaMainPageStatistics();
		pageStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
		BackStageStatistics.getInstance().initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
		templateStatistics = new TemplateStatistics(getPageId());
		templateStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
	}

	private void initMainContent(String mainPage, Uri pickIntentUri) {
		initViews();
		showMainFragments(mainPage, pickIntentUri);
	}

	/**
	 * Tab-bar and header views, looked up once in initViews.
	 */
	private ImageView createImage;
	private ImageView mineImage;

	private RelativeLayout mainIconLayout;
	private View mainTabLayout;

	private RelativeLayout createLayout;
	private RelativeLayout mineLayout;

	private SuitableSizeG2TextView createText;
	private SuitableSizeG2TextView mineText;

	private View makeSameVideoCover;

	private RelativeLayout templateLayout;
	private ImageView templateImage;
	private SuitableSizeG2TextView templateText;
	/**
	 * Assigned in onCreate; the small-version callbacks write to it.
	 */
	private SharedPreferences privacyPrefs;

	/**
	 * The icon row's top margin grows by the status-bar height on every call, so this must run
	 * only once per activity instance.
	 */
	private void initViews() {
		mainIconLayout = findViewById(R.id.ll_main_page_icon_image);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainIconLayout.getLayoutParams();
		layoutParams.topMargin += WindowUtils.getStatusBarHeight((Context) this);
		mainIconLayout.setLayoutParams(layoutParams);

		mainTabLayout = findViewById(R.id.main_tab_layout);

		createLayout = findViewById(R.id.create_layout);
		mineLayout = findViewById(R.id.mine_layout);

		createText = findViewById(R.id.create_text);
		createImage = findViewById(R.id.create_image);
		mineImage = findViewById(R.id.mine_image);
		mineText = findViewById(R.id.mine_text);

		makeSameVideoCover = findViewById(R.id.make_same_video_cover);

		templateLayout = findViewById(R.id.template_layout);
		templateImage = findViewById(R.id.template_image);
		templateText = findViewById(R.id.template_text);

		templateRedDot = findViewById(R.id.red_dot_number_template);
		createRedDot = findViewById(R.id.red_dot_number_create);

		templateLayout.setOnClickListener(this);
		createLayout.setOnClickListener(this);
		mineLayout.setOnClickListener(this);

		// The cover swallows all touches while it is shown
		makeSameVideoCover.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * GONE also removes the bar from layout, so content can use its space.
	 */
	public void setTabBarVisible(boolean isVisible) {
		if (isVisible) {
			mainTabLayout.setVisibility(View.VISIBLE);
		} else {
			mainTabLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only tabs 0 and 2 restyle the bar; any other value just stores currentTab. The selected tab
	 * gets the theme yellow, its selected icon and full alpha, and the others get white text at
	 * dimAlpha. Both styled branches write 0 as the recorded main state.
	 */
	private void updateTabStyle(int newTab) {
		this.currentTab = newTab;
		if (currentTab == 0) {
			PrefUtils.setRecordOverseaMainState(this, 0);

			createText.setTextColor(getColor(R.color.video_editor_theme_new_yellow));
			createImage.setImageDrawable(getDrawable(R.drawable.create_same_template_select));

			mineText.setTextColor(Color.WHITE);

			mineImage.setImageDrawable(getDrawable(R.drawable.main_mine));

			templateText.setTextColor(Color.WHITE);
			templateImage.setImageDrawable(getDrawable(R.drawable.main_template));

			createText.setAlpha(1.0F);
			mineText.setAlpha(dimAlpha);
			templateText.setAlpha(dimAlpha);

			// Opening the creation tab uses up its sticker red dot: the dot is hidden and the
			// current sticker value is saved as seen.
			if ((createRedDot.getVisibility() == View.VISIBLE) && !TextUtil.isEmpty(stickerRedDotValue)) {
				createRedDot.setVisibility(View.GONE);
				PrefUtils.setStickerBottomTabMarkVersion(this, stickerRedDotValue);
			}
		} else if (currentTab == 2) {
			PrefUtils.setRecordOverseaMainState(this, 0);

			createText.setTextColor(Color.WHITE);
			createImage.setImageDrawable(getDrawable(R.drawable.create_same_template));

			mineText.setTextColor(getColor(R.color.video_editor_theme_new_yellow));
			mineImage.setImageDrawable(getDrawable(R.drawable.main_mine_select));

			templateText.setTextColor(Color.WHITE);
			templateImage.setImageDrawable(getDrawable(R.drawable.main_template));

			mineText.setAlpha(1.0F);
			createText.setAlpha(dimAlpha);
			templateText.setAlpha(dimAlpha);
		}
	}

	/**
	 * Three LiveDataBus keys are observed for this lifecycle. Any value on select_main_page_tab
	 * opens the personal tab. The template bean and sticker value are cached before the views are
	 * refreshed, so later exposure reports and tab switches can read them.
	 */
	private void observeRedDots() {
		LiveDataBus.getInstance().with("select_main_page_tab", String.class)
				.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String unused) {
				switchTab("select_mine_tab");
			}
		});

		LiveDataBus.getInstance().with("oversea_red_template", RedDotNumberBean.class)
				.observe(this, new Observer<RedDotNumberBean>() {
			@Override
			public void onChanged(RedDotNumberBean redDotNumberBean) {
				redDotBean = redDotNumberBean;
				refreshRedDotTemplate(redDotNumberBean);
			}
		});

		LiveDataBus.getInstance().with("oversea_red_sticker", String.class)
				.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				stickerRedDotValue = s;
				refreshRedDotSticker(s);
			}

		});
	}

	/**
	 * Nothing changes when message reminders are off (the default is on) or the bean is null. When
	 * a mark is needed but the unclicked count is 0, the dot keeps its current visibility. Type 0
	 * shows point mode 1 with the count, and other types use point mode 3, also with the count.
	 */
	private void refreshRedDotTemplate(RedDotNumberBean redDotBean) {
		Debugger.logDebug("OverSeaMainActivity", "refreshRedDotTemplate");
		boolean hasPushMessage = VideoUtils.getBoolean(this, "pref_open_message_remind", true);
		if (!hasPushMessage || (redDotBean == null)) {
			return;
		}

		boolean needMark = CheckOverSeaRedDotUtils.isTemplateMoreRedDotNeeded(this, redDotBean);
		if (needMark) {
			int count = CheckOverSeaRedDotUtils.getUnclickedRedDotCount(this, redDotBean);
			if (count > 0) {
				if (redDotBean.getRedDotType() == 0) {
					templateRedDot.setPointMode(1);
					templateRedDot.setPointNumber(count);
					templateRedDot.setVisibility(View.VISIBLE);
				} else {
					templateRedDot.setPointMode(3);
					templateRedDot.setVisibility(View.VISIBLE);
					templateRedDot.setPointNumber(count);
				}
			}
		} else {
			this.templateRedDot.setVisibility(View.GONE);
		}
	}

	/**
	 * A non-empty value that arrives while the creation tab is selected is saved as seen at once
	 * and not shown; on another tab it shows the dot in point mode 1. An empty value hides the
	 * dot. The saved value is the field the observer has just set, so it matches the argument.
	 */
	private void refreshRedDotSticker(String stickerTemplateData) {
		Debugger.logDebug("OverSeaMainActivity", "refreshRedDotSticker" + stickerTemplateData);
		if (createRedDot != null) {
			if (!TextUtil.isEmpty(stickerTemplateData)) {
				if (currentTab == 0) {
					PrefUtils.setStickerBottomTabMarkVersion(this, stickerRedDotValue);
				} else {
					createRedDot.setPointMode(1);
					createRedDot.setVisibility(View.VISIBLE);
				}
			} else {
				createRedDot.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.create_layout) {
			StatisticsEvent event = pageStatistics.createEvent("click");
			if (createRedDot.getVisibility() == View.VISIBLE) {
				event.putParam("is_mark", "2");
			} else {
				event.putParam("is_mark", "0");
			}
			event.putParam("item_id", "creation");
			pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
			switchTab("select_create_tab");
		} else if (view.getId() == R.id.mine_layout) {
			StatisticsEvent event = pageStatistics.createEvent("click");
			event.putParam("is_mark", "0");
			event.putParam("item_id", "personal");
			pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
			switchTab("select_mine_tab");
		}
	}

	private OverSeaMainCreateFragment createFragment;
	private MainMineFragment mineFragment;
	private OnAssignTabListener assignTabListener;

	/**
	 * Both fragments go into one container, under the tags main_fragment and mine_fragment;
	 * onStoragePermissionResult finds the first by its tag. Only a stored state of 0 shows the
	 * creation fragment, hides the other and refreshes the creation data; any other state applies
	 * neither show nor hide in this transaction.
	 */
	private void showMainFragments(String mainPage, Uri pickIntentUri) {
		int mainTabState = PrefUtils.getRecordOverseaMainState(this);
		if (createFragment == null) {
			createFragment = OverSeaMainCreateFragment.newInstance(isMakeSameVideo, mainPage, pickIntentUri);
		}
		if (mineFragment == null) {
			mineFragment = new MainMineFragment();
			// The personal fragment reports unread messages, selection mode and permission checks
			// back to this activity.
			mineFragment.setUnReadMessageListener(this::hasUnReadMessage);
			mineFragment.setSelectStateChangedListener(this::onSelectStateChanged);
			mineFragment.setCheckPermissionListener(this);
		}

		updateTabStyle(mainTabState);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.container, createFragment, "main_fragment");
		ft.add(R.id.container, mineFragment, "mine_fragment");
		if (mainTabState == 0) {
			ft.show(createFragment);
			ft.hide(mineFragment);
			createFragment.refreshData();
		}
		ft.commit();
	}

	private void initDraftLoader() {
		draftLoader = new DraftProjectLoader();
		getLifecycle().addObserver(draftLoader);
	}

	/**
	 * Empty or unknown keys, or a tab already visible, change nothing. For example, on tab 0 with
	 * select_mine_tab, 2 > 0 picks the slide-left animations; the creation fragment is hidden, the
	 * icon row slides out, the style moves to tab 2, the creation view is reset and the personal
	 * fragment refreshes its data.
	 */
	public void switchTab(String whichTab) {
		if (TextUtils.isEmpty(whichTab)) {
			return;
		}
		FragmentTransaction ft;
		Fragment currentFragment;
        switch (whichTab) {
            case "select_create_tab":
                if (createFragment.isHidden()) {
                    // Read before updateTabStyle changes currentTab, so this is the fragment being
                    // left.
                    currentFragment = getCurrentFragment();
                    ft = getSupportFragmentManager().beginTransaction();
                    if (this.currentTab < 0) {
                        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                    ft.show(createFragment);
                    ft.hide(currentFragment);
                    ft.commit();

                    animateTabBar(true);
                    updateTabStyle(0);
                    // The creation fragment reloads its data and its list each time it is switched
                    // back to.
                    createFragment.refreshData();
                    createFragment.reloadFromList();
                    if (currentFragment instanceof IFragment) {
                        IFragment fragment = (IFragment) currentFragment;
                        fragment.initView();
                    }
                }
                break;
            case "select_mine_tab":
                if (mineFragment.isHidden()) {
                    currentFragment = getCurrentFragment();
                    ft = getSupportFragmentManager().beginTransaction();
                    if (2 > this.currentTab) {
                        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                    ft.show(mineFragment);
                    ft.hide(currentFragment);
                    ft.commit();

                    animateTabBar(false);
                    updateTabStyle(2);
                    if (currentFragment instanceof IFragment) {
                        IFragment fragment = (IFragment) currentFragment;
                        fragment.initView();
                    }
                    IFragment mineRefresh = mineFragment;
                    if (mineRefresh instanceof IFragment) {
                        mineRefresh.refreshData();
                    }
                }
                break;
        }

	}

	/**
	 * Nothing happens when the row is already in the requested state. Showing makes the row
	 * visible when the animation starts, so it slides in; hiding sets GONE only when the animation
	 * ends, so it stays visible while sliding out.
	 */
	public void animateTabBar(boolean show) {
		Animation anim;
        if (show) {
            if (mainIconLayout.getVisibility() == View.GONE) {
                anim = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mainIconLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                mainIconLayout.setAnimation(anim);
                anim.start();
            }
        } else {
            if (mainIconLayout.getVisibility() == View.VISIBLE) {
                anim = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainIconLayout.setVisibility(View.GONE);
                    }
                });
                mainIconLayout.setAnimation(anim);
                anim.start();
            }
        }
	}

	/**
	 * Maps currentTab 0 to the creation fragment and every other value to the personal fragment.
	 */
	public Fragment getCurrentFragment() {
		Fragment currentFragment;
        if (this.currentTab == 0) {
            currentFragment = createFragment;
        } else {
            currentFragment = mineFragment;
        }
        return currentFragment;
	}

	/**
	 * Trimming the convert cache runs on the app thread pool, keeping the file work off the main
	 * thread. The cast relies on cache_convert being registered as a ConvertCacheManager.
	 */
	private void checkVideoCache() {
		BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
			@Override
			public Void run(ThreadPool.JobContext jobContext) {
				Debugger.logDebug("OverSeaMainActivity", "checkVideoCache Thread running");
				ConvertCacheManager manager = (ConvertCacheManager) CacheManager.getInstance().getCache("cache_convert");
				manager.smartDelete();
				return null;
			}
		});
	}

	/**
	 * Runs only when an abnormal draft exit or a template-release exit is recorded. The loader's
	 * result is posted to draftHandler so that dialogs are shown on the main thread. A pending
	 * template release wins and offers the export screen. Otherwise a changed story opens the
	 * editor directly, and a network update, missing resource or cache hit goes through file
	 * conversion first; any other result shows nothing.
	 */
	private void checkLastDraft(Context context) {
		boolean needCheck = PrefUtils.isDraftAbnormalExit(context);
		boolean isTemplateExit = PrefUtils.isTemplateReleaseExit(context);
		if (!needCheck && !isTemplateExit) {
			return;
		}
		draftLoader.checkTemporaryDraft(new BaseEditorProjectLoader.ProjectResultUpdateListener<DraftUpdateResult>() {
			@Override
			public void onResultUpdated(DraftUpdateResult result) {
				draftHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							if (PrefUtils.isTemplateReleaseExit(context)) {
								if (draftDialog == null) {
									draftDialog = CustomDialogHelper.createDraftDialog(context,
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											EditorProject draftProject = (EditorProject) result.getExtra("draft_project");
											ITimeline draftTimeline = draftProject == null ? null : draftProject.getTimeline();
											// The timeline is passed through IntentDataHolder
											// under template_release_timeline rather than as an
											// intent extra.
											IntentDataHolder.getInstance().putExtra("template_release_timeline", draftTimeline);
											Intent intent = new Intent(context, TemplateExportActivity.class);
											intent.putExtra("video_path", PrefUtils.getTemplateReleaseVideoPath(context));
											intent.putExtra("is_template", PrefUtils.isTemplateReleaseVideoType(context));
											intent.putExtra("editor_video_id", StatisticsHelper.getDraftTimestamp(result.getEntity().getProjectPath()));
											startActivityForResult(intent, 0);
										}
									}, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Declining clears the template-release flag, so the
											// export prompt is not offered again.
											PrefUtils.setTemplateReleaseExit(context, false);
										}
									});
								}
								// Dialogs are only shown on an activity that is neither finishing
								// nor destroyed, because Android cannot attach a window to such an
								// activity.
								if (!isFinishing() && !isDestroyed()) {
									if ((draftDialog != null) && (!draftDialog.isShowing())) {
										draftDialog.show();
									}
								}
							} else if (result.isStoryChanged()){
								showRecoverDialog(OverSeaMainActivity.this, false, result);
							} else if (result.isNetworkUpdated() || result.isResourceMissing() || result.isCacheHit()) {
								showRecoverDialog(OverSeaMainActivity.this, true, result);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Nothing is shown once the abnormal-exit flag has been cleared. Both buttons report a select
	 * event whose item is ai_create or manual_create, depending on the draft's editor type.
	 * Recover either starts file conversion (isRecovering) or opens the editor at once. If
	 * conversion cannot start, the flag is cleared; the cancel button only reports the choice.
	 */
	private void showRecoverDialog(Context context, boolean isRecovering, DraftUpdateResult result) {
		boolean recoverExit = PrefUtils.isDraftAbnormalExit(context);
		if (!recoverExit) {
			return;
		}
		EditorProject lastProject = (EditorProject) result.getExtra("draft_project");
		boolean isAiEditor = lastProject.isAiEditor();
		// A draftDialog already built by the template-release path is reused as it is, with that
		// path's buttons.
		if (draftDialog == null) {
			draftDialog = CustomDialogHelper.createDraftDialog(context,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isAiEditor) {
						reportSelectEvent("ai_create", "last", "true", "");
					} else {
						reportSelectEvent("manual_create", "last", "true", "");
					}

					if (isRecovering) {
						boolean convertStarted = processReverseFiles(context, result);
						if (!convertStarted) {
							Debugger.logError("OverSeaMainActivity", "something wrong here, clear draftAbnormalExit status");
							PrefUtils.setDraftAbnormalExit(context, false);
						}
					} else {
						gotoEditorActivity(result);
					}
				}
			}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (isAiEditor) {
						reportSelectEvent("ai_create", "cancel", "true", "");
					} else {
						reportSelectEvent("manual_create", "cancel", "true", "");
					}
				}
			});
		}
		if ((!isFinishing()) && (!isDestroyed())) {
			if ((draftDialog != null) && (!draftDialog.isShowing())) {
				draftDialog.show();
			}
		}
	}

	/**
	 * Returns false when there is no draft project or conversion does not start, and in both cases
	 * the loading dialog is closed. Returns true when conversion is running; completion then opens
	 * the editor, and failure clears the abnormal-exit flag. Both outcomes are posted to
	 * draftHandler so the loading dialog is dismissed on the main thread.
	 */
	private boolean processReverseFiles(Context context, final DraftUpdateResult result) {
		if ((result == null) || (result.getExtra("draft_project") == null)) {
			Debugger.logError("OverSeaMainActivity", "processReverseFiles,last project is null");
			return false;
		}

		EditorProject draftProject = (EditorProject) result.getExtra("draft_project");
		ITimeline draftTimeline = draftProject == null ? null : draftProject.getTimeline();
		// The existing dialog is passed in so the helper can reuse it.
		processingDialog = CustomDialogHelper.showLoadingDialog(this, processingDialog);
		projectConverter.setCallback(new EditProjectDataConverter.ProcessConvertFilesCallback() {
			@Override
			public void onFileConverted(String timeline) {
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onAllComplete() {
				draftHandler.post(new Runnable() {
					@Override
					public void run() {
						CustomDialogHelper.dismissDialog(processingDialog);
						gotoEditorActivity(result);
					}
				});
			}

			@Override
			public void onConvertFailed() {
				draftHandler.post(new Runnable() {
					@Override
					public void run() {
						CustomDialogHelper.dismissDialog(processingDialog);
					}
				});
				Debugger.logError("OverSeaMainActivity", "something wrong here, clear draftAbnormalExit status");
				PrefUtils.setDraftAbnormalExit(context, false);
			}
		});
		boolean convertStarted = projectConverter.startConvert(draftTimeline);
		if (!convertStarted) {
			Debugger.logError("OverSeaMainActivity", "processReverseFiles failed!");
			CustomDialogHelper.dismissDialog(processingDialog);
			return false;
		}
		return true;
	}

	/**
	 * Parses the draft cache on the thread pool, then sends the outcome to draftHandler, which
	 * opens the editor on the main thread. A missing result, loader, project or timeline sends
	 * message 2, which clears the abnormal-exit flag.
	 */
	private void gotoEditorActivity(final DraftUpdateResult result) {
		BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
			@Override
			public Void run(ThreadPool.JobContext jobContext) {
				Debugger.logDebug("OverSeaMainActivity", "parse cache Thread running");
				if ((result == null) || (draftLoader == null)) {
					Debugger.logError("OverSeaMainActivity", "gotoEditorActivity result or mDraftProjectDataLoader is null, result = " + result);
					Message msg = draftHandler.obtainMessage();
					msg.what = 2;
					draftHandler.sendMessage(msg);
				} else {
					EditorProject lastProject = (EditorProject) result.getExtra("draft_project");
					if ((lastProject == null) || (lastProject.getTimeline() == null)) {
						Debugger.logError("OverSeaMainActivity", "timeline is null");
						Message msg = draftHandler.obtainMessage();
						msg.what = 2;
						draftHandler.sendMessage(msg);
					} else {
						ArrayList<PickerUtils.PickerItemInfo> pickerList = (ArrayList) lastProject.getPickerList();
						// The story and AI-caption caches come from a fresh parse of the draft
						// entity; the timeline and picker list come from the project already
						// loaded.
						DraftUpdateResult cacheResult = draftLoader.parseDraft(
								new DraftParseParam(result.getEntity(), 4));
						AiCaptionsCache cache = (AiCaptionsCache) cacheResult.getExtra("draft_ai_captions_cache");
						StoryProject storyProject = (StoryProject) cacheResult.getExtra("draft_story_cache");
						Debugger.logDebug("OverSeaMainActivity", "gotoEditorActivity: storyProject null: "
								+ (storyProject == null));
						// Marked as a draft recovery and filled with the timeline, story, captions
						// and picker list that the editor launch reads.
						DraftInfo info = new DraftInfo((DraftEntity) result.getEntity());
						info.fromDraftRecover = true;
						info.storyInfo = storyProject;
						info.editorTimeline = lastProject.getTimeline();
						info.aiCaptionsCache = cache;
						info.pickList = pickerList;
						info.modified = lastProject.isAiEditor();
						Message msg = draftHandler.obtainMessage();
						msg.what = 1;
						msg.obj = info;
						draftHandler.sendMessage(msg);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Nothing is reported when item, value and exception are all empty. Each non-empty field
	 * becomes a parameter. A non-empty activityId is sent as icon_tip_close_value for item close
	 * or icon_click_value for item activity, and is dropped for any other item.
	 */
	public void reportSelectEvent(String itemId, String valueSelect, String exception, String activityId) {
		if (TextUtils.isEmpty(itemId) && TextUtils.isEmpty(valueSelect) && TextUtils.isEmpty(exception)) {
			return;
		}
		StatisticsEvent event = pageStatistics.createEvent("select");
		if (!TextUtils.isEmpty(itemId)) {
			event.putParam("item_id", itemId);
		}
		if (!TextUtils.isEmpty(valueSelect)) {
			event.putParam("value_select", valueSelect);
		}
		if (!TextUtils.isEmpty(exception)) {
			event.putParam("is_exception", exception);
		}
		if ((!TextUtils.isEmpty(activityId))) {
			if (itemId.equals("close")) {
				event.putParam("icon_tip_close_value", activityId);
			}
			if (itemId.equals("activity")) {
				event.putParam("icon_click_value", activityId);
			}
		}
		pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
	}

	/**
	 * Returns the tab bar's top edge in screen coordinates, the y entry of getLocationOnScreen.
	 */
	public int getTabTopOnScreen() {
		int[] location = new int[2];
		mainTabLayout.getLocationOnScreen(location);
		return location[1];
	}

	/**
	 * Receives a tab name and picker URI that onNewIntent forwards from a new intent.
	 */
	public interface OnAssignTabListener {
		void onAssignTab(String mainPage, Uri pickIntentUri);
	}

	/**
	 * Progress is passed on only once the update dialog has been built.
	 */
	@Override
	public void onProgress(int progress) {
		if (updateDialog != null) {
			updateDialog.updateProgress(progress);
		}
	}

	@Override
	public void onErrorMessage(String errorMessage) {
		if (updateDialog != null) {
			updateDialog.onDownloadApkResult(true, 0);
		}
	}

	@Override
	public void onFailed(int errorCode) {
		Debugger.logError("OverSeaMainActivity", "onError errCode:"
				+ errorCode + " mAppVersionUpdateDialog:" + updateDialog);
		if (updateDialog != null) {
			updateDialog.onDownloadApkResult(false, errorCode);
		}
	}

	@Override
	public void onSelectStateChanged(boolean isSelectMode) {
		setTabBarVisible(!isSelectMode);
	}

	@Override
	public boolean checkPermission() {
		return hasStoragePermission();
	}

	/**
	 * Only a start from the splash screen is measured. The duration is the resume time minus the
	 * time the user agreed at the splash; for example, agreeing at 10,000 ms and resuming at
	 * 10,750 ms reports 750 ms.
	 */
	private void recordSplashTime() {
		if ((getIntent().getStringExtra("StartMainType") == null)
				|| (!getIntent().getStringExtra("StartMainType").equals("splash"))) {
			return;
		}
		splashToHomeDuration = getIntent().getLongExtra("agree_go_to_home_time", 0);
		splashToHomeDuration = resumeTime - splashToHomeDuration;
		appStartStatistics.reportStartDuration(Long.valueOf(splashToHomeDuration), "0");
	}

	/**
	 * Stays of 50 ms or less are not reported. A stay from 1,000 ms to 4,000 ms reports 3000, with
	 * swip_type 1 plus the touch flag after a home-key or back exit, and swip_type 0 otherwise.
	 */
	private void reportPageDuration() {
		long duration = System.currentTimeMillis() - resumeTime;
		if (duration > 50) {
			StatisticsEvent event = pageStatistics.createEvent("duration");
			event.putParam("page_duration", String.valueOf(duration));
			if (exitedByHomeKey) {
				event.putParam("swip_type", "1");
				event.putParam("is_touch", touched ? "true" : "false");
			} else {
				event.putParam("swip_type", "0");
			}
			pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
		}
	}

	/**
	 * Reports whether a load succeeded and how long it took in milliseconds, both as strings.
	 */
	public void reportLoadEvent(boolean success, long duration) {
		StatisticsEvent event = pageStatistics.createEvent("load");
		if (success) {
			event.putParam("is_success", "true");
		} else {
			event.putParam("is_success", "false");
		}
		event.putParam("load_duration", String.valueOf(duration));
		pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
	}

	// Marks the page as left by the home key so the duration event reports it
	class HomeAndRecentKeyEventBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the reason homekey sets the flag; other reasons for closing system dialogs are
			// ignored.
			String action = intent.getAction();
			if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra("reason");
				if ((reason != null) && (reason.equals("homekey"))) {
					exitedByHomeKey = true;
					Debugger.logDebug("OverSeaMainActivity", "home pressed");
				}
			}
		}
	}

	@Override
	public void onComplete(String filePath) {
	}

	/**
	 * Called from the update dialog's show callback when no download is running; it does nothing
	 * here.
	 */
	public void onUpdateDismissed() {
	}

    /**
     * Always answers false to the personal fragment's unread-message check.
     */
    @Override
    public boolean hasUnReadMessage() {
        return false;
    }

    @Override
    public void onUpdateRedDotCnt(int cnt) {
    }

    /**
     * Gives the save-draft observer this activity as the toast context.
     */
    public Activity getActivity() {
        return this;
    }

	/**
	 * Sends an empty version list to the repository on the IO scheduler and handles the result on
	 * the main thread. Both outcomes store small-version data and then ask BaseApplication to show
	 * its popup.
	 */
	private void requestSmallVersion() {
		List<String> shortCutVersions = new ArrayList<String>(1);
		MainModuleRepository.getInstance().querySmallVersions(shortCutVersions).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
		.subscribe(bean -> onSmallVersionSuccess(bean),
			throwable -> onSmallVersionError(throwable));

	}

	private void onSmallVersionSuccess(SmallVersionBean smallVersionBean) throws Exception {
		SharedPreferences.Editor edit = privacyPrefs.edit();
		// A non-null bean stores its content, cycle and popup flag; a null bean stores empty
		// content and leaves the other keys as they were.
		if (smallVersionBean != null) {
			Log.e(">>>>>>>>>", "getSmallVersionInfo, 联网获取最小化版本信息成功, 循环周期：" + smallVersionBean.getCycle());
			edit.putString("shared_preferences_key_small_str",smallVersionBean.getContent());
			edit.putInt("shared_preferences_key_small_cycle",smallVersionBean.getCycle());
			edit.putBoolean("shared_preferences_key_small_popup", smallVersionBean.isPopUp());
		}else{
			Log.e(">>>>>>>>>", "getSmallVersionInfo, 联网获取最小化版本信息失败, SmallVersionBean为null");
			edit.putString("shared_preferences_key_small_str","");
		}
		// commit writes synchronously, so the values are stored before showSmallVersionPopup runs.
		edit.commit();
		BaseApplication.showSmallVersionPopup(this);
	}

	private void onSmallVersionError(Throwable throwable) throws Exception {
		Log.e(">>>>>>>>>", "联网获取最小化版本信息, Callback, fail: msg = " + throwable.getMessage());
		// On a failed request the stored content is set to empty before the popup call, as for a
		// null bean.
		SharedPreferences.Editor edit = privacyPrefs.edit();
		edit.putString("shared_preferences_key_small_str","");
		edit.commit();
		BaseApplication.showSmallVersionPopup(this);
	}
}
