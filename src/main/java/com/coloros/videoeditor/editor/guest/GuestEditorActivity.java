/*
 * Runs the editor when another app hands over a set of media ids or a serialized timeline, and
 * turns them into an editor timeline before showing the editor. Setup waits for the privacy
 * statement, then records launch statistics and registers event-bus listeners. GuestDataSolver
 * loads the items. Items with a passed timeline go through TemplateConvert and Converter under a
 * 30-second timeout. Other items go through label-based template recommendation, downloading and
 * applying the template, or fall back to autoApplyTimeline. Flags such as networkFailed,
 * networkRetry, importPartlyFailed and templateApplied decide sourcePath, which reportImportStatus
 * sends with the import duration. Two loading dialogs are shown and hidden in pairs:
 * importProgressDialog by cancelFadeInAnimation and startFadeOutHide, and sdkConvertDialog by
 * finishFromDialog and cancelFadeOutAnimation.
 */
package com.coloros.videoeditor.editor.guest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.utils.TextUtils;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppPackageName;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.TripartiteJumpUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.StatementActivity;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.convert.Converter;
import com.coloros.videoeditor.editor.convert.TemplateConvert;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.migrate.AppDataMigrateProvider;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTemplateUIController;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.data.RecommendTemplateBean;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.RxDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.story.RecommendManager;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.IdentifyLabelHelper;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;
import com.google.gson.Gson;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.AppStartStatistics;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Editor Activity for Guest
 * <p>
 */
public class GuestEditorActivity extends EditorActivity {
    private static final String TAG = "GuestEditorActivity_TAG";
    private PrivacyPolicyAlert mPrivacyPolicyAlert;
    private String mLabelDetailInfo;
    /**
     * Serialized timeline from the caller's intent. When it is non-null, onCreate sets
     * isFromEditorSdk, and calculateMidPoint converts it through TemplateConvert instead of
     * building a timeline from the picked items.
     */
    private String timelineStr = null;
    /**
     * Used only to print cachedLastModifiedTime in the log at the end of getSongId.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    /**
     * Set by checkStoragePermission and by onPermissionGranted. onPermissionGranted returns at
     * once when it is already true, so its body runs at most once, and not at all if a permission
     * check was started first.
     */
    private boolean permissionRequested;
    /**
     * Set to true by both TemplateConvert callbacks and by a failed recommendation request.
     * observeCrashAbnormal reads it: while false it builds a fallback timeline, and once true it
     * re-applies the converter's timeline.
     */
    private boolean templateApplied = false;
    /**
     * The items delivered by GuestDataSolver.onItemsReady. It is null until that callback runs.
     * The fallback paths in calculateMidPoint and observeCrashAbnormal read this field rather than
     * a parameter.
     */
    private List<PickerUtils.PickerItemInfo> pickerItemInfoList;
    /**
     * Set by initMattingChecker. applyResultListener reads and clears it to choose between the
     * network_fail and network_retry_fail statuses.
     */
    private boolean networkFailed = false;
    /**
     * Set when TemplateConvert reports error code 263. It is consumed and cleared by
     * onApplySucceeded to report import_partly_fail.
     */
    private boolean importPartlyFailed = false;
    /**
     * True when the intent carries is_from_network_retry or when the retry button is pressed. It
     * is cleared by applyResultListener once a status has been chosen from it.
     */
    private boolean networkRetry = false;
    /**
     * Created by each initFadeLayout call and released in onDestroy.
     */
    private GuestDataSolver guestDataSolver;
    /**
     * Makes getSongId call refreshEditor only the first time a converted timeline is applied.
     * Later applications only prepare the engine.
     */
    private boolean firstApply = true;
    private CustomAlertDialog importProgressDialog;
    private CustomAlertDialog sdkConvertDialog;
    private CustomAlertDialog networkRetryDialog;
    private Disposable timeoutDisposable;
    /**
     * Message 0 is posted with a 30-second delay when a conversion starts in calculateMidPoint,
     * and removed when a result is applied or the activity is destroyed. The no-argument Handler
     * binds to the looper of the thread that builds the activity, so observeCrashAbnormal runs on
     * that thread.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only what value 0 is ever sent or removed in this class.
            if (message.what == 0) {
                observeCrashAbnormal();
            }
        }
    };

    /**
     * Holds -1 while no recommendation is pending. requestRecommendTemplates sets it to the first
     * server id, and useTimeline compares it with the applied template and resets it to -1 in AI
     * mode.
     */
    private int recommendTemplateId = -1;
    /**
     * The whole server list of recommended ids. It is handed to the template UI only when the
     * first id is the template that was applied.
     */
    private ArrayList<Integer> recommendTemplateIds = new ArrayList<>();
    /**
     * Sent with every AI import report. It keeps this default unless useTimeline confirms the
     * recommended template was applied, in which case it takes the value of labelSource.
     */
    private String recommendStrategy = "random_recommend";
    /**
     * Set to gallery_label when items already carry labels, and to media_parse after a successful
     * real-time identification. The timeout and error callbacks leave it unchanged.
     */
    private String labelSource;
    private AppStartStatistics appStartStatistics;
    /**
     * Cleared by the first onResume. Until then, statement_message events are ignored.
     */
    private boolean firstResume = true;
    /**
     * One-shot guard for the download-template notification. It is cleared only after that
     * notification has started loading in AI plus SDK mode.
     */
    private boolean downloadTemplateNotify = true;
    /**
     * Holds a start timestamp. reportImportStatus overwrites it with the elapsed milliseconds, so
     * the retry buttons and initFadeLayout set it again before a new import is timed.
     */
    private long importStartTime;
    /**
     * Collects the data-migration subscription from startLoading so onDestroy can dispose of it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Requested item ids as strings, taken either from the clip ids in timelineStr or from the
     * id_list extra. calculateMidPoint compares its size with the number of items actually loaded.
     */
    private ArrayList<String> idList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class flags are assigned before super.onCreate runs further down this method.
        isSeeking = true;
        // Intent extras are read inside the try. If the read throws, timelineStr stays null and
        // networkRetry stays false, and the launch is treated as a non-SDK AI editor launch.
        try {
            timelineStr = getIntent().getStringExtra("third_app_ai_edit_data_timeline");
            Debugger.logDebug(TAG, "onCreate mTimelineStr:" + timelineStr);
            networkRetry = getIntent().getBooleanExtra("is_from_network_retry",
                    false);
        } catch (Exception e) {
            Debugger.logError(TAG, "onCreate, getIntent data error");
        }
        // isFromEditorSdk marks that the caller passed a timeline to convert. Without a timeline
        // the intent is tagged as an AI editor launch.
        if (timelineStr != null) {
            isFromEditorSdk = true;
        } else {
            isFromEditorSdk = false;
            getIntent().putExtra("editor_is_ai_editor", true);
        }
        if (mPrivacyPolicyAlert == null) {
            mPrivacyPolicyAlert = new PrivacyPolicyAlert(this);
        }
        isRestoring = true;
        if (mPrivacyPolicyAlert == null) {
            mPrivacyPolicyAlert = new PrivacyPolicyAlert(this);
        }
        // When the privacy policy is not accepted or a secrecy update is needed, the statement
        // screen is started with code 2 if no other activity is alive, and this activity finishes
        // otherwise. isInitialized records that this happened, and the check below reads it.
        if (!PrivacyPolicyAlert.checkPermitPrivacyPolicy()
                || ServerConfigManager.isNeedUpdateSecrecy()) {
            isInitialized = true;
            if (ActivityLifeCircle.getInstance().getActivityCount() == 0) {
                StatementActivity.start(this, 2);
            } else {
                finish();
            }
        }
        // guestPackageName must be set before onFadeDone and initWorkThread, which both branch on
        // the referrer package.
        guestPackageName = ActivityLifeCircle.getReferrer(this);
        // With isInitialized set, onFadeDone waits for the agree_to_use_app event. Otherwise
        // launch statistics and listeners are set up right away.
        if (isInitialized) {
            LiveDataBus.getInstance().with("agree_to_use_app", String.class)
                    .observe(this, this::onPrivacyAgreed);
        } else {
            onFadeDone();
        }
        super.onCreate(savedInstanceState);
        // Loading starts only when the base privacy check passes. While an export is in progress
        // the editor is refreshed instead of running a new import.
        if (checkPrivacyPolicy()) {
            if (isExporting) {
                refreshEditor();
            } else {
                startLoading(false);
            }
        }
        registerPictorialRepository();
        // A compile result reported over the event bus closes this activity in two cases: when the
        // caller is the camera package, or when the result has a path or a uri. A null result, or
        // one with neither path nor uri, is only logged and the editor stays open.
        LiveDataBus.getInstance().with("third_compile_result", CompileResult.class)
                .observe(this, new Observer<CompileResult>() {
                    @Override
                    public void onChanged(final CompileResult compileResult) {
                        if (compileResult == null) {
                            Debugger.logError(TAG, "third_compile_result, compileResult null");
                            return;
                        }
                        Debugger.logDebug(TAG, "third_compile_result,"
                                + " source:" + compileResult.get("third_call_package_name"));
                        if (AppPackageName.cameraPackageName.equalsIgnoreCase(
                                compileResult.get("third_call_package_name"))) {
                            finish();
                            return;
                        }
                        if (TextUtils.isEmpty(compileResult.get("result_path"))
                                && TextUtils.isEmpty(compileResult.get("result_uri"))) {
                            Debugger.logError(TAG, "third_compile_result, compileResult path error");
                            return;
                        }
                        finish();
                    }
                });

        // Called after guestPackageName has been assigned and after super.onCreate, since it reads
        // that field and the action bar views.
        initWorkThread();

        // The small-version popup is offered here only if storage permission is already held.
        // Otherwise onStoragePermissionResult and onActivityResult offer it once permission is
        // settled.
        if (PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            BaseApplication.showSmallVersionPopup(this);
        }
        // Dismissing that popup is what starts item loading through onNoticeBarDismissed.
        LiveDataBus.getInstance().with("notice_small_version_after_show", String.class)
                .observe(this, this::onNoticeBarDismissed);
    }

    /**
     * The message payload is ignored; the event only triggers the setup that onCreate deferred.
     */
    private void onPrivacyAgreed(String message) {
        onFadeDone();
    }

    /**
     * Shows the import progress dialog and then starts loading the requested items. This is the
     * path taken when seekToFadeEdge returned early because the popup was showing.
     */
    private void onNoticeBarDismissed(final String message) {
        Log.e(TAG, "最小化通知栏消失");
        cancelFadeInAnimation();
        initFadeLayout();
    }

    /**
     * Adjusts the action bar when the editor is opened from the gallery
     */
    public void initWorkThread() {
        // Applies only when the referrer is the gallery package. The local backTextView found by
        // id shadows the field: the calls written with this. style the field, and the single
        // unqualified setBackground call styles the view from R.id.action_bar_back.
        if ("com.coloros.gallery3d".equals(guestPackageName)) {
            actionBarUpIcon.setVisibility(View.GONE);
            adjustLine.setVisibility(View.GONE);
            adjustQualityButton.setVisibility(View.GONE);

            SuitableSizeG2TextView backTextView = (SuitableSizeG2TextView) findViewById(R.id.action_bar_back);
            SuitableSizeG2TextView adjustTextView = (SuitableSizeG2TextView) findViewById(R.id.action_bar_adjust);
            // getDimension returns pixels as a float, and the cast truncates them to whole pixels.
            int minWidth = (int) getResources().getDimension(R.dimen.dp_52);
            int maxLines = (int) getResources().getDimension(R.dimen.dp_86);
            this.backTextView.setMinWidth(minWidth);
            this.backTextView.setMaxLines(maxLines);
            this.backTextView.setLines(1);
            this.backTextView.setBackground(getResources().getDrawable(
                    R.drawable.editor_album_generate_button_background));
            // adjustActionBarLayout is empty in this class. Subclasses can add further layout
            // changes here, between the two background assignments.
            adjustActionBarLayout();

            backTextView.setBackground(getResources().getDrawable(
                    R.drawable.white_actionbar_back));
            this.backTextView.setTextSize((int) getResources().getDimension(R.dimen.dp_14));
            this.backTextView.setTypeface(Typeface.create("sans-serif-medium",
                    Typeface.NORMAL));
            adjustTextView.setTextSize(
                    (int) getResources().getDimension(R.dimen.dp_14));
            adjustTextView.setTypeface(Typeface.create("sans-serif-medium",
                    Typeface.NORMAL));
            // The layout params are read, changed and set back so that the new height takes
            // effect.
            ViewGroup.LayoutParams layoutParams = this.backTextView.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.dp_26);
            this.backTextView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams2 = adjustLayout.getLayoutParams();
            layoutParams2.height = (int) getResources().getDimension(R.dimen.dp_26);
            adjustLayout.setLayoutParams(layoutParams2);
        }
    }

    @Override
    protected void updateTemplateLayout() {
        // In the gallery layout, template mode shows the up icon, divider and quality button again
        // and centres adjustLayout. That means adding CENTER_IN_PARENT, removing ALIGN_PARENT_END
        // and zeroing both margins. Leaving template mode hides those controls as initWorkThread
        // does.
        super.updateTemplateLayout();
        if ("com.coloros.gallery3d".equals(guestPackageName)) {
            if (isTemplateMode) {
                actionBarUpIcon.setVisibility(View.VISIBLE);
                adjustLine.setVisibility(View.VISIBLE);
                adjustQualityButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams para1;
                para1 = (RelativeLayout.LayoutParams) adjustLayout.getLayoutParams();
                para1.addRule(RelativeLayout.CENTER_IN_PARENT);
                para1.removeRule(RelativeLayout.ALIGN_PARENT_END);
                para1.setMarginEnd(0);
                para1.setMarginStart(0);
                adjustLayout.setLayoutParams(para1);
            } else {
                actionBarUpIcon.setVisibility(View.GONE);
                adjustLine.setVisibility(View.GONE);
                adjustQualityButton.setVisibility(View.GONE);
                adjustActionBarLayout();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From here on, statement_message events are handled.
        firstResume = false;
        if (!SystemUtils.isOverseaDefault()) {
            TripartiteJumpUtils.setJumpEnabled(true);
        }
    }

    @Override
    protected void onStoragePermissionResult(boolean isGranted) {
        // On grant, the popup is offered on the UI thread and its result decides whether loading
        // starts now. When the user has chosen not to be asked again, a dialog offers the popup
        // when tapped. Any other denial closes the activity.
        Debugger.logDebug(TAG, "onPermissionResult:" + isGranted);
        if (isGranted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean result = BaseApplication.showSmallVersionPopup(GuestEditorActivity.this);
                    Debugger.logDebug(TAG, "solveIntent = 1, result = " + result);
                    seekToFadeEdge(result);
                }
            });
        } else if (SystemUtils.isPermissionNotRemindAgain(this)) {
            showPermissionDialog(this, (dialog, which) -> {
                BaseApplication.showSmallVersionPopup(GuestEditorActivity.this);
            });
        } else {
            finish();
        }
    }

    @Override
    protected void checkModelVersion() {
        // Only the template preview state has a list to refresh; other states are left as they
        // are.
        EditorBaseState state = editorControlView.getEditorStateManager().getPreviewState();
        if (state instanceof EditorTemplateState) {
            ((EditorTemplateState) state).refreshTemplateList();
        }
    }

    /**
     * Runs when the 30-second conversion timeout fires, or when the SDK loading dialog is
     * cancelled. It restarts downloads, clears the TemplateConvert listener and any pending
     * timeout, and marks the import as import_cancel. If no template result has arrived yet, it
     * applies a fallback timeline from pickerItemInfoList: recommended in AI mode, plain
     * otherwise. If a result has arrived, it re-applies the converter's timeline.
     */
    private void observeCrashAbnormal() {
        DownloadManager.restartAllResources();
        templateConvert.setListener(null);
        timeoutHandler.removeMessages(0);
        sourcePath = "import_cancel";
        if (isAiEditor && !templateApplied) {
            autoApplyTimeline(pickerItemInfoList, true);
            reportImportStatus();
        } else if (!templateApplied) {
            autoApplyTimeline(pickerItemInfoList, false);
            reportImportStatus();
        } else {
            getSongId(converter.getITimeline());
        }
        ScreenUtils.showToast(this, R.string.editor_sdk_apply_tip);
        cancelFadeOutAnimation();
    }

    /**
     * Applies a converted timeline. The timeline is published under data_timeline, the engine is
     * prepared with it, the save helper is reset and the SDK dialog is hidden. The state manager
     * is resumed and then paused, the import is reported and the timeout is removed. Finally the
     * converter's output path, last-modified time and output-time flag are cached for later
     * saving.
     */
    private void getSongId(ITimeline iTimeline) {
        IntentDataHolder.getInstance()
                .putExtra("data_timeline", iTimeline);
        Debugger.logDebug(TAG, "applyConvertResult to restoreByTimeline");
        editorEngine.prepareTimeline(iTimeline, true, false);
        operationSaveHelper.reset();
        cancelFadeOutAnimation();
        if (firstApply) {
            refreshEditor();
            firstApply = false;
        }
        editorControlView.getEditorStateManager().resume();
        editorControlView.getEditorStateManager().pause();
        reportImportStatus();
        timeoutHandler.removeMessages(0);
        cachedPath = converter.getOutputPath();
        cachedLastModifiedTime = converter.getLastModifiedTimeInMillis();
        addOutputTimeInFileName = converter.isAddOutputTimeInOutputFileName();
        Debugger.logDebug(TAG, "applyConvertResult end."
                + " mLastModifiedTimeInMillis:" + cachedLastModifiedTime
                + " date:" + (cachedLastModifiedTime != null ? dateFormat.format(cachedLastModifiedTime) : null)
                + " mAddOutputTimeInOutputFileName:" + addOutputTimeInFileName);
    }

    private void initMattingChecker() {
        // The status is set before the dialog appears, so reporting from the cancel button uses
        // network_fail unless the cancel handler overrides it, which it does.
        networkFailed = true;
        sourcePath = "network_fail";
        // The dialog is created once and reused; each call reassigns its title and buttons before
        // showing it.
        if (networkRetryDialog == null) {
            networkRetryDialog = CustomAlertDialog.createTwoButtonDialog(this);
        }
        networkRetryDialog.setCanceledOnTouchOutside(false);
        networkRetryDialog.setTitle(R.string.retry_network);
        networkRetryDialog.setCanceledOnTouchOutside(false);
        networkRetryDialog.setCancelable(false);
        networkRetryDialog.setPositiveButton(R.string.compile_video_fail_tips_retry_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Debugger.logDebug(TAG, "mNetworkDialog onClick retry btn");
                        // Retrying restarts timing and marks networkRetry. It also drops the
                        // progress listener, resets the converter and clears any recommended
                        // music, so the new attempt starts from empty state. seekToFadeEdge(false)
                        // then reloads the items.
                        importStartTime = System.currentTimeMillis();
                        networkRetry = true;
                        templateConvert.removeProgressListener();
                        converter.resetAll();
                        if (musicRecommendViewModel != null
                                && musicRecommendViewModel.musicLiveData != null) {
                            musicRecommendViewModel.musicLiveData.postValue(null);
                        } else {
                            Debugger.logError(TAG, "mNetworkDialog onClick retry btn."
                                    + " musicRecommendViewModel.musicLiveData == null");
                        }
                        Debugger.logDebug(TAG, "solveIntent = 2");
                        seekToFadeEdge(false);
                    }
                }).setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling keeps the editor open with whatever was already applied, and
                        // reports network_retry_cancel.
                        importStartTime = System.currentTimeMillis();
                        networkRetryDialog.dismiss();
                        sourcePath = "network_retry_cancel";
                        reportImportStatus();
                        ScreenUtils.showToast(GuestEditorActivity.this,
                                R.string.editor_sdk_no_network_not_apply_tip);
                    }
                });
        networkRetryDialog.show();
    }

    /**
     * Decides whether item loading starts now. In SDK mode it always shows the SDK dialog with
     * cancel disabled and loads the items. Otherwise it loads only when result is false, meaning
     * the small-version popup did not take the screen. With result true, nothing happens until the
     * popup is dismissed.
     */
    private void seekToFadeEdge(boolean result) {
        Debugger.logDebug(TAG, "mIsFromEditorSDK = " + isFromEditorSdk);
        if (isFromEditorSdk) {
            finishFromDialog(false);
            initFadeLayout();
        } else if (!result) {
            cancelFadeInAnimation();
            initFadeLayout();
        }
    }

    /**
     * Fills idList and starts GuestDataSolver. In SDK mode the converter is configured with the
     * engine, asset and effect managers, and the clip ids parsed from timelineStr become idList.
     * Otherwise idList comes from the id_list extra. Any exception is swallowed, leaving idList as
     * it was: the empty list from onFadeDone, or null.
     */
    private void initFadeLayout() {
        try {
            if (isFromEditorSdk) {
                importStartTime = System.currentTimeMillis();
                converter.setAiEditor(isAiEditor);
                converter.setContext(getApplicationContext());
                converter.setEditorEngine(editorEngine);
                converter.setAssetManager(EditorEngineGlobalContext.getInstance().getAssetManager(null));
                converter.setEffectManager(EditorEngineGlobalContext.getInstance().getEffectManager());
                List<Integer> clipIds = converter.getClipIdsFromJson(timelineStr);
                idList = new ArrayList<>();
                for (Integer integer : clipIds) {
                    idList.add(String.valueOf(integer));
                }
            } else {
                idList = getIntent()
                        .getStringArrayListExtra("id_list");
            }
            // use_template is only read for the log line below; no branch here depends on it.
            boolean mNeedRecommendTemplate = getIntent().getBooleanExtra(
                    "use_template", true);
            Debugger.logDebug(TAG, "solveIntent idList =  " + idList
                    + ",mNeedRecommendTemplate = " + mNeedRecommendTemplate);
        } catch (Exception e) {
            // ignored.
        }

        guestDataSolver =
                GuestDataSolver.create(idList, new GuestDataSolver.Callback() {
                    @Override
                    public void onLoadStart() {
                        Debugger.logDebug(TAG, "onLoadMediaDataFinished");
                    }

                    @Override
                    public void onConvertEnd() {
                        Debugger.logDebug(TAG, "onConvertFinished");
                    }

                    @Override
                    public void onItemsReady(List<PickerUtils.PickerItemInfo> finalList) {
                        pickerItemInfoList = finalList;
                        if (finalList == null || finalList.isEmpty()) {
                            Debugger.logError(TAG, "solveIntent failed, pickerItemInfoList = "
                                    + finalList);
                            if (isFromEditorSdk) {
                                cancelFadeOutAnimation();
                            } else {
                                startFadeOutHide();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("intent_list_is_empty", true);
                            setResult(1, intent);
                            finish();
                        } else {
                            Debugger.logDebug(TAG, "pickerItemInfoList.size = " + finalList.size());
                            boolean isMovieTemplate = PickerUtils.checkAspectRatio(finalList);
                            boolean cn = SystemUtils.isOverseaUser();
                            Debugger.logDebug(TAG, "solveIntent"
                                    + ", movieTemplate = " + isMovieTemplate
                                    + ", cn = " + cn
                                    + ",mIsFromEditorSDK:" + isFromEditorSdk);
                            // Label-based recommendation runs only when all four hold: the network
                            // is connected, there is no SDK timeline, the aspect-ratio check
                            // fails, and cn, which holds isOverseaUser, is true. Every other case
                            // goes straight to calculateMidPoint.
                            if (NetworkUtils.isConnected(getApplicationContext())
                                    && !isFromEditorSdk
                                    && !isMovieTemplate && cn) {
                                identifyPickerLabels(finalList);
                            } else {
                                calculateMidPoint(finalList);
                            }
                        }
                    }
                });
        // Guards against create returning null, in which case nothing is loaded and the dialogs
        // stay as they are.
        if (guestDataSolver != null) {
            guestDataSolver.startLoading();
        }
    }

    /**
     * Fallback and conversion step shared by every failed recommendation path. On the UI thread it
     * warns when fewer items loaded than were requested. For example, 5 ids with 4 items triggers
     * the toast. The import is reported right after posting, so when called off the UI thread the
     * report can come before the posted work.
     */
    private void calculateMidPoint(final List<PickerUtils.PickerItemInfo> items) {
        Debugger.logDebug(TAG, "getRecommendTemplatesFromLocalCache");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items.size() < idList.size()) {
                    ScreenUtils.showToast(GuestEditorActivity.this,
                            R.string.picker_some_convert_failed);
                }
                // With a serialized timeline, the SDK dialog is shown with cancel enabled and a
                // fresh 30,000 ms timeout is armed. Removing the pending timeout first keeps a
                // single one running. Without a timeline, a plain timeline is built from
                // pickerItemInfoList, with the template recommendation used in AI mode.
                if (timelineStr != null) {
                    finishFromDialog(true);
                    timeoutHandler.removeMessages(0);
                    timeoutHandler.sendEmptyMessageDelayed(0, 30 * 1000);
                    // TemplateConvert and its listener are created once. Later calls reuse the
                    // listener, which captured the items list from the first call.
                    if (templateConvert == null) {
                        templateConvert = new TemplateConvert();
                        templateConvert.setListener(new TemplateConvert.TemplateApplyListener() {
                            @Override
                            public void onReady(int templateId) {
                                // Marking the template as applied makes a later timeout re-apply
                                // the converter result instead of building a fallback.
                                templateApplied = true;
                                Debugger.logDebug(TAG, "success templateId =" + templateId);
                                RecommendManager recommendManager = RecommendManager.getInstance();
                                userSegmentSelector.setPickerItemList(items);
                                ITimeline iTimeline =
                                        recommendManager.recommendTimelineForSelection(
                                                userSegmentSelector, templateId);
                                // With no recommended timeline, the dialogs are dismissed and the
                                // activity finishes.
                                if (iTimeline == null) {
                                    Debugger.logError(TAG, "recommendManager timeline is null");
                                    startFadeInHide();
                                    return;
                                }
                                releaseTemplate(iTimeline);
                            }

                            @Override
                            public void onError(int errorCode) {
                                templateApplied = true;
                                Debugger.logError(TAG, "error errorCode =" + errorCode);
                                // The converter still runs with a null timeline, so
                                // applyResultListener reports the outcome. Code 3 opens the
                                // network retry dialog, and code 263 marks a partial import.
                                releaseTemplate(null);
                                if (errorCode == 3) {
                                    initMattingChecker();
                                    cancelFadeOutAnimation();
                                } else if (errorCode == 263) {
                                    importPartlyFailed = true;
                                }
                            }
                        });
                    }
                    templateConvert.convertTemplate(timelineStr, isAiEditor);
                } else {
                    autoApplyTimeline(pickerItemInfoList, isAiEditor);
                }
            }
        });
        reportImportStatus();
    }

    /**
     * Counts how many items carry each gallery label. For example, label lists [beach, sea],
     * [beach] and null give beach=2, sea=1, and the null entry is skipped. With no labels at all,
     * real-time identification runs instead.
     */
    private void identifyPickerLabels(List<PickerUtils.PickerItemInfo> list) {
        userSegmentSelector.setPickerItemList(list);
        List<PickerUtils.PickerItemInfo> pickerItemInfos =
                userSegmentSelector.getPickerItemList();
        HashMap<String, Integer> initialLabels = new HashMap<>();
        for (PickerUtils.PickerItemInfo info : pickerItemInfos) {
            List<String> label = info.labelNames;
            if (label == null) {
                continue;
            }
            for (String s : label) {
                if (initialLabels.get(s) != null) {
                    initialLabels.put(s, initialLabels.get(s) + 1);
                } else {
                    initialLabels.put(s, 1);
                }
            }
        }
        if (initialLabels.isEmpty()) {
            identifyLabelsRealTime(userSegmentSelector, pickerItemInfos);
        } else {
            labelSource = "gallery_label";
            requestRecommendTemplates(initialLabels, userSegmentSelector);
        }
    }

    private void identifyLabelsRealTime(final UserSegmentSelector selector,
            List<PickerUtils.PickerItemInfo> picketItemList) {
        // Start time for the parse_duration statistic, which is recorded only on success.
        long startTime = System.currentTimeMillis();
        IdentifyLabelHelper.createInstance().identifyLabels(picketItemList,
                new IdentifyLabelHelper.OnIdentifyListener() {
                    @Override
                    public void onIdentifySuccess(HashMap<String, Integer> labelMap,
                            String digest) {
                        Debugger.logDebug(TAG, "realTimeIdentifyLabel onIdentifySuccess,labelMap ="
                                + labelMap);
                        // Every identification outcome ends in requestRecommendTemplates. A
                        // timeout passes the partial map, and an error passes an empty map.
                        labelSource = "media_parse";
                        long parseDuration = System.currentTimeMillis() - startTime;
                        StatisticDataHelper.getInstance().put("parse_duration", parseDuration);
                        StatisticDataHelper.getInstance().put("parse_info",
                                new Gson().toJson(labelMap));
                        StatisticDataHelper.getInstance()
                                .put("parse_result", "identify_sucess");
                        requestRecommendTemplates(labelMap, selector);
                    }

                    @Override
                    public void onIdentifyTimeout(HashMap<String, Integer> labelMap,
                            String digest) {
                        Debugger.logDebug(TAG, "realTimeIdentifyLabel onTimeout,labelMap ="
                                + labelMap);
                        StatisticDataHelper.getInstance()
                                .put("parse_result", "identify_timeout");
                        requestRecommendTemplates(labelMap, selector);
                    }

                    @Override
                    public void onIdentifyError(String errMsg) {
                        Debugger.logError(TAG, "realTimeIdentifyLabel onError:" + errMsg);
                        StatisticDataHelper.getInstance()
                                .put("parse_result", "identify_fail");
                        requestRecommendTemplates(new HashMap<String, Integer>(), selector);
                    }
                });
    }

    private void requestRecommendTemplates(HashMap<String, Integer> labelMap,
            UserSegmentSelector selector) {
        // Disposes of timeoutDisposable, if it is set and live, before the request is made.
        disposeTimeout();
        TemplateManager.getInstance().requestRecommendTemplateList(labelMap,
                null).subscribe(new Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        onSuccess((RecommendTemplateBean) result);
                    }

                    // When the server returns no ids, the fallback is used. Otherwise the first id
                    // is the one applied. For example, [12, 7, 30] applies 12 and keeps all three
                    // for the template UI. Experiment id and params are stored for the base class.
                    public void onSuccess(RecommendTemplateBean response) throws Exception  {
                        Debugger.logDebug(TAG, "identifyLabelSuccess, getVideoTemplate onSuccess ");
                        ArrayList<Integer> templateIdList = response.getTemplateIdList();
                        if (templateIdList == null || templateIdList.size() == 0) {
                            calculateMidPoint(selector.getPickerItemList());
                        } else {
                            int templateId = templateIdList.get(0);
                            recommendTemplateIds = templateIdList;
                            recommendTemplateId = templateId;
                            expId = response.getExpItemId();
                            expParam = response.getExpParam();
                            // True when the template is not yet known locally. In that case the
                            // template list must be fetched before the template can be downloaded.
                            boolean needRequest = updateResolutionAsync(templateId);
                            Debugger.logDebug(TAG, "identifyLabelSuccess getVideoTemplate onSuccess"
                                    + ", needRequestTemplateList = " + needRequest);
                            if (needRequest) {
                                requestTemplateList(templateId, selector);
                            } else {
                                downloadTemplate(selector, templateId);
                            }
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object error) throws Exception {
                        onError((Throwable) error);
                    }

                    public void onError(Throwable throwable) throws Exception {
                        Debugger.logDebug(TAG, "identifyLabelSuccess error:" + throwable.getMessage());
                        // Marking the template as applied here means a later timeout re-applies
                        // the converter's timeline rather than a fallback.
                        templateApplied = true;
                        calculateMidPoint(selector.getPickerItemList());
                    }
                });
    }

    /**
     * Fetches template entities and searches them in order for templateId. A missing id, an empty
     * list or a load error falls back to calculateMidPoint; a match continues with the icon
     * download.
     */
    private void requestTemplateList(final int templateId, UserSegmentSelector selector) {
        TemplateManager.getInstance().requestTemplates(true, false, new OnLoadingListener<TemplateEntity>() {
            @Override
            public void onLoadingFinish(int state, List<TemplateEntity> list) {
                TemplateEntity templateEntity = null;
                if (list != null && !list.isEmpty()) {
                    for (TemplateEntity entity : list) {
                        if (entity.getTemplateId() == templateId) {
                            templateEntity = entity;
                            break;
                        }
                    }
                }
                Debugger.logDebug(TAG, "requestTemplateList onLoadingFinish\uff0c"
                        + " templateEntity = null? " + (templateEntity == null));
                if (templateEntity == null) {
                    calculateMidPoint(selector.getPickerItemList());
                } else {
                    downloadTemplateIcon(templateEntity, selector, templateId);
                }
            }

            @Override
            public void onLoadingError(int result) {
                Debugger.logError(TAG, "requestTemplateList onLoadingError");
                calculateMidPoint(selector.getPickerItemList());
            }

            @Override
            public void onItemUpdated(int position, TemplateEntity templateEntity) {

            }

            @Override
            public void onItemLoaded(TemplateEntity templateEntity) {

            }
        });
    }

    private void downloadTemplateIcon(TemplateEntity templateEntity,
            UserSegmentSelector selector, final int templateId) {
        // Once the file download with type 1 completes, the template itself is downloaded. Failure
        // falls back, and progress and error messages are ignored.
        TemplateManager.getInstance().downloadFile(templateEntity, 1, new FileDownloadListener() {
            @Override
            public void onComplete(String path) {
                Debugger.logDebug(TAG, "downloadIcon onFinish");
                downloadTemplate(selector, templateId);
            }

            @Override
            public void onErrorMessage(String msg) {

            }

            @Override
            public void onFailed(int state) {
                Debugger.logError(TAG, "downloadIcon onError");
                calculateMidPoint(selector.getPickerItemList());
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Returns true when TemplateManager has no Template for the id, which tells the caller to
     * request the template list first.
     */
    private boolean updateResolutionAsync(int templateId) {
        Template template = TemplateManager.getInstance().getTemplate(templateId);
        return template == null;
    }

    /**
     * Applies the recommended template to the selector's items. An unknown template falls back. A
     * template that still needs resources is downloaded first. A ready template is applied at
     * once, and the timeline is handed to useTimeline on the UI thread.
     */
    private void downloadTemplate(final UserSegmentSelector selector, final int templateId) {
        Template cameraTemplate =
                TemplateManager.getInstance().getTemplate(templateId);
        Debugger.logDebug(TAG,
                "downloadTemplate, getRecommendTemplatesFromRealTimeIdentify is null = "
                + (cameraTemplate == null));
        if (cameraTemplate != null) {
            boolean isNeedDownload =
                    TemplateManager.getInstance().isNeedDownload(cameraTemplate.getEntity());
            Debugger.logDebug(TAG, "downloadTemplate, isNeedDownloadMusicOrZip = "
                    + isNeedDownload);
            if (isNeedDownload) {
                TemplateManager.getInstance().downloadTemplateById(templateId,
                        new RxDownloadListener() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onErrorMessage(String path) {
                                final Template template =
                                        TemplateManager.getInstance().getTemplate(templateId);
                                Debugger.logDebug(TAG, "downloadTemplate, download onFinish"
                                        + ", template is null = " + (template == null));
                                if (template != null) {
                                    // The template is applied to a first-size timeline built from
                                    // the selector's items. The result is published under
                                    // data_timeline, the same key getSongId uses.
                                    final ITimeline timeline = template.applyToTimeline(
                                            PickerUtils.buildTimelineFirstSize(
                                                    selector.getPickerItemList(), true), selector);
                                    IntentDataHolder.getInstance()
                                            .putExtra("data_timeline", timeline);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            useTimeline(timeline, selector.getPickerItemList());
                                        }
                                    });
                                } else {
                                    calculateMidPoint(selector.getPickerItemList());
                                }
                            }

                            @Override
                            public void onFailed(int errorMsg) {
                                Debugger.logDebug(TAG, "downloadTemplate,download onError");
                                calculateMidPoint(selector.getPickerItemList());
                            }
                        });
            } else {
                final ITimeline timeline = cameraTemplate.applyToTimeline(
                        PickerUtils.buildTimelineFirstSize(selector.getPickerItemList(), true),
                        selector);
                // The timeline is published before the null check, so a null result is also stored
                // before the fallback runs.
                IntentDataHolder.getInstance()
                        .putExtra("data_timeline", timeline);
                if (timeline == null) {
                    calculateMidPoint(selector.getPickerItemList());
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        useTimeline(timeline, selector.getPickerItemList());
                    }
                });
            }
        } else {
            calculateMidPoint(selector.getPickerItemList());
        }
    }

    private void useTimeline(ITimeline iTimeline, ArrayList<PickerUtils.PickerItemInfo> list) {
        // Builds the label summary for statistics, joining one entry per item with two pipe
        // characters. For example, two items give
        // "video*3000*gallery_label*beach@sea||image*0*null*null".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            PickerUtils.PickerItemInfo info = list.get(i);
            appendPickerItemInfo(info, stringBuffer);
            if (i < (list.size() - 1)) {
                stringBuffer.append("||");
            }
        }
        mLabelDetailInfo = stringBuffer.toString();
        Debugger.logDebug(TAG, "useTimeline mLabelDetailInfo=" + mLabelDetailInfo);
        setToolbarVisible(true);
        // The engine's own timeline is read back after setting, and everything after this uses
        // that copy.
        editorEngine.setTimeline(iTimeline);
        ITimeline newIITimeline = editorEngine.getTimeline();
        Debugger.logDebug(TAG, "useTimeline");
        // The recommended list is sent to the template UI only when the applied template id equals
        // the requested one; on a mismatch it is only logged. In AI mode the pending id is cleared
        // either way.
        if (isAiEditor) {
            if (recommendTemplateId != -1 && newIITimeline != null) {
                int resultId = newIITimeline.getTemplateId();
                if (recommendTemplateId == resultId) {
                    indexList = recommendTemplateIds;
                    recommendStrategy = labelSource;
                    StatisticDataHelper.getInstance().put("recommend_strategy",
                            recommendStrategy);
                    updateTemplateList(indexList);
                } else {
                    Debugger.logWarn(TAG, "useTimeline recommendTemplate not apply,"
                            + "recommendTemplate resource may download failed");
                }
            }
            recommendTemplateId = -1;
        }
        // A null engine timeline hides the dialogs and finishes the activity.
        if (newIITimeline == null) {
            startFadeInHide();
            return;
        }
        Optional.ofNullable(editorEngine.getTimeline())
                .ifPresent(timeline -> updateEffectTimes(timeline));
        operationSaveHelper.reset();
        // The source path of each clip on each non-null track is added to selectedPaths, if that
        // list exists.
        if (newIITimeline.getVideoTrackList() != null) {
            for (IVideoTrack iVideoTrack : newIITimeline.getVideoTrackList()) {
                if (iVideoTrack == null) {
                    continue;
                }
                for (IVideoClip iVideoClip : iVideoTrack.getClipList()) {
                    if (selectedPaths != null) {
                        selectedPaths.add(iVideoClip.getSrcFilePath());
                    }
                }
            }
        }
        startFadeOutHide();
        refreshEditor();
        reportImportStatus();
    }

    /**
     * Marks the timeline for AI caption recognition, the same flag initCaptionFonts sets.
     */
    private static void updateEffectTimes(ITimeline timeline) {
        timeline.setNeedRecognizeAiCaption(true);
    }

    private void updateTemplateList(ArrayList<Integer> idList) {
        // The recommended ids reach the UI only when the preview state is the template state. The
        // controller cast relies on that state's UI controller being an
        // EditorTemplateUIController.
        EditorStateManager stateManager = editorControlView.getEditorStateManager();
        if (stateManager != null) {
            EditorBaseState state = stateManager.getPreviewState();
            if (state instanceof EditorTemplateState) {
                ((EditorTemplateUIController) ((EditorTemplateState) state).getUiController())
                        .updateRecommendTemplates(idList);
            }
        }
    }

    /**
     * Builds a timeline straight from the items without a server request. With
     * isRecommendTemplate, RecommendManager picks the template, where -1 means no fixed id.
     * Otherwise a plain first-size timeline is built. Unlike useTimeline it refreshes the template
     * state and does not report; the callers report instead.
     */
    private void autoApplyTimeline(List<PickerUtils.PickerItemInfo> list,
            boolean isRecommendTemplate) {
        RecommendManager recommendManager = RecommendManager.getInstance();
        userSegmentSelector.setPickerItemList(list);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            PickerUtils.PickerItemInfo info = list.get(i);
            appendPickerItemInfo(info, stringBuffer);
            if (i < (list.size() - 1)) {
                stringBuffer.append("||");
            }
        }
        mLabelDetailInfo = stringBuffer.toString();
        Debugger.logDebug(TAG, "autoApplyTimeline, mLabelDetailInfo =" + mLabelDetailInfo);
        ITimeline timeline;
        if (isRecommendTemplate) {
            timeline = recommendManager.recommendTimelineForSelection(userSegmentSelector, -1);
        } else {
            timeline = PickerUtils.buildTimelineFirstSize(userSegmentSelector.getPickerItemList(),
                    false);
        }
        // Both a failed build and a null engine timeline end the activity through startFadeInHide.
        if (timeline == null) {
            Debugger.logError(TAG, "recommendManager timeline is null");
            startFadeInHide();
            return;
        }
        setToolbarVisible(true);
        editorEngine.setTimeline(timeline);
        ITimeline timelineResult = editorEngine.getTimeline();
        if (timelineResult == null) {
            Debugger.logError(TAG, "onAllFinished,timeline is null" + (timelineResult == null));
            startFadeInHide();
            return;
        }
        Optional.ofNullable(editorEngine.getTimeline())
                .ifPresent(resultTimeline -> initCaptionFonts(resultTimeline));
        operationSaveHelper.reset();
        if (timelineResult.getVideoTrackList() != null) {
            for (IVideoTrack iVideoTrack : timelineResult.getVideoTrackList()) {
                if (iVideoTrack == null) {
                    continue;
                }
                for (IVideoClip iVideoClip : iVideoTrack.getClipList()) {
                    if (selectedPaths != null) {
                        selectedPaths.add(iVideoClip.getSrcFilePath());
                    }
                }
            }
        }
        startFadeOutHide();
        refreshEditor();
        refreshTemplateState();
    }

    private static void initCaptionFonts(ITimeline timeline) {
        Debugger.logDebug(TAG, "onAllFinished: set need recognize ai caption in GuestEditorActivity");
        timeline.setNeedRecognizeAiCaption(true);
    }

    /**
     * Appends mediaType*duration*source*labels for one item. Gallery labels take precedence over
     * classifier label keys, and labels are joined with @. With neither, null*null is written. The
     * return value is the whole buffer so far, and both callers ignore it.
     */
    private String appendPickerItemInfo(PickerUtils.PickerItemInfo pickerItemInfo,
            StringBuffer stringBuffer) {
        String mediaType = "video";
        if (pickerItemInfo.isPicture()) {
            mediaType = "image";
        }
        stringBuffer.append(mediaType);
        stringBuffer.append("*");
        stringBuffer.append(pickerItemInfo.duration);
        stringBuffer.append("*");
        Iterator<String> itLabel = null;
        if (pickerItemInfo.labelNames != null && !pickerItemInfo.labelNames.isEmpty()) {
            itLabel = pickerItemInfo.labelNames.iterator();
            stringBuffer.append("gallery_label");
            stringBuffer.append("*");
        } else if (pickerItemInfo.classifierLabel != null
                && !pickerItemInfo.classifierLabel.isEmpty()) {
            itLabel = pickerItemInfo.classifierLabel.keySet().iterator();
            stringBuffer.append("real_time");
            stringBuffer.append("*");
        }
        if (itLabel != null) {
            while (itLabel.hasNext()) {
                String label = itLabel.next();
                stringBuffer.append(label);
                if (itLabel.hasNext()) {
                    stringBuffer.append("@");
                }
            }
        } else {
            stringBuffer.append("null");
            stringBuffer.append("*");
            stringBuffer.append("null");
        }
        return stringBuffer.toString();
    }

    private void releaseTemplate(final ITimeline iTimeline) {
        // The timeline may be null, as on the TemplateConvert error path. The converter reports
        // back through applyResultListener.
        converter.convert(iTimeline, applyResultListener);
    }

    /**
     * Ends a failed import: the SDK dialog is dismissed in SDK mode, the import dialog is
     * dismissed, and the activity finishes.
     */
    private void startFadeInHide() {
        if (isFromEditorSdk) {
            cancelFadeOutAnimation();
        }
        startFadeOutHide();
        finish();
    }

    private Converter.OnApplyAllResourceFinish applyResultListener =
            new Converter.OnApplyAllResourceFinish() {
                // Chooses the status in this order. A network failure reports network_retry_fail
                // or network_fail, depending on retry. Otherwise a retry reports
                // network_retry_success, a partial import reports import_partly_fail, and anything
                // else reports import_success. Each flag used is cleared, so a later import starts
                // clean. For example, networkRetry true with networkFailed false gives
                // network_retry_success.
                @Override
                public void onApplySucceeded(ITimeline iTimeline) {
                    Debugger.logDebug(TAG, "onApplyComplete iTimeline:"
                            + JsonUtil.toJson(iTimeline));
                    if (networkFailed) {
                        networkFailed = false;
                        if (networkRetry) {
                            networkRetry = false;
                            sourcePath = "network_retry_fail";
                        } else {
                            sourcePath = "network_fail";
                        }
                    } else if (networkRetry) {
                        networkRetry = false;
                        sourcePath = "network_retry_success";
                    } else if (importPartlyFailed) {
                        importPartlyFailed = false;
                        sourcePath = "import_partly_fail";
                    } else {
                        sourcePath = "import_success";
                    }
                    getSongId(iTimeline);
                    startFadeOutHide();
                }

                @Override
                public void onApplyFailed(ITimeline iTimeline, int errorCode) {
                    Debugger.logError(TAG, "onApplyFailed");
                    if (networkFailed) {
                        networkFailed = false;
                        if (networkRetry) {
                            networkRetry = false;
                            sourcePath = "network_retry_fail";
                        } else {
                            sourcePath = "network_fail";
                        }
                    } else {
                        sourcePath = "import_partly_fail";
                    }
                    getSongId(iTimeline);
                    if (errorCode == 3) {
                        initMattingChecker();
                    } else {
                        ScreenUtils.showToast(GuestEditorActivity.this, R.string.editor_sdk_apply_tip);
                    }
                    startFadeOutHide();
                }
            };

    @Override
    protected void onCompileResult(int resultCode, Intent data) {
        // Only RESULT_OK is forwarded, and null data is ignored. The empty-string concatenation
        // turns an absent extra into the text null, so both result extras are always present.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Debugger.logError(TAG, "onCompileResult,data is null");
                return;
            }
            try {
                Intent resultIntent = new Intent();
                String path = data.getStringExtra("output_path");
                String uri = data.getStringExtra("output_uri");
                Debugger.logDebug(TAG, "onCompileResult, outPath = " + path + " outUri:" + uri);
                resultIntent.putExtra("result_path", "" + path);
                resultIntent.putExtra("result_uri", "" + uri);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                Debugger.logError(TAG, "onCompileResult,intent data error");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing every handler message stops a queued timeout from running observeCrashAbnormal
        // after destruction.
        super.onDestroy();
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (guestDataSolver != null) {
            guestDataSolver.release();
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        disposeTimeout();
    }

    private void cancelFadeInAnimation() {
        // Created lazily with no cancel listener, and shown only when not already visible, so
        // repeated calls show one dialog.
        if (importProgressDialog == null) {
            importProgressDialog = CustomDialogHelper.createLoadingDialog(this,
                    getResources().getString(R.string.picker_selected_template_by_soloop_new),
                    null);
        }
        if (!importProgressDialog.isShowing()) {
            importProgressDialog.show();
        }
    }

    private void startFadeOutHide() {
        // The dialog is dismissed only while showing and while the activity is alive. The
        // reference is always dropped, so the next show builds a new dialog.
        if (importProgressDialog != null) {
            if (importProgressDialog.isShowing()
                    && !isFinishing() && !isDestroyed()) {
                importProgressDialog.dismiss();
            }
            importProgressDialog = null;
        }
    }

    private void startLoading(final boolean cancelLoadEnabled) {
        // Runs the data migration dialog first. Success and error both continue, so a failed
        // migration does not block the import, and isSuccess is only logged.
        AppDataMigrateProvider.migrateWithDialog(this, getMigrateState()).subscribe(new SingleObserver() {
            @Override
            public void onSuccess(Object result) {
                onLoadingSuccess((Boolean) result);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            public void onLoadingSuccess(Boolean isSuccess) {
                Debugger.logDebug(TAG, "startLoading  onSuccess isSuccess:" + isSuccess);
                // In AI plus SDK mode only the SDK dialog appears here. Item loading waits for the
                // notify_editor_sdk_download_template event handled in initListener.
                if (isAiEditor && isFromEditorSdk) {
                    finishFromDialog(cancelLoadEnabled);
                } else {
                    // Otherwise, 100 ms later the popup check decides whether seekToFadeEdge loads
                    // now or waits for the popup to be dismissed.
                    MainSwitchHandler.getInstance().postDelayed(() -> solveIntentDelayed(), 100L);
                }
            }

            private void solveIntentDelayed() {
                boolean result = getPreviewState();
                Debugger.logDebug(TAG, "solveIntent = 3, result = " + result);
                seekToFadeEdge(result);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logDebug(TAG, "startLoading  onError:" + e.getMessage());
                if (isAiEditor && isFromEditorSdk) {
                    finishFromDialog(cancelLoadEnabled);
                } else {
                    boolean result = getPreviewState();
                    Debugger.logDebug(TAG, "solveIntent = 4, result = " + result);
                    seekToFadeEdge(result);
                }
            }
        });
    }

    /**
     * Shows the SDK conversion dialog, creating it once with a cancel listener that runs
     * observeCrashAbnormal. Back press and outside touches are disabled. isLoadSuccess goes to
     * setCancelLoadEnabled: calculateMidPoint passes true, while seekToFadeEdge passes false.
     */
    private void finishFromDialog(boolean isLoadSuccess) {
        if (sdkConvertDialog == null) {
            sdkConvertDialog = CustomDialogHelper.createLoadingDialog(this,
                    getResources().getString(R.string.picker_loading),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            observeCrashAbnormal();
                        }
                    });
            Debugger.logDebug(TAG, "showSDKConvertLoading created mSDKConvertDialog instance");
        }
        if (!sdkConvertDialog.isShowing()) {
            sdkConvertDialog.show();
        }
        sdkConvertDialog.setCanceledOnTouchOutside(false);
        sdkConvertDialog.setCancelable(false);
        sdkConvertDialog.setCancelLoadEnabled(isLoadSuccess);
    }

    private void cancelFadeOutAnimation() {
        // Mirrors startFadeOutHide for the SDK dialog: it is dismissed only while showing and the
        // activity is alive, then released.
        if (sdkConvertDialog != null) {
            if (sdkConvertDialog.isShowing()
                    && !isFinishing() && !isDestroyed()) {
                sdkConvertDialog.dismiss();
            }
            sdkConvertDialog = null;
            Debugger.logDebug(TAG, "hideSDKConvertLoading released mSDKConvertDialog instance");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is handled here. Without storage permission a dialog offers the popup;
        // with it, the popup result decides whether loading starts now.
        if (requestCode == 2) {
            if (!Utils.checkStoragePermission(this)) {
                showPermissionDialog(this, (dialog, which) -> {
                    BaseApplication.showSmallVersionPopup(GuestEditorActivity.this);
                });
            } else {
                boolean result = BaseApplication.showSmallVersionPopup(this);
                Debugger.logDebug(TAG, "solveIntent = 5,result= " + result);
                seekToFadeEdge(result);
            }
        }
    }

    @Override
    public void setPageId(String pageId) {
        // The pageId argument is unused. The enter event is reported only when isInitialized is
        // false.
        isPaused = true;
        if (!isInitialized) {
            reportEnterEvent();
        }
    }

    private void initListener() {
        // A draft-limit intent can close the activity before anything else, except in the oversea
        // default build.
        if (!SystemUtils.isOverseaDefault()) {
            Debugger.logDebug(TAG, "initListener");
            isFromDraft(getIntent());
        }
        LiveDataBus.getInstance().with("statement_message", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(final String message) {
                        // Events before the first onResume are ignored. exit_app closes the
                        // activity. request_permissions starts a permission check and records
                        // start-duration code 4.
                        if (firstResume) {
                            return;
                        }
                        if ("exit_app".equals(message)) {
                            finish();
                        } else if ("request_permissions".equals(message)) {
                            checkStoragePermission();
                            appStartStatistics.reportStartDuration(
                                    formatTime(String.valueOf(System.currentTimeMillis())),
                                    "4");
                        }
                    }
                });
        LiveDataBus.getInstance().with("notify_editor_sdk_download_template", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(final String s) {
                        // The one-shot flag is cleared only when the AI plus SDK branch runs.
                        // Events outside that mode are ignored and do not use up the notification.
                        if (!downloadTemplateNotify) {
                            return;
                        }
                        Debugger.logError(TAG, "NOTIFY_EDITOR_SDK_DOWNLOAD_TEMPLATE");
                        if (isAiEditor && isFromEditorSdk) {
                            Debugger.logDebug(TAG, "solveIntent = 6");
                            seekToFadeEdge(false);
                            downloadTemplateNotify = false;
                        }
                    }
                });
    }

    @Override
    public void checkStoragePermission() {
        super.checkStoragePermission();
        // Set after the base check starts, so a later onPermissionGranted does nothing.
        permissionRequested = true;
    }

    @Override
    protected void onPermissionGranted() {
        Debugger.logDebug(TAG, "onReRequestPermissions:" + permissionRequested);
        // Runs its body once. It refreshes the template list if the template state is showing,
        // then loads items.
        if (permissionRequested) {
            return;
        }
        permissionRequested = true;
        super.onPermissionGranted();
        EditorBaseState state =
                editorControlView.getEditorStateManager().getPreviewState();
        if (state instanceof EditorTemplateState) {
            ((EditorTemplateState) state).refreshTemplateList();
        }
        Debugger.logDebug(TAG, "solveIntent = 7");
        seekToFadeEdge(false);
    }

    /**
     * Runs once privacy is settled. It starts the launch statistics, resets idList to an empty
     * list, tags the package and position by referrer, and registers the event listeners through
     * initListener. Start-duration codes are 10 for a gallery AI SDK launch, 11 for a gallery SDK
     * launch, 1 for other gallery launches, 8 for the community referrer, and 9 for any other
     * referrer.
     */
    private void onFadeDone() {
        appStartStatistics = new AppStartStatistics();
        appStartStatistics.initWithStartTime(this,
                AppLaunchStatistics.getInstance().getStartTimestamp());
        appStartStatistics.setPrePageId(this.getClass().getSimpleName());
        idList = new ArrayList<>();
        AppLaunchStatistics.getInstance().setPackageName(guestPackageName);
        if ("com.coloros.gallery3d".equals(guestPackageName)) {
            AppLaunchStatistics.getInstance().setExtPosition("1");
            AppLaunchStatistics.getInstance().setDefaultUrl("");
        } else if ("com.heytap.pictorial".equals(guestPackageName)) {
            AppLaunchStatistics.getInstance().setExtPosition("7");
        } else {
            AppLaunchStatistics.getInstance().setDefaultUrl("");
            AppLaunchStatistics.getInstance().setExtPosition("");
        }
        if ("com.coloros.gallery3d".equals(guestPackageName)) {
            if (isFromEditorSdk && isAiEditor) {
                appStartStatistics.reportStartDuration(
                        formatTime(String.valueOf(System.currentTimeMillis())),
                        "10");
            } else if (isFromEditorSdk) {
                appStartStatistics.reportStartDuration(
                        formatTime(String.valueOf(System.currentTimeMillis())),
                        "11");
            } else {
                appStartStatistics.reportStartDuration(
                        formatTime(String.valueOf(System.currentTimeMillis())),
                        "1");
            }
        } else if ("com.oppo.community".equals(guestPackageName)) {
            appStartStatistics.reportStartDuration(
                    formatTime(String.valueOf(System.currentTimeMillis())),
                    "8");
        } else {
            appStartStatistics.reportStartDuration(
                    formatTime(String.valueOf(System.currentTimeMillis())),
                    "9");
        }
        AppLaunchStatistics.getInstance().setPackageName(guestPackageName);
        initListener();
    }

    private String formatTime(String timeStamp) {
        // Parses the millisecond string back to a long and formats it in the default time zone. A
        // non-numeric string would throw NumberFormatException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStampLong = Long.parseLong(timeStamp);
        return sdf.format(new Date(timeStampLong));
    }

    /**
     * Reports the gallery import status and duration
     */
    public void reportImportStatus() {
        // Reports elapsed time since importStartTime; for example, a start of 1,000 and now of
        // 4,500 reports 3,500. The field then holds that duration until a path resets it. Nothing
        // is sent unless both statistics objects exist. AI reports also carry recommend_strategy.
        long importEndTime = System.currentTimeMillis();
        importStartTime = importEndTime - importStartTime;
        if (aiEditorStatistics != null && editorStatistics != null) {
            aiEditorStatistics.setPrePageId(guestPackageName);
            editorStatistics.setPrePageId(guestPackageName);
            if (isAiEditor) {
                StatisticsEvent statisticsEvent =
                        aiEditorStatistics.createEvent("gallery_import");
                statisticsEvent.putParam("import_status", sourcePath);
                statisticsEvent.putParam("import_duration",
                        String.valueOf(importStartTime));
                if (!TextUtils.isEmpty(recommendStrategy)) {
                    statisticsEvent.putParam("recommend_strategy", recommendStrategy);
                }
                aiEditorStatistics.dispatchReport(
                        new BaseStatistic.EventReport(statisticsEvent, true));
            } else {
                StatisticsEvent statisticsEvent =
                        editorStatistics.createEvent("gallery_import");
                statisticsEvent.putParam("import_status", sourcePath);
                statisticsEvent.putParam("import_duration",
                        String.valueOf(importStartTime));
                editorStatistics.dispatchReport(
                        new BaseStatistic.EventReport(statisticsEvent, true));
            }
            Debugger.logDebug(TAG, "galleryImportStatistics"
                    + " mSDKImportStatus =" + sourcePath
                    + ", String.valueOf(mSDKImportDuration) =" + importStartTime);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity checks the new intent for the draft-limit extras, except in the
        // oversea default build.
        if (!SystemUtils.isOverseaDefault()) {
            Debugger.logDebug(TAG, "onNewIntent");
            isFromDraft(intent);
        }
    }

    private void isFromDraft(Intent intent) {
        // Acts only when guest_editor_msg_litmit_task is present. is_gomain opens the main screen;
        // otherwise output_path is returned as result_path with RESULT_OK. Either way the activity
        // finishes, and a malformed intent is only logged.
        try {
            if (intent != null
                    && intent.getStringExtra("guest_editor_msg_litmit_task") != null) {
                if (intent.getBooleanExtra("guest_editor_msg_is_gomain", false)) {
                    startActivity(new Intent(this, OverSeaMainActivity.class));
                } else {
                    Intent intent2 = new Intent();
                    String path = intent.getStringExtra("output_path");
                    Debugger.logDebug(TAG, "onNewIntent, outPath = " + path);
                    intent2.putExtra("result_path", path);
                    setResult(Activity.RESULT_OK, intent2);
                }
                Debugger.logDebug(TAG, "onNewIntent,finish");
                finish();
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "onNewIntent,intent data error");
        }
    }

    private void disposeTimeout() {
        // Safe to call repeatedly, because an already disposed or unset disposable is skipped.
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
    }

    /**
     * True when the popup preference is on, which it is by default, and either the offline period
     * applies or a full cycle has passed, and smallVersionState is not -1. The cycle is stored in
     * days; for example, 3 days is 259,200,000 ms. Math.abs also counts a clock moved backwards by
     * a full cycle. A true result makes seekToFadeEdge wait for the popup.
     */
    private boolean getPreviewState() {
        boolean isDeathEnd = TimeUtil.isOfflinePeriod();
        SharedPreferences sp = BaseApplication.getInstance()
                .getApplicationContext().getSharedPreferences(
                        "privacy_policy_small", Context.MODE_PRIVATE);
        boolean isPopup = sp.getBoolean("shared_preferences_key_small_popup", true);
        long lastshowTime = sp.getLong("shared_preferences_key_small_show_time", 0);
        long showTimeCylce = sp.getInt("shared_preferences_key_small_cycle", 1)
                * 24L * 60L * 60L * 1000L;
        long nowTime = System.currentTimeMillis();
        Debugger.logError(TAG, "isNeedShowLoading"
                + ", isPopup: " + isPopup
                + ",isDeathEnd: " + isDeathEnd
                + ", Math.abs(nowTime - lastShowTime) >= cyclePopupTime:"
                + (Math.abs(nowTime - lastshowTime) >= showTimeCylce)
                + "nowTime：" + nowTime
                + ",lastShowTime:" + lastshowTime
                + ",cyclePopupTime:" + showTimeCylce
                + ", BaseApplication.smallDialogState: "
                + BaseApplication.smallVersionState);
        return isPopup && (isDeathEnd
                || Math.abs(nowTime - lastshowTime) >= showTimeCylce)
                && BaseApplication.smallVersionState != -1;
    }

    /**
     * Hook for further action bar adjustments in gallery mode; does nothing here
     */
    public void adjustActionBarLayout() {}
}
