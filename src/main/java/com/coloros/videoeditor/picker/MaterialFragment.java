/*
 * Runs a media picker that also fetches the material it was opened for (effect, caption style,
 * sticker, template music or AI template), shows that progress in a loading dialog, then hands the
 * picked items on. Intent extras read in readIntentExtras set the mode flags that later steps
 * branch on, and onViewCreated or onDoGoEditor start the matching download. On confirm,
 * onDoGoEditor either returns the selection to the caller, optionally after a cloud effect, or
 * builds a timeline, possibly from a server-recommended template, and starts the editor. Async
 * results arrive through static listeners holding weak references, and the editor launch waits for
 * a pending A/B-test request.
 */
package com.coloros.videoeditor.picker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.networklib.base.task.NetTaskManager;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.oversea.main.pojo.SpecialEffectVO;
import com.coloros.oversea.main.pojo.SubtitleVO;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.editor.data.music.TemplateMusicVO;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.MediaLableManage;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.receiver.VoiceBroadcastReceiver;
import com.coloros.videoeditor.resource.data.RecommendTemplateBean;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.RxDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.manager.OverseaCaptionStyleManager;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.CaptionStyleTableHelper;
import com.coloros.videoeditor.resource.room.helper.FxTableHelper;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;
import com.coloros.videoeditor.resource.room.helper.StickerTableHelper;
import com.coloros.videoeditor.story.RecommendManager;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;
import com.coloros.videoeditor.threedcartoon.listener.OnUseCloudEffectListener;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectStorageManager;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectUseManager;
import com.coloros.videoeditor.util.BreenoCaller;
import com.coloros.videoeditor.util.IdentifyLabelHelper;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.voice.viewModel.VoiceConfigModel;
import com.coloros.videoeditor.wonderfulstory.WondefulStoryManager;
import com.coloros.videoeditor.wonderfulstory.WonderfulStoryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.WonderfulStoryStatistics;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends the shared material picker base class with an Object payload and also receives
 * onGenerate from the replace sheet. Most fields below are per-launch flags copied from the intent
 * in readIntentExtras. Many others used throughout are inherited and shared with the base class,
 * such as mIsDownloading, importReady, downloadFailed, progressBase, progressValue and
 * loadingDialog.
 */
public class MaterialFragment extends BaseMaterialFragment<Object> implements MaterialReplaceFragment.OnClickListener {
    private static final String TAG = "MaterialFragment";

    /**
     * Cloud effects passed in the intent. applyCloudEffect only uses the first entry, and only
     * when the first picked item has media type 1.
     */
    private List<BaseCloudEffectInfo> mCloudEffectInfos;
    private Disposable mAbTestDisposable;
    /**
     * Key returned by the current download call. downloadMaterial and onDestroy cancel the task
     * under this key. The effect, font, sticker and music callbacks reset it to null when they
     * finish or fail, so a finished task is not cancelled again.
     */
    private String mDownloadTaskKey;
    private boolean mFromAiEditor = false;
    private boolean mFromReselectMaterial = false;
    private boolean mIsImportClip = false;
    private Toolbar mToolbar;
    /**
     * Entry mode from the from_where_to_pickmaterials extra, or -1 when it is absent. The code
     * branches on 1 (feed VO download, together with a positive mAiPrimaryKeyId), 8 (show the
     * replace sheet in import-clip mode) and 9 (finish at once and restore preselected items).
     */
    private int mFromWhere = -1;
    /**
     * Database key passed to downloadVideoFeedVO. Only values above 0 enable the feed VO path.
     */
    private long mAiPrimaryKeyId = -1L;
    /**
     * First template id from the recommendation response, or -1. putRecommendTemplateExtras
     * compares it with the stored timeline's template id and then resets it to -1.
     */
    private int mRecommendTemplateId = -1;
    private IdentifyLabelHelper mIdentifyLabelHelper;
    /**
     * Clip length forwarded to MaterialReplaceFragment. It is Long.MAX_VALUE when the intent lacks
     * the extra.
     */
    private long mReplaceDuration;
    private long mEditorVideoId;
    private int mEditorVideoType;
    private boolean mIsImportFromAdvance;
    private CompositeDisposable mDisposables;
    private String mMaterialId;
    private int mStickerCategoryId = -1;
    private int mTemplateId = -1;
    private boolean mIsMaterialOverseaEnter = false;
    private ArrayList<Integer> mRecommendTemplateIdList;
    /**
     * True while an A/B-test request started in onMediaImport is outstanding. During that time
     * startEditorActivity parks its launch runnable in mPendingRunnable instead of running it.
     * Both the success and the error handler clear this flag and run that runnable.
     */
    private boolean mIsAbTestPending = false;
    private Runnable mPendingRunnable;
    /**
     * Kept as a field as well as passed to requestTemplates. onDestroy checks it to decide whether
     * to reset the template manager.
     */
    private RequestNetworkResourceListener mRequestNetworkResourceListener;
    /**
     * Path reported by onComplete of the recommended icon download. cancelAllDownloads cancels the
     * network task stored under this value.
     */
    private String mTemplateDownloadPath;
    private String mExpId;
    private String mExpParam;
    private CardView mVoiceInputCard;
    private TextView mVoiceInputText;
    /**
     * Result path from the feed VO download's finish callback (onErrorMessage). While it is null
     * or empty, processPicker waits for that download before continuing.
     */
    private String mFeedVoPath = null;
    /**
     * Path reported by the feed VO download's onComplete. cancelConvertLoadingDialog uses it as
     * the task key to cancel.
     */
    private String mFeedVoDownloadPath;
    private BreenoCaller mBreenoCaller;
    private VoiceConfigModel mVoiceConfigModel;
    /**
     * Registered in onResume and unregistered in onPause, so it receives the voice edit action
     * only while the fragment is resumed.
     */
    private BroadcastReceiver mVoiceBroadcastReceiver = new VoiceBroadcastReceiver();
    private String mFromSource;
    /**
     * Strategy string written to the statistics helper in putRecommendTemplateExtras. It is "-1"
     * for AI templates and "random_recommend" otherwise, or mRecommendSource when a recommended
     * template was actually applied.
     */
    private String mRecommendStrategy;
    /**
     * Either "media_parse" or "gallery_label", chosen in requestRecommendTemplate from how many
     * picked items carried gallery labels.
     */
    private String mRecommendSource;
    private boolean mIsRecommendDisabled;
    /**
     * Blocks a second concurrent feed VO download. It is set when a download starts and cleared on
     * finish or failure.
     */
    private boolean mIsDownloadingFeedVo = false;
    /**
     * Set only when onMediaImport retries a failed download. The empty-URL toast in
     * downloadTemplateMusic therefore appears on that retry and not on the first attempt from
     * onViewCreated.
     */
    private boolean mIsMusicErrorToastNeeded;
    /**
     * Stops startEditorActivity from launching the editor twice when more than one callback
     * reaches it. It is reset to false in onResume.
     */
    private boolean mHasJumpedToEditor;
    /**
     * Subscription to the recommendation request. disposeRecommendRequest drops it before a new
     * request and when downloads are cancelled.
     */
    private Disposable recommendDisposable;
    /**
     * Receiver for forwarded feed VO download events, installed by processPicker. The listener in
     * tryDownloadFeedVoIfNeed reads this field at each callback. A listener installed after the
     * download started therefore still gets the remaining events.
     */
    private FileDownloadListener mFeedVoDownloadListener;
    /**
     * Loading dialog text. It is set only in overseas-entry mode; otherwise null is passed to the
     * base class.
     */
    private String mLoadingMessage;
    /**
     * True from the useCloudEffect call until its success or failure callback.
     * cancelConvertLoadingDialog cancels mCloudEffectTaskId only while it is set.
     */
    private boolean mIsCloudEffectRunning;
    private int mCloudEffectTaskId;

    /**
     * Always returns a fragment whose arguments contain material_mode. A missing key or a null
     * bundle gets the default 2. Example: newInstance(null) creates a new Bundle holding
     * material_mode=2, while a bundle already holding material_mode=1 keeps that value.
     */
    public static MaterialFragment newInstance(Bundle args) {
        MaterialFragment fragment = new MaterialFragment();
        if (args != null) {
            if (!args.containsKey("material_mode")) {
                args.putInt("material_mode", 2);
            }
        } else {
            args = new Bundle();
            args.putInt("material_mode", 2);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reflects the intent flag. readIntentExtras also forces it to true when a recommend id was
     * set or material is being reselected.
     */
    public boolean isFromAiEditor() {
        return mFromAiEditor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        if (intent != null) {
            // Keeps the current unlockMaterialId as the default when the extra is missing. Both
            // values read here are passed on to the editor intent in startEditorActivity.
            unlockMaterialId = intent.getLongExtra("unlock_material_id", unlockMaterialId);
            taskDecoratorInfo = (TaskDecoratorInfo) intent.getSerializableExtra("limitTaskId");
        }
        // The view model is scoped to the activity, so fragments of the same activity share the
        // switch state. onViewInit calls loadSwitchState, which feeds this observer.
        mVoiceConfigModel = ViewModelProviders.of(getActivity()).get(VoiceConfigModel.class);
        mVoiceConfigModel.getSwitchLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Debugger.logDebug(TAG, "mVoiceConfigModel onChanged isShow:" + aBoolean);
                FragmentActivity activity = getActivity();
                if (!(activity instanceof IMaterialPicker)) {
                    return;
                }
                IMaterialPicker materialPicker = (IMaterialPicker) activity;
                // The voice card appears only when the switch is on, the picker is the "ai_edit"
                // picker, the user is overseas and the picker view exists. Otherwise this change
                // does nothing.
                if (aBoolean && "ai_edit".equalsIgnoreCase(materialPicker.getPickerName())
                        && SystemUtils.isOverseaUser() && materialPickerView != null) {
                    mVoiceInputCard = materialPickerView.findViewById(R.id.cv_voice_input_layout);
                    mVoiceInputText = materialPickerView.findViewById(R.id.tv_voice_input_content);
                    // Draws the card above its sibling views in the picker layout.
                    mVoiceInputCard.bringToFront();
                    mVoiceInputCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            // The caller object is created on the first click. onPause releases it
                            // and sets it to null, so it is created again after each pause.
                            if (mBreenoCaller == null) {
                                mBreenoCaller = new BreenoCaller();
                                mBreenoCaller.initClient();
                            }
                            mBreenoCaller.wakeUpBreeno(activity, "Soloop.OneWord", true, null);
                        }
                    });
                    showVoiceInput();
                }
            }
        });
        // Created here so onItemChecked can submit classification tasks. identifyLabel also
        // creates it again if it is null.
        if (mIdentifyLabelHelper == null) {
            mIdentifyLabelHelper = IdentifyLabelHelper.createInstance();
        }
    }

    @Override
    protected void updateBottomPadding() {
        super.updateBottomPadding();
        // Only an edit-launched MaterialPickerActivity host applies the base bottom padding to the
        // content view. Other hosts keep the padding the base class set.
        if ((hostActivity instanceof MaterialPickerActivity) && ((MaterialPickerActivity) hostActivity).isFromEdit()) {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), bottomPadding);
        }
    }

    @Override
    protected int getPickerPadding() {
        // Matches updateBottomPadding: the picker inset equals bottomPadding only when launched
        // from editing, and is 0 otherwise.
        if ((hostActivity instanceof MaterialPickerActivity) && ((MaterialPickerActivity) hostActivity).isFromEdit()) {
            return bottomPadding;
        } else {
            return 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs image and video classification only for the "ai_edit" picker. A selection submits the
     * item's content Uri, flagged as an image when it is a LocalImage. A deselection removes the
     * pending task keyed by the Uri string. startEditorActivity and startRecommendTemplate later
     * read the cached results by path.
     */
    private void identifyLabel(MediaItem mediaItem, boolean isSelected) {
        FragmentActivity activity = getActivity();
        if (activity instanceof IMaterialPicker
                && "ai_edit".equalsIgnoreCase(((IMaterialPicker) activity).getPickerName())) {
            if (mIdentifyLabelHelper == null) {
                mIdentifyLabelHelper = IdentifyLabelHelper.createInstance();
            }
            if (isSelected) {
                mIdentifyLabelHelper.submitUriTask(mediaItem.getContentUri(), mediaItem instanceof LocalImage);
            } else {
                mIdentifyLabelHelper.removeClassifierTask(mediaItem.getContentUri().toString());
            }
        }
    }

    @Override
    public void onItemChecked(MediaItem item, boolean isSelected, int mode) {
        // Called before the base class handles the check change.
        pickerViewModel.prepareUpdate();
        // Items that already have gallery labels skip classification. startRecommendTemplate uses
        // labelNames for those items and uses the classifier cache only for unlabeled ones.
        ArrayList<String> labels = MediaLableManage.getLabels(item.getIndex());
        if (labels == null || labels.isEmpty()) {
            identifyLabel(item, isSelected);
        } else {
            Debugger.logDebug(TAG, "onMediaItemChanged, has label");
        }
        super.onItemChecked(item, isSelected, mode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(this.mVoiceBroadcastReceiver);
        }
        // Releases the voice caller on every pause. The click handler creates a new one when
        // needed.
        if (mBreenoCaller != null) {
            mBreenoCaller.release();
            mBreenoCaller = null;
        }
    }

    @Override
    protected void readIntentExtras(Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        // Parent extras are read first. mRecommendId, which is checked at the end, comes from the
        // base class.
        super.readIntentExtras(args);
        if (intent != null) {
            mFromAiEditor = intent.getBooleanExtra("From AI Editor Choose", false);
            mFromReselectMaterial = intent.getBooleanExtra("From Reselect Material", false);
            mIsImportClip = intent.getBooleanExtra("Import Clip", false);
            mReplaceDuration = intent.getLongExtra("material_replace_duration", Long.MAX_VALUE);
            mEditorVideoId = intent.getLongExtra("editor_video_id", 0);
            mEditorVideoType = intent.getIntExtra("editor_video_type", 0);
            mIsImportFromAdvance = intent.getBooleanExtra("import_add_is_from_advance", false);
            mMaterialId = intent.getStringExtra("template_multiple_material_id");
            mTemplateId = intent.getIntExtra("key_template_id", -1);
            // A template id in the intent can switch AI-template mode on but never off. Example:
            // key_template_id=37 makes isAiTemplate true even if the base class left it false,
            // while -1 keeps the earlier value.
            isAiTemplate = isAiTemplate || mTemplateId != -1;
            // Must follow the isAiTemplate update, because the strategy depends on it.
            updateRecommendStrategy();
            mFromSource = intent.getStringExtra("key_from");
            mIsThemePlay = intent.getBooleanExtra("key_from_theme_play", false);
            mFromWhere = intent.getIntExtra("from_where_to_pickmaterials", -1);
            mAiPrimaryKeyId = intent.getLongExtra("key_db_primkey_id", -1);
            mIsRecommendDisabled = intent.getBooleanExtra("key_disable_recommend", false);
            // Null when the extra is absent, which makes applyCloudEffect return false.
            mCloudEffectInfos = (List<BaseCloudEffectInfo>) intent.getSerializableExtra("key_material_cloud_effect_info");
        }
        if (activity instanceof MaterialPickerActivity) {
            MaterialPickerActivity materialPickerActivity = (MaterialPickerActivity) activity;
            mIsMaterialOverseaEnter = materialPickerActivity.isOverseaEnter();
            // Overseas-entry mode takes the material id, sticker category and material type from
            // the host activity. This replaces the mMaterialId read from the intent above.
            if (mIsMaterialOverseaEnter) {
                mLoadingMessage = hostActivity.getString(
                        com.coloros.videoeditor.main.R.string.material_merge_progress_loading);
                mMaterialId = materialPickerActivity.getMaterialId();
                mStickerCategoryId = materialPickerActivity.getStickerCategoryId();
                mTemplateMultipleType = materialPickerActivity.getMultipleType();
                Object item = materialPickerActivity.getMultipleData();
                // While no secondary item is set, the material counts as still downloading. That
                // makes onMediaImport wait for the download instead of importing at once.
                if (!OverseaMaterialLibraryHelper.getInstance().isSecondarySet()) {
                    mIsDownloading = true;
                }
                // For effects (5) and caption styles (9), the object passed by the host is written
                // to its table with getOrCreate. This happens before downloadEffect or
                // downloadFont looks the material up by id in that table.
                switch (mTemplateMultipleType) {
                    case 5:
                        if (item instanceof SpecialEffectVO) {
                            SpecialEffectVO effectVO = (SpecialEffectVO) item;
                            FxTableHelper.getInstance().getOrCreateEffect(effectVO);
                        }
                        break;
                    case 9:
                        if (item instanceof SubtitleVO) {
                            SubtitleVO subtitle = (SubtitleVO) item;
                            CaptionStyleTableHelper.getInstance().getOrCreateStyle(subtitle);
                        }
                        break;
                }
            }
        }
        // Any recommend id other than -1, or a reselect launch, puts the fragment in AI-editor
        // mode whatever the intent flag said.
        if (mRecommendId != -1 || mFromReselectMaterial) {
            mFromAiEditor = true;
        }
        // The toolbar belongs to the activity layout. onDoGoEditor hides it for the replace sheet,
        // and handleBackPressed shows it again.
        mToolbar = (Toolbar) getActivity().findViewById(com.coloros.videoeditor.main.R.id.tb_material_picker);
    }

    /**
     * Called when extras are read and on each resume. putRecommendTemplateExtras may have replaced
     * mRecommendStrategy with mRecommendSource after applying a recommendation.
     */
    private void updateRecommendStrategy() {
        if (isAiTemplate) {
            mRecommendStrategy = "-1";
        } else {
            mRecommendStrategy = "random_recommend";
        }
    }

    /**
     * Outside overseas-entry mode the base class handles the import. In that mode the import
     * returns false on a fast repeat click, a missing picker or selection, or while the previous
     * loading dialog has not been dismissed.
     */
    @Override
    protected boolean processMaterialPickImport() {
        Debugger.logDebug(TAG, "onProcessMaterialPickImport");
        if (!mIsMaterialOverseaEnter) {
            return super.processMaterialPickImport();
        }
        if (ClickUtil.isFastClick(TAG)) {
            Debugger.logDebug(TAG, "processMaterialPickImport double click");
            return false;
        }
        Debugger.logDebug(TAG, "processMaterialPickImport start to edit");
        if (materialImportPicker == null) {
            return false;
        }
        List<MediaItem> toProcessList = materialImportPicker.getSelectedItems();
        if (toProcessList == null) {
            return false;
        }
        if (!loadingDismissed) {
            Debugger.logError(TAG, "processMaterialPickImport click double when loading dialog dismiss and go to editor");
            return false;
        }
        // Resets the conversion state and the launch flag before any dialog is shown, so a new
        // import does not inherit the previous one.
        resetConvertState();
        editorLaunching.set(false);
        // Uses the same show-then-hide sequence as updateDownloadProgress, then shows the convert
        // dialog and starts the conversion timer.
        showLoadingDialog(true);
        hideLoadingDialog();
        showConvertDialog();
        convertStartNanos = System.nanoTime();
        // When the AI template is still downloading, pendingGoEditor lets onAiTemplateReady call
        // processPicker again once the template is ready.
        if (isAiTemplate && !aiTemplateReady) {
            Debugger.logDebug(TAG, "processMaterialPickImport aiTemplate not ready");
            pendingGoEditor = true; // go editor after ai template downloaded
        }
        processPicker();
        return true;
    }

    /**
     * Runs the parked launch at most once. Clearing the field afterwards means a later A/B-test
     * result cannot start the editor again.
     */
    private void runPendingRunnable() {
        if (mPendingRunnable != null) {
            mPendingRunnable.run();
        }
        mPendingRunnable = null;
    }

    @Override
    public void onMediaImport(List<MediaItem> importTaskList) {
        // importStartTime feeds the import_duration statistic in both the timeout report and the
        // import-clip report.
        importStartTime = System.currentTimeMillis();
        // While the material download is unfinished, the import does not proceed. Without network,
        // importReady becomes false and a retry toast is shown. With network, importReady becomes
        // true, and a failed download starts again with the music error toast enabled.
        if (mIsDownloading) {
            if (!NetworkUtils.isConnected(getContext())) {
                ScreenUtils.showToast(getContext(), com.coloros.videoeditor.main.R.string.data_load_fail_for_retry);
                importReady = false;
            } else {
                importReady = true;
                if (downloadFailed) {
                    mIsMusicErrorToastNeeded = true;
                    downloadMaterial();
                }
            }
        } else {
            super.onMediaImport(importTaskList);
        }

        // The A/B-test bucket is requested only when the device is online and default shared
        // preferences still hold -1 for the result key, meaning no result is stored.
        Context context = BaseApplication.getAppContext().getApplicationContext();
        if (NetworkUtils.isConnected(context) &&
                PreferenceManager.getDefaultSharedPreferences(context).getInt("ai_editor_ab_test_rnd_result", -1) == -1) {
            mIsAbTestPending = true;
            // An earlier unfinished request is disposed first, so only the latest response runs
            // the pending launch.
            if (mAbTestDisposable != null && !mAbTestDisposable.isDisposed()) {
                mAbTestDisposable.dispose();
            }
            mAbTestDisposable = TemplateManager.getInstance().requestABTestResult("intelligentNewTab.abtest",
                    "ai_editor_ab_test_pref_expid",
                    "ai_editor_ab_test_rnd_result").subscribe(abTestResponseBean -> {
                        mIsAbTestPending = false;
                        Debugger.logDebug(TAG, "onMediaImport abTestResponseBean:" + abTestResponseBean);
                        runPendingRunnable();
                    }, throwable -> {
                        mIsAbTestPending = false;
                        Debugger.logError(TAG, "onMediaImport requestABTestResult error:" + ((Throwable) throwable).getMessage());
                        runPendingRunnable();
                    });
        }
        // Shown with isEnable false. When the import is ready, the convert dialog replaces it and
        // a timeout check is scheduled.
        showLoadingDialog(false);
        if (importReady) {
            hideLoadingDialog();
            if (loadingDialog != null) {
                showConvertDialog();
                // If the loading dialog is still showing after 1000*60*2 = 120000 ms (two
                // minutes), it is dismissed with an error toast. A failed import event with
                // fail_reason "1" is then reported, carrying the request and import durations.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            ScreenUtils.showToast(getContext(),
                                    com.coloros.videoeditor.main.R.string.template_material_merge_loading_error);
                            loadingDialog.dismiss();

                            long duration = System.currentTimeMillis() - requestStartTime;
                            StatisticsEvent timeoutEvent = buildStatisticsEvent(null, String.valueOf(duration));
                            timeoutEvent.putParam("is_success", "false");
                            importEndTime = System.currentTimeMillis();
                            long importDuration = importEndTime - importStartTime;
                            timeoutEvent.putParam("import_duration", String.valueOf(importDuration));
                            timeoutEvent.putParam("fail_reason", "1");
                            getPickStatistics().dispatchReport(new BaseStatistic.EventReport(timeoutEvent));
                        }
                    }
                }, 1000 * 60 * 2);
            }
        }
    }

    /**
     * Skips the dialog when the activity is missing, finishing or destroyed, because no dialog can
     * be shown there.
     */
    protected void showLoadingDialog(boolean isEnable) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            super.showLoading(isEnable, mLoadingMessage);
        }
    }

    /**
     * Only overseas-entry mode hides the dialog by message. Other modes leave the dialog to the
     * base class.
     */
    protected void hideLoadingDialog() {
        if (!mIsMaterialOverseaEnter) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            super.hideDialog(mLoadingMessage);
        }
    }

    /**
     * Feed VO data is needed only in mode 1 with a positive database key. The in-progress flag
     * stops a second download while one is running. Each event is forwarded to whatever
     * mFeedVoDownloadListener holds at that moment.
     */
    private void tryDownloadFeedVoIfNeed() {
        if (1 == mFromWhere && (mAiPrimaryKeyId > 0)) {
            if (mIsDownloadingFeedVo) {
                return;
            }
            mIsDownloadingFeedVo = true;
            MusicInTemplateManager.getInstance().downloadVideoFeedVO(mAiPrimaryKeyId, new FileDownloadListener() {
                @Override
                public void onProgress(int progress) {
                    if (mFeedVoDownloadListener != null) {
                        mFeedVoDownloadListener.onProgress(progress);
                    }
                }

                @Override
                public void onComplete(String filePath) {
                    Debugger.logDebug(TAG, "tryDownloadFeedVoIfNeed downloadVideoFeedVO-onstart:" + filePath);
                    // Records the task path that cancelConvertLoadingDialog later uses to cancel
                    // the download.
                    mFeedVoDownloadPath = filePath;
                    if (mFeedVoDownloadListener != null) {
                        mFeedVoDownloadListener.onComplete(filePath);
                    }
                }

                @Override
                public void onErrorMessage(String s) {
                    Debugger.logDebug(TAG, "tryDownloadFeedVoIfNeed downloadVideoFeedVO-onFinish:" + s);
                    // This finish event delivers the result path. Storing it lets later
                    // processPicker calls and getLoadingMessage treat the feed VO as done (100%).
                    mFeedVoPath = s;
                    if (mFeedVoDownloadListener != null) {
                        mFeedVoDownloadListener.onErrorMessage(s);
                    }
                    if (loadingDialog != null) {
                        Resources sources = hostActivity.getResources();
                        String msg = sources.getString(
                                com.coloros.videoeditor.main.R.string.material_merge_progress_loading, 100);
                        // Sets the dialog to 100 percent once the data has arrived.
                        loadingDialog.setMessage(msg);
                    }
                    // Cleared only after finish or failure, so a new attempt can then start.
                    mIsDownloadingFeedVo = false;
                }

                @Override
                public void onFailed(int errorCode) {
                    Debugger.logError(TAG, "tryDownloadFeedVoIfNeed downloadVideoFeedVO-onError:" + errorCode);
                    if (mFeedVoDownloadListener != null) {
                        mFeedVoDownloadListener.onFailed(errorCode);
                    }
                    mIsDownloadingFeedVo = false;
                }
            });
        }
    }

    @Override
    protected void processPicker() {
        // In feed VO mode, picking cannot continue until the feed VO path is known. The listener
        // installed here resumes the base processPicker on the finish event, or cancels the
        // conversion on failure.
        if (1 == mFromWhere && (mAiPrimaryKeyId > 0)) {
            mFeedVoDownloadListener = new FileDownloadListener() {
                @Override
                public void onComplete(String filePath) {
                    Debugger.logDebug(TAG, "processPickerWrapper-onstart:" + filePath);
                    mFeedVoDownloadPath = filePath;
                }

                @Override
                public void onProgress(int progress) {
                    if (loadingDialog != null) {
                        Resources sources = hostActivity.getResources();
                        String msg = sources.getString(
                                com.coloros.videoeditor.main.R.string.material_merge_progress_loading, progress);
                        // Shows the download percent in the dialog; for example, progress 40
                        // formats the loading string with 40.
                        loadingDialog.setMessage(msg);
                    }
                }

                @Override
                public void onErrorMessage(String s) {
                    Debugger.logDebug(TAG, "processPickerWrapper-onFinish:" + s);
                    mFeedVoPath = s;
                    if (loadingDialog != null) {
                        Resources sources = hostActivity.getResources();
                        String msg = sources.getString(
                                com.coloros.videoeditor.main.R.string.material_merge_progress_loading, 100);
                        loadingDialog.setMessage(msg);
                    }
                    // The qualified super call is needed because plain super inside the anonymous
                    // listener would refer to the listener's own parent class.
                    MaterialFragment.super.processPicker();
                }

                @Override
                public void onFailed(int errorCode) {
                    Debugger.logError(TAG, "processPickerWrapper-onError:" + errorCode);
                    // Error code 3 selects the no-network message. Any other code shows the
                    // generic download failure.
                    if (errorCode == 3) {
                        ScreenUtils.showToast(hostActivity, hostActivity.getResources()
                                .getString(com.coloros.videoeditor.main.R.string.template_operation_no_network));
                    } else {
                        ScreenUtils.showToast(hostActivity, hostActivity.getResources()
                                .getString(com.coloros.videoeditor.main.R.string.template_down_fail));
                    }
                    // This class's override also cancels the other downloads and refreshes the
                    // selection.
                    cancelConvertLoadingDialog();
                }
            };
            // If the path arrived earlier, for example from the download started in onViewCreated,
            // picking continues at once. Otherwise a download starts. If one is already running,
            // the new listener just receives its remaining events.
            if (!TextUtils.isEmpty(mFeedVoPath)) {
                super.processPicker();
            } else {
                tryDownloadFeedVoIfNeed();
            }
        } else {
            super.processPicker();
        }
    }

    @Override
    protected String getLoadingMessage() {
        // Reports 0 percent until the feed VO path is known, then 100. Other modes use the base
        // message.
        if ((1 == mFromWhere) && (mAiPrimaryKeyId > 0)) {
            Resources resources = hostActivity.getResources();
            int percent = TextUtils.isEmpty(mFeedVoPath) ? 0 : 100;
            return resources.getString(com.coloros.videoeditor.main.R.string.material_merge_progress_loading, percent);
        } else {
            return super.getLoadingMessage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debugger.logDebug(TAG, "onViewCreated  mTemplateMultipleType:" + mTemplateMultipleType + ",mMaterialId:" + mMaterialId);
        // A material type from the host takes precedence. A plain template id only triggers the AI
        // template request when no material type is set.
        if (mTemplateMultipleType != -1) {
            downloadMaterial();
        } else if (mTemplateId != -1) {
            requestAiTemplateList();
        }

        if (isFromAiEditor() && SystemUtils.isOverseaUser()) {
            showWonderfulStoryTip();
        }
        // Starts the feed VO download early, so processPicker may find the path already set.
        tryDownloadFeedVoIfNeed();
    }

    /**
     * Sets the picker guide title and tips to the wonderful-story texts. It is called only for
     * AI-editor launches of overseas users.
     */
    private void showWonderfulStoryTip(){
        setGuideTitle(getContext().getString(com.coloros.videoeditor.main.R.string.wonderful_story));
        setGuideTips(getContext().getString(com.coloros.videoeditor.main.R.string.wonderful_story_help_tip));
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        // Cleared on each resume, so returning from the editor allows a new launch.
        mHasJumpedToEditor = false;
        if (isFromAiEditor() && SystemUtils.isOverseaUser()) {
            // The story guide is refreshed only when no subtitle flow is pending.
            if(!pendingSubtitle){
                refreshWonderfulStoryGuideView();
            }
        }
        updateRecommendStrategy();
        if (activity != null) {
            // Registers for the voice edit broadcast action. This must stay paired with the
            // unregister in onPause.
            activity.registerReceiver(this.mVoiceBroadcastReceiver,
                    new IntentFilter("soloop.intent.action.EDIT_VIDEO_FROM_BREENO"));
        }
    }

    /**
     * Clears old subscriptions, then asks whether a new story exists to set the red dot. It then
     * loads cover paths on the main thread. When covers exist, it reports an exposure event with a
     * one-item JSON array of item_type "story_float".
     */
    private void refreshWonderfulStoryGuideView() {
        if (mDisposables != null) {
            mDisposables.clear();
        } else {
            mDisposables = new CompositeDisposable();
        }
        Disposable disposable = WondefulStoryManager.getInstance()
                .checkNewStoryAvailable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(showRedDot -> {
                    Debugger.logDebug(TAG, "refreshWonderfulStoryGuideView showRedDot = " + showRedDot);
                    setGuideShown(showRedDot);
                    WondefulStoryManager.getInstance()
                        .loadGuideCoverPaths()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<String>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                // The inner subscription joins the same container, so the clear on
                                // the next resume or the dispose in onDestroy also cancels it.
                                mDisposables.add(disposable);
                            }

                            @Override
                            public void onSuccess(List<String> guideCovers) {
                                Debugger.logDebug(TAG,
                                    "refreshWonderfulStoryGuideView onNext" + new Gson().toJson(guideCovers));
                                setStoryThumbnails(guideCovers);
                                // An empty list still clears the thumbnails, but no exposure is
                                // reported.
                                if (guideCovers.isEmpty()) {
                                    return;
                                }
                                Context context = getContext();
                                if(context != null) {
                                    JsonArray buttonsArray = new JsonArray();
                                    JsonObject object = new JsonObject();
                                    object.addProperty("item_type", "story_float");
                                    buttonsArray.add(object);
                                    WonderfulStoryStatistics wonderfulStoryStatistics =
                                        new WonderfulStoryStatistics();
                                    wonderfulStoryStatistics.initWithContext(context);
                                    wonderfulStoryStatistics.setPrePageId(getPickStatistics().getPrePageId());
                                    wonderfulStoryStatistics.reportExpose(buttonsArray.toString());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Debugger.logError(TAG,
                                        "refreshWonderfulStoryGuideView onError: " + e.getMessage());
                                // On error the thumbnails are cleared with an empty list.
                                setStoryThumbnails(new ArrayList<>());
                            }
                        });
                });
        mDisposables.add(disposable);
    }

    /**
     * Dispatches on mTemplateMultipleType: 5 effect, 9 caption font, 4 sticker, 100 template
     * music, 21 AI template by material id. Any other value starts nothing.
     */
    private void downloadMaterial() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Debugger.logWarn(TAG, "downloadMaterial activity == null");
            return;
        }
        // Without network the flow stops with a toast and both dialogs are closed. In
        // overseas-entry mode the download is attempted anyway.
        if (!NetworkUtils.isConnected(activity) && !mIsMaterialOverseaEnter) {
            ScreenUtils.showToast(activity, com.coloros.videoeditor.main.R.string.template_operation_no_network);
            cancelConvertLoadingDialog();
            dismissConvertDialog();
            return;
        }
        // Cancels any earlier download before starting another, so an old task does not keep
        // updating the progress.
        if (mDownloadTaskKey != null) {
            NetTaskManager.getInstance().cancelTask(mDownloadTaskKey, true);
        }
        switch (mTemplateMultipleType) {
            case 5:
                downloadEffect(mMaterialId);
                break;
            case 9:
                downloadFont(mMaterialId);
                break;
            case 4:
                downloadSticker(mMaterialId);
                break;
            case 100:
                downloadTemplateMusic();
                break;
            case 21: {
                downloadAiTemplateFromMaterialId();
                break;
            }
        }
    }

    /**
     * Reads the music description from the intent. A music entry already in the table with an
     * existing file completes at once at 100%. An empty URL marks the download failed. Otherwise
     * the file is downloaded into the music directory.
     */
    private void downloadTemplateMusic() {
        Debugger.logDebug(TAG, "downTemplateMusic");
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Debugger.logDebug(TAG, "downTemplateMusic activity not exist return");
            return;
        }
        Intent intent = getActivity().getIntent();
        Serializable templateMusicBean = intent.getSerializableExtra("key_template_music_bean");
        if (!(templateMusicBean instanceof TemplateMusicVO)) {
            return;
        }

        TemplateMusicVO templateMusic = (TemplateMusicVO) templateMusicBean;
        MusicInTemplateEntity musicItemInTemplateEntity =
                MusicInTemplateTableHelper.getInstance().getEntityByKey(templateMusic.getFeedId());
        // An earlier download is reused only if its file still exists on disk. A row whose file is
        // gone is downloaded again.
        if (musicItemInTemplateEntity != null && FileUtil.isPathExists(musicItemInTemplateEntity.getFilePath())) {
            mIsDownloading = false;
            updateDownloadProgress(100);
            OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(musicItemInTemplateEntity);
            notifyDownloadComplete();
            Debugger.logDebug(TAG, "downTemplateMusic isDownloaded");
            return;
        }

        String musicUrl = templateMusic.getMusicFileUrl();
        if (TextUtils.isEmpty(musicUrl)) {
            // The failure toast shows only on a retry from onMediaImport. The flag is then cleared
            // in both branches, so it covers a single attempt.
            if (mIsMusicErrorToastNeeded) {
                ScreenUtils.showToast(activity,
                        activity.getString(com.coloros.videoeditor.main.R.string.extract_music_fail));
            }
            mIsMusicErrorToastNeeded = false;
            Debugger.logError(TAG, "downTemplateMusic musicFileUrl: " + musicUrl);
            mDownloadTaskKey = null;
            // downloadFailed makes the next onMediaImport call retry downloadMaterial.
            downloadFailed = true;
            dismissConvertDialog();
            return;
        }
        mIsMusicErrorToastNeeded = false;
        Debugger.logDebug(TAG, "downTemplateMusic start");
        String musicDownloadDir = MusicInTemplateManager.getInstance().getMusicDownloadDir();
        // The file name is the MD5 hex of the URL plus ".mp3", so the same URL always maps to the
        // same file in the music directory.
        String fileName = EncryptUtils.md5HexOfString(musicUrl) + ".mp3";
        File displayItemDir = new File(musicDownloadDir, fileName);
        CommonRepository.getInstance().downloadFile(musicUrl, displayItemDir.getAbsolutePath(),
                new DownloadTemplateMusicListener(this, templateMusic));
    }

    /**
     * A non-numeric material id logs a warning and stops, leaving mTemplateId unchanged.
     */
    private void downloadAiTemplateFromMaterialId() {
        int templateId;
        try {
            templateId = Integer.parseInt(mMaterialId);
        } catch (Exception e) {
            Debugger.logWarn(TAG, "downloadAiTemplate parseInt failed");
            return;
        }
        mTemplateId = templateId;
        requestAiTemplateList();
    }

    /**
     * Fetches the template list. RequestTemplateListListener then looks for mTemplateId in it and
     * continues with the icon download.
     */
    private void requestAiTemplateList() {
        prepareDownload();
        Debugger.logDebug(TAG, "downloadAiTemplate mMaterialTemplateId:" + mTemplateId);
        TemplateManager.getInstance().requestTemplates(true, false,
                new RequestTemplateListListener(this));
    }

    /**
     * Stores the downloaded music with download state 2 and the current time as update time,
     * inserts it, and makes it the primary item of the material library.
     */
    private void saveDownloadedMusic(TemplateMusicVO templateMusic, String filePath) {
        Debugger.logDebug(TAG, "dealFileData, filePath:" + filePath);
        MusicInTemplateEntity entity = MusicInTemplateEntity.fromTemplateMusic(templateMusic);
        entity.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        entity.setFileUrl(templateMusic.getMusicFileUrl());
        entity.setFilePath(filePath);
        entity.setDownloadState(2);
        long dateBaseId = MusicInTemplateTableHelper.getInstance().insert(entity);
        OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(entity);
        Debugger.logDebug(TAG, "dateBaseId:" + dateBaseId);
    }

    /**
     * Shows two separate toasts. One appears when the loading dialog is visible: the network-retry
     * text in theme-play mode, the merge error otherwise. The other appears when the user is
     * waiting. Both can fire for one failure, and both are posted with runOnUiThread.
     */
    private void showLoadingError() {
        Activity activity = getActivity();
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isDestroyed()
                && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int tipId = mIsThemePlay
                            ? com.coloros.videoeditor.main.R.string.page_retry_for_network_abnormal
                            : com.coloros.videoeditor.main.R.string.template_material_merge_loading_error;
                    ScreenUtils.showToast(activity, getString(tipId));
                }
            });
        }

        if (isUserWaiting() && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScreenUtils.showToast(activity,
                            getString(com.coloros.videoeditor.main.R.string.template_material_merge_loading_error));
                }
            });
        }
    }

    /**
     * Downloads the template icon (type 1) first. Only its finish event (onErrorMessage) moves on
     * to the template's music or zip resources. A failure ends the flow with an error toast and
     * closes the dialog.
     */
    private void downloadTemplateIcon(TemplateEntity entity) {
        mDownloadTaskKey = TemplateManager.getInstance().downloadFile(entity, 1, new FileDownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onErrorMessage(String filePath) {
                Debugger.logDebug(TAG, "downloadIcon onFinish");
                downloadAiTemplateResource(entity);
            }

            @Override
            public void onFailed(int errorCode) {
                showLoadingError();
                Debugger.logError(TAG, "downloadIcon onError:" + errorCode);
                dismissConvertDialog();
            }

            @Override
            public void onComplete(String s) {

            }
        });
    }

    /**
     * If nothing remains to download, the template is ready at once. Otherwise
     * TemplateDownloadListener calls onAiTemplateReady when the download finishes.
     */
    private void downloadAiTemplateResource(TemplateEntity entity) {
        boolean isNeedDownloadMusicOrZip = TemplateManager.getInstance().isNeedDownload(entity);
        Debugger.logDebug(TAG, "downloadAiTemplateResource: isNeedDownloadMusicOrZip = " + isNeedDownloadMusicOrZip);
        if (isNeedDownloadMusicOrZip) {
            TemplateManager.getInstance().downloadTemplateById(entity.getTemplateId(), new TemplateDownloadListener(new WeakReference<>(this)));
        } else {
            onAiTemplateReady();
        }
    }

    /**
     * The old value of aiTemplateReady is captured before it is set, so a deferred processPicker
     * runs only on the first change from not ready to ready. Example: pendingGoEditor true with
     * aiTemplateReady false gives one processPicker call. A second ready event sees the old value
     * true and does nothing.
     */
    private void onAiTemplateReady() {
        boolean aiTemplateNeedDownload = aiTemplateReady;
        aiTemplateReady = true;
        if (pendingGoEditor && !aiTemplateNeedDownload) {
            processPicker();
        }
    }

    /**
     * A non-numeric id stops the flow before any progress. Otherwise the effect is looked up in
     * the database, and it either completes at once or is downloaded.
     */
    private void downloadEffect(String materialId) {
        int id;
        try {
            id = Integer.parseInt(materialId);
        } catch (Exception e) {
            Debugger.logWarn(TAG, "downloadEffect parseInt failed");
            return;
        }
        prepareDownload();
        new AsyncDbCommand<FxEntity>() {
            @Override
            protected FxEntity executeQuery() {
                return queryEffect();
            }

            protected FxEntity queryEffect() {
                return FxTableHelper.getInstance().getEffectById(id);
            }
        }.setCallback(new DaoResultCallback<FxEntity>() {
            @Override
            public void onResult(FxEntity entity) {
                // A missing row ends the flow with only a log; the dialogs are left as they are.
                if (entity == null) {
                    Debugger.logWarn(TAG, "downloadEffect entity == null");
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Intent timelineIntent = activity.getIntent();
                // A category id passed in the intent replaces the stored one. -1 keeps the stored
                // one.
                int categoryId = timelineIntent.getIntExtra("key_fx_category_id", -1);
                Debugger.logDebug(TAG, "downloadEffect categoryId:" + categoryId);
                if (categoryId != -1) {
                    entity.setCategoryId(categoryId);
                }
                // The entity becomes the primary item before the download check, so both paths use
                // this object.
                OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(entity);
                if (entity.isDownloaded()) {
                    mIsDownloading = false;
                    updateDownloadProgress(100);
                    notifyDownloadComplete();
                    Debugger.logDebug(TAG, "downloadEffect isDownloaded");
                    return;
                }

                // The listener's onComplete is used as the start hook (it records
                // downloadStartTime), and onErrorMessage is handled as the finish path with the
                // file path. The duration reported on success or failure is measured from that
                // start.
                mDownloadTaskKey = VideoFxManager.getInstance().downloadFxFile(entity, new FileDownloadListener() {
                    long downloadDuration = 0L;
                    long downloadStartTime = 0L;

                    @Override
                    public void onProgress(int progress) {
                        updateDownloadProgress(progress);
                    }

                    @Override
                    public void onErrorMessage(String filePath) {
                        // In overseas-entry mode, progress jumps to its full download share of 25,
                        // giving 25 + 65 = 90. If the import already happened while the user
                        // waits, it runs now.
                        if (mIsMaterialOverseaEnter) {
                            progressBase = 25;
                            progressValue = progressBase + 65;
                            mIsDownloading = false;
                            if (importReady && isUserWaiting()) {
                                processMaterialPickImport();
                            }
                        }
                        notifyDownloadComplete();
                        Debugger.logDebug(TAG, "downloadEffect onFinish");
                        mDownloadTaskKey = null;
                        downloadDuration = System.currentTimeMillis() - downloadStartTime;
                        reportDownloadStatistic("effect", String.valueOf(FileUtil.getFileSize(filePath)), downloadDuration, "success", null);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Debugger.logWarn(TAG, "downloadEffect onError,errCode:" + errorCode);
                        // On failure the toast and dialog dismissal come first. downloadFailed
                        // makes onMediaImport retry, and the statistic carries the error code as
                        // the fail reason.
                        showLoadingError();
                        downloadFailed = true;
                        dismissConvertDialog();
                        mDownloadTaskKey = null;
                        downloadDuration = System.currentTimeMillis() - downloadStartTime;
                        reportDownloadStatistic("effect", null, downloadDuration, "fail", String.valueOf(errorCode));
                    }

                    @Override
                    public void onComplete(String filePath) {
                        Debugger.logDebug(TAG, "downloadEffect onStart,materialId:" + materialId);
                        downloadStartTime = System.currentTimeMillis();
                    }
                });
            }
        }).execute();
    }

    /**
     * Same shape as downloadEffect. The category comes from mStickerCategoryId, and the download
     * callbacks are handled by StickerDownloadListener.
     */
    private void downloadSticker(String materialId) {
        int id;
        try {
            id = Integer.parseInt(materialId);
        } catch (Exception e) {
            Debugger.logWarn(TAG, "downloadSticker parseInt failed");
            return;
        }
        prepareDownload();
        new AsyncDbCommand<StickerEntity>() {
            @Override
            protected StickerEntity executeQuery() {
                return queryStickerEntity();
            }

            protected StickerEntity queryStickerEntity() {
                return StickerTableHelper.getInstance().getEntityById(id);
            }
        }.setCallback(new DaoResultCallback<StickerEntity>() {
            @Override
            public void onResult(StickerEntity entity) {
                if (entity == null) {
                    Debugger.logWarn(TAG, "downloadSticker entity == null");
                    return;
                }
                // Negative ids mean no category override.
                if (mStickerCategoryId >= 0) {
                    entity.setCategoryId(mStickerCategoryId);
                }
                OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(entity);
                if (entity.isDownloaded()) {
                    mIsDownloading = false;
                    updateDownloadProgress(100);
                    notifyDownloadComplete();
                    Debugger.logDebug(TAG, "downloadSticker isDownloaded");
                    return;
                }
                mDownloadTaskKey = StickerManager.getInstance().downloadSticker(entity, new StickerDownloadListener(new WeakReference<>(MaterialFragment.this)));
            }
        }).execute();
    }

    /**
     * Unlike the effect and sticker paths, the id is passed to the table as a string without
     * parsing. The primary item is set inside the query as a CaptionStyleBean wrapper around
     * whatever the lookup returned. There is no already-downloaded shortcut: downloadStyle is
     * called for any found entity.
     */
    private void downloadFont(final String materialId) {
        prepareDownload();
        new AsyncDbCommand<CaptionStyleEntity>() {
            @Override
            protected CaptionStyleEntity executeQuery() {
                return queryCaptionStyle();
            }

            protected CaptionStyleEntity queryCaptionStyle() {
                CaptionStyleEntity entity = CaptionStyleTableHelper.getInstance()
                        .getStyleById(String.valueOf(materialId));
                CaptionStyleBean bean = new CaptionStyleBean();
                bean.setEntity(entity);
                OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(bean);
                return entity;
            }
        }.setCallback(new DaoResultCallback<CaptionStyleEntity>() {
            @Override
            public void onResult(CaptionStyleEntity entity) {
                if (entity == null) {
                    Debugger.logWarn(TAG, "downloadFont entity == null");
                    return;
                }
                // The style is downloaded with mode 2. Progress, finish and failure follow the
                // effect download and are reported as "font".
                mDownloadTaskKey = OverseaCaptionStyleManager.getInstance()
                        .downloadStyle(entity, 2, new FileDownloadListener() {
                            long downloadDuration = 0L;
                            long downloadStartTime = 0L;

                            @Override
                            public void onProgress(int progress) {
                                Debugger.logDebug(TAG, "downloadFont progress:" + progress);
                                updateDownloadProgress(progress);
                            }

                            @Override
                            public void onErrorMessage(String filePath) {
                                if (mIsMaterialOverseaEnter) {
                                    progressBase = 25;
                                    progressValue = progressBase + 65;
                                    mIsDownloading = false;
                                    if (importReady && isUserWaiting()) {
                                        processMaterialPickImport();
                                    }
                                }
                                notifyDownloadComplete();
                                Debugger.logDebug(TAG, "downloadFont onFinish:");
                                mDownloadTaskKey = null;
                                downloadDuration = System.currentTimeMillis() - downloadStartTime;
                                reportDownloadStatistic("font", String.valueOf(FileUtil.getFileSize(filePath)), downloadDuration, "success", null);
                            }

                            @Override
                            public void onFailed(int errorCode) {
                                mDownloadTaskKey = null;
                                downloadFailed = true;
                                showLoadingError();
                                dismissConvertDialog();
                                downloadDuration = System.currentTimeMillis() - downloadStartTime;
                                reportDownloadStatistic("font", null, downloadDuration, "fail", String.valueOf(errorCode));
                            }

                            @Override
                            public void onComplete(String filePath) {
                                downloadStartTime = System.currentTimeMillis();
                            }
                        });
            }
        }).execute();
    }

    /**
     * Maps the download percent into the 65 to 90 band of overall progress: base = progress × 0.25
     * and value = base + 65. Example: 40% gives base 10 and value 75; 100% gives 25 and 90.
     * Outside overseas-entry mode nothing changes.
     */
    private void updateDownloadProgress(int progress) {
        if (!mIsMaterialOverseaEnter) {
            return;
        }
        progressBase = (int) (progress * 0.25);
        progressValue = progressBase + 65;
        // The same show-then-hide sequence as processMaterialPickImport, run after the progress
        // values change.
        showLoadingDialog(false);
        hideLoadingDialog();
    }

    /**
     * Chooses the timeline source. AI-template mode uses the AI template id. AI-editor launches
     * that skip server recommendation use the recommend id. Everything else goes to the base
     * class.
     */
    @Override
    public ITimeline processPickerList(ArrayList<PickerUtils.PickerItemInfo> pickerList) {
        Debugger.logDebug(TAG, "onProcgressPickerList");
        if (isAiTemplate) {
            return RecommendManager.getInstance().recommendTimeline(mTemplateId, pickerList);
        } else if (mFromAiEditor && !needRecommendTemplate()) {
            return RecommendManager.getInstance().recommendTimeline(mRecommendId, pickerList);
        } else {
            return super.processPickerList(pickerList);
        }
    }

    @Override
    protected void addExtraParams(StatisticsEvent event) {
        // Only picture-in-picture picks get a timestamp and the is_guide flag taken from
        // guideFlag.
        if (pickerViewModel != null && "picture_in_picture".equals(pickerViewModel.getPickerName())) {
            event.putParam("pip_timestamp", String.valueOf(System.currentTimeMillis()));
            if (guideFlag) {
                event.putParam("is_guide", "true");
            } else {
                event.putParam("is_guide", "false");
            }
        }
    }

    @Override
    protected boolean canAddMaterial() {
        // Import-clip launches cannot add material.
        return !mIsImportClip;
    }

    /**
     * With at least one imported item, overseas mode shows the loading dialog. Other modes create
     * a dialog on the main handler if none exists, and cancelling it runs
     * cancelConvertLoadingDialog. Zero items set progress straight to 100.
     */
    @Override
    protected void onImportResult(int count) {
        if (count > 0) {
            if (mIsMaterialOverseaEnter) {
                showLoadingDialog(true);
            } else if (loadingDialog == null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isDestroyed() && requireContext() != null) {
                            loadingDialog = CustomDialogHelper.createLoadingDialog(activity, getResources()
                                            .getString(com.coloros.videoeditor.main.R.string.picker_selected_template_for_you),
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            cancelConvertLoadingDialog();
                                        }
                                    });
                            loadingDialog.show();
                        }
                    }
                });
            }
        } else {
            progressValue = 100;
        }
        hideLoadingDialog();
    }

    @Override
    public BaseMaterialImportPicker<List<PickerUtils.PickerItemInfo>, Object> createMaterialPicker() {
        return new ImportMaterialSelectPicker(getContext());
    }

    @Override
    public int[] getTabTitles() {
        // Tab order: all, video, image, folder.
        return new int[]{com.coloros.videoeditor.main.R.string.template_screening_all,
                com.coloros.videoeditor.main.R.string.text_video_album,
                com.coloros.videoeditor.main.R.string.text_image_album,
                com.coloros.videoeditor.main.R.string.class_type_folder};
    }

    @Override
    protected boolean isImportFromAdvance() {
        return mIsImportFromAdvance;
    }

    /**
     * First restarts the download when the base class asked for it on go (needDownloadOnGo) or
     * after a cancel (needRedownload, set by cancelAllDownloads). Both flags are then cleared.
     */
    @Override
    public void onDoGoEditor(Activity activity, boolean newProject) {
        if (needDownloadOnGo || needRedownload) {
            Debugger.logDebug(TAG, "onDoGoEditor material start download material");
            if (mTemplateMultipleType != -1) {
                downloadMaterial();
            } else if (mTemplateId != -1) {
                requestAiTemplateList();
            }
            if (needDownloadOnGo) {
                needDownloadOnGo = false;
            }
            if (needRedownload) {
                needRedownload = false;
            }
        }
        // The hand-off runs when no material type and no AI template are involved, or when the AI
        // template is ready. Example: type -1 with isAiTemplate false proceeds at once.
        // isAiTemplate true with aiTemplateReady false goes to the deferral below.
        if ((mTemplateMultipleType == -1 && !isAiTemplate) || aiTemplateReady) {
            // Import-clip launches return to the caller instead of opening the editor. Mode 8
            // opens the replace sheet, mode 9 finishes right away, and other modes may apply a
            // cloud effect first.
            if (mIsImportClip) {
                if (mFromWhere == 8) {
                    // The picker selection is cleared and hidden before the sheet is shown.
                    // handleBackPressed reverses these steps.
                    cancelSelectionAnimation();
                    if (materialImportPicker != null) {
                        materialImportPicker.clearSelection();
                        materialImportPicker.setPickViewVisible(View.GONE);
                    }
                    ArrayList<PickerUtils.PickerItemInfo> pickerList = PickerUtils.getPickedItems();
                    // With nothing picked, no sheet is opened.
                    if (pickerList == null || pickerList.isEmpty()) {
                        return;
                    }
                    if (mToolbar != null) {
                        mToolbar.setVisibility(View.GONE);
                    }
                    ScreenUtils.setTransparentBars(activity.getWindow(), false);
                    MaterialReplaceFragment materialReplaceFragment = new MaterialReplaceFragment();
                    materialReplaceFragment.setListener(this);
                    Bundle bundle = new Bundle();
                    // The sheet gets the duration limit and the editor video id and type read in
                    // readIntentExtras.
                    bundle.putLong("material_replace_duration", mReplaceDuration);
                    bundle.putInt("editor_video_type", mEditorVideoType);
                    bundle.putLong("editor_video_id", mEditorVideoId);
                    materialReplaceFragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(com.coloros.videoeditor.main.R.id.material_main_container, materialReplaceFragment,
                            "edit_clip_replace");
                    // Added to the back stack so Back closes the sheet and returns to this picker.
                    transaction.addToBackStack(null);
                    transaction.setCustomAnimations(com.coloros.videoeditor.main.R.anim.custom_bottom_dialog_enter,
                            com.coloros.videoeditor.main.R.anim.custom_bottom_dialog_exit)
                            .hide(this).show(materialReplaceFragment).commit();
                    refreshSelection();
                    // Reports a successful import with its duration. Example: a start at 1000 ms
                    // and an end at 4500 ms give import_duration "3500".
                    StatisticsEvent event = getPickStatistics().getStatisticsEvent();
                    if (event != null) {
                        importEndTime = System.currentTimeMillis();
                        long importDuration = importEndTime - importStartTime;
                        event.putParam("video_id", String.valueOf(mEditorVideoId))
                                .putParam("import_duration", String.valueOf(importDuration))
                                .putParam("is_success", "true");
                        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event));
                    }
                } else if (mFromWhere == 9) {
                    Debugger.logDebug(TAG, "[onDoGoEditor] finish Activity from my moment select item");
                    // Finishes with RESULT_OK and an empty result intent.
                    Intent data = new Intent();
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                } else {
                    // applyCloudEffect returns true when it has started an asynchronous effect
                    // whose callbacks return the result later. False means return the result now.
                    if (!applyCloudEffect()) {
                        returnResultToCaller();
                    }
                }
            } else {
                Debugger.logDebug(TAG, "onDoGoEditor mIsClickButtonMakeSameVideo:" + isMakeSameVideo);
                // Server recommendation is used only when needRecommendTemplate allows it.
                // Otherwise the editor starts with the timeline already prepared.
                if (needRecommendTemplate()) {
                    startRecommendTemplate(newProject);
                } else {
                    startEditorActivity(activity, newProject);
                }
            }
        } else {
            // Deferred until the download or AI template finishes.
            pendingGoEditor = true;
            Debugger.logDebug(TAG, "onDoGoEditor material is downloading return");
        }
    }

    /**
     * Requires a non-empty cloud effect list, a picked list, and a first picked item of media type
     * 1. Only the first effect is applied, to the first item's source file. Both success and
     * failure end by returning the result to the caller.
     */
    protected boolean applyCloudEffect() {
        List<PickerUtils.PickerItemInfo> pickerList = PickerUtils.getPickedItems();
        if (mCloudEffectInfos == null || mCloudEffectInfos.size() == 0 || pickerList == null) {
            return false;
        }
        final PickerUtils.PickerItemInfo first = pickerList.get(0);
        if (first.mediaType != 1) {
            return false;
        }
        String srcInputPath = first.srcFilePath;
        BaseCloudEffectInfo effect = mCloudEffectInfos.get(0);
        if (effect == null) {
            return false;
        }
        mIsCloudEffectRunning = true;

        long startTime = System.currentTimeMillis();
        mCloudEffectTaskId = CloudEffectUseManager.getInstance().useCloudEffect(srcInputPath,
                effect.getCloudEffectId(), new OnUseCloudEffectListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(CloudEffectUseResultBean result) {
                        Debugger.logDebug(TAG, "onSuccess " + result);
                        if (result != null) {
                            long endTime = System.currentTimeMillis();
                            long useTime = endTime - startTime;
                            // Replaces the first item's path so the caller receives the output
                            // file.
                            first.path = result.dealResultEntity.getOutputFilePath();
                            first.mediaType = 1;
                            // Stores a tag with the status and the elapsed time measured from
                            // before the request. Example: start 10000 ms and end 13500 ms give
                            // 3500.
                            CloudEffectStorageManager.getInstance().putTag(result.dealResultEntity.getOutputFilePath(), result.status, useTime);
                        }
                        mIsCloudEffectRunning = false;
                        returnResultToCaller();
                    }

                    @Override
                    public void onFailure(CloudEffectUseResultBean result, Throwable e) {
                        Debugger.logError(TAG, "onError" + e.getMessage());
                        // With the network down the network message is shown, otherwise the
                        // generic failure message. Either way the selection is returned without
                        // the effect.
                        if (!NetworkUtils.isNetworkActive(hostActivity)) {
                            ScreenUtils.showToast(hostActivity,
                                    com.coloros.videoeditor.main.R.string.network_abnormal_effect_generation);
                        } else {
                            ScreenUtils.showToast(hostActivity,
                                    com.coloros.videoeditor.main.R.string.cloud_effect_use_failed);
                        }
                        mIsCloudEffectRunning = false;
                        returnResultToCaller();
                    }
                });
        return true;
    }

    /**
     * Returns the import position, entry mode and experiment values to the caller with RESULT_OK
     * and finishes the activity. Null or empty experiment values become empty strings.
     */
    public void returnResultToCaller() {
        Intent data = new Intent();
        data.putExtra("editor_is_from_import_clip", false);
        data.putExtra("Import Position", importPosition);
        if (pickedWrapperItems != null && pickedWrapperItems.size() > 0) {
            // Flags a normal compile when any wrapped items were picked.
            data.putExtra("import_add_is_normal_compile", true);
        }
        // This later put replaces the false above, so the caller reads true.
        data.putExtra("editor_is_from_import_clip", true);
        data.putExtra("from_where_to_pickmaterials", mFromWhere);
        data.putExtra("expId", TextUtils.isEmpty(mExpId) ? "" : mExpId);
        data.putExtra("expParam", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Every condition must hold: AI-editor launch, network, not make-same-video, no movie aspect
     * ratio, the overseas check held in cn, not AI-template mode, recommendation not disabled, and
     * not a reselect. If any one fails, onDoGoEditor goes straight to the editor.
     */
    public boolean needRecommendTemplate() {
        boolean movieTemplate = PickerUtils.checkAspectRatio(mFromAiEditor);
        boolean cn = SystemUtils.isOverseaUser();
        Debugger.logDebug(TAG, "needRecommendTemplate, movieTemplate = "
                + movieTemplate + ", cn = " + cn + ",mAiTemplateNeedDownload:" + isAiTemplate);
        return mFromAiEditor && NetworkUtils.isConnected(hostActivity)
                && !isMakeSameVideo && !movieTemplate && cn && !isAiTemplate && !mIsRecommendDisabled && !mFromReselectMaterial;
    }

    /**
     * Conversion fills the band above 90, split evenly across steps: value = base + 65 + progress
     * × 0.1 × (1 / maxStep). Example: base 25, progress 100 and maxStep 2 give 25 + 65 + 5 = 95.
     * maxStep of 1 or less uses a factor of 1, giving 100.
     */
    @Override
    public void onConvertProgress(int progress) {
        super.onConvertProgress(progress);
        double pageProgress = 1.0D;
        if (maxStep > 1) {
            pageProgress = 1.0D / maxStep;
        }
        progressValue = (int) (progressBase + 65 + progress * 0.1D * pageProgress);
    }

    @Override
    protected void refreshSelection() {
        // Overseas-entry mode refreshes the picker state instead of running the base selection
        // refresh.
        if (mIsMaterialOverseaEnter) {
            refreshPickerState();
        } else {
            super.refreshSelection();
        }
    }

    /**
     * The label cache is read once, when the launch is requested. If the A/B-test result is
     * pending, the runnable is parked and runPendingRunnable starts it later. Otherwise it is
     * handed to runOnUiThread.
     */
    protected void startEditorActivity(Activity activity, boolean newProject) {
        Map<String, Map<String, Float>> resultMap = mIdentifyLabelHelper == null ? null :
                mIdentifyLabelHelper.getLabelCache();
        Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                Debugger.logDebug(TAG, "startEditorActivity");
                // Only one editor launch per resume; later calls return here.
                if (mHasJumpedToEditor) {
                    Debugger.logDebug(TAG, "startEditorActivity HasJumpToEditorActivity return");
                    return;
                }
                // Reselect launches return the recommendation extras to the caller instead of
                // opening a new editor.
                if (mFromReselectMaterial) {
                    Intent result = new Intent();
                    putRecommendTemplateExtras(result);
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                    return;
                }
                List<PickerUtils.PickerItemInfo> pickedItems = PickerUtils.getPickedItems();
                ArrayList<List<String>> labels = new ArrayList<>();
                List<String> labelList;
                StringBuilder labelInfo = new StringBuilder();
                if (pickedItems != null) {
                    int size = pickedItems.size();
                    // Builds one label list per picked item and a detail string joined by "||",
                    // attaching classifier results by path. Example for two items:
                    // "image*3000*gallery_label*cat@dog||video*5000*real_time*beach".
                    for (int i = 0; i < size; i++) {
                        PickerUtils.PickerItemInfo info = pickedItems.get(i);
                        labelList = info.labelNames;
                        labels.add(labelList);
                        Map<String, Float> classifierLabel = resultMap == null ? null : resultMap.get(info.path);
                        info.classifierLabel = classifierLabel;
                        appendLabelDetail(labelInfo, info);
                        if (i != size - 1) {
                            labelInfo.append("||");
                        }
                    }
                }
                Debugger.logDebug(TAG, "startEditorActivity, labelDetailInfo:" + labelInfo.toString());
                Intent timelineIntent = new Intent(activity, EditorActivity.class);
                timelineIntent.putExtra("key_clip_lable", labels);
                timelineIntent.putExtra("key_lable_detail", labelInfo.toString());
                // Records the strategy, may add the recommend list and experiment extras, and
                // resets the recommend id and list.
                putRecommendTemplateExtras(timelineIntent);
                // The AI experience id is added only for AI-editor launches when an experiment id
                // is stored in default shared preferences.
                if (mFromAiEditor && !TextUtil.isEmpty(
                        PreferenceManager.getDefaultSharedPreferences(hostActivity).getString(
                                "ai_material_ab_test_pref_expid", null))) {
                    timelineIntent.putExtra("ai_editor_material_experience_id", getAiExperienceId());
                }
                timelineIntent.putExtra("from_where_to_pickmaterials", mFromWhere);
                Intent intent = activity.getIntent();
                timelineIntent.putExtra("KEY_IS_ACTIVITY_START_FROM_WEB",
                        intent.getBooleanExtra("KEY_IS_ACTIVITY_START_FROM_WEB", false));
                timelineIntent.putExtra("editor_is_from_import_clip", false);
                // New projects tell the editor that a converted file exists.
                if (newProject) {
                    timelineIntent.putExtra("editor_has_convert_file", true);
                }
                if (pickedWrapperItems.size() > 0) {
                    timelineIntent.putExtra("import_add_is_normal_compile", true);
                }
                // Marks the loading dialog as not dismissed. processMaterialPickImport rejects new
                // imports until it is dismissed.
                loadingDismissed = false;
                refreshSelection();
                timelineIntent.putExtra("editor_is_ai_editor", mFromAiEditor);
                timelineIntent.putExtra("editor_music_id", mEditorMusicId);
                timelineIntent.putExtra("key_from", mFromSource);
                if (oapsUri != null) {
                    timelineIntent.putExtra("oaps_url", oapsUri.toString());
                }
                timelineIntent.putExtra("expId", TextUtils.isEmpty(mExpId) ? "" : mExpId);
                timelineIntent.putExtra("expParam", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);
                timelineIntent.putExtra("KEY_IS_ACTIVITY_START_FROM_WEB",
                        intent.getBooleanExtra("KEY_IS_ACTIVITY_START_FROM_WEB", false));
                refreshSelection();
                timelineIntent.putExtra("unlock_material_id", unlockMaterialId);
                timelineIntent.putExtra("limitTaskId", taskDecoratorInfo);
                // The make-same-video flag is passed once and then cleared.
                if (isMakeSameVideo) {
                    timelineIntent.putExtra("is_click_button_make_same_video", true);
                    isMakeSameVideo = false;
                }
                // Hides the picker guide through the main handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        materialImportPicker.setGuideVisible(View.GONE);
                    }
                });

                StatisticsEvent event = getPickStatistics().createEvent("media_select");
                if (isMakeSameVideo) {
                    event.putParam("is_guide", "true");
                } else {
                    event.putParam("is_guide", "false");
                }
                getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event));
                String sourcePage = intent.getStringExtra("source_page");
                String sourceFunction = intent.getStringExtra("source_function");
                String sourceFunctionCategory = intent.getStringExtra("source_function_category");
                String sourceFunctionId = intent.getStringExtra("source_function_id");
                String sourceFunctionCategoryPosition = intent.getStringExtra("source_function_category_position");
                String sourceFunctionPosition = intent.getStringExtra("source_function_position");
                String expId = intent.getStringExtra("expId");
                // Read back from the new intent, where it already holds the fragment's parameter,
                // or an empty string.
                String expParam = timelineIntent.getStringExtra("expParam");
                timelineIntent.putExtra("source_page", sourcePage);
                timelineIntent.putExtra("source_function", sourceFunction);
                timelineIntent.putExtra("source_function_category", sourceFunctionCategory);
                timelineIntent.putExtra("source_function_id", sourceFunctionId);
                timelineIntent.putExtra("source_function_category_position", sourceFunctionCategoryPosition);
                timelineIntent.putExtra("source_function_position", sourceFunctionPosition);
                timelineIntent.putExtra("muti_template_id", intent.getStringExtra("muti_template_id"));

                // An experiment id from the launching intent takes precedence and is paired with
                // the fragment's parameter. Without one, the fragment's own id and parameter are
                // used.
                if (!TextUtil.isEmpty(expId)) {
                    timelineIntent.putExtra("expId", expId);
                    timelineIntent.putExtra("expParam", expParam);
                } else {
                    timelineIntent.putExtra("expId", mExpId);
                    timelineIntent.putExtra("expParam", mExpParam);
                }
                timelineIntent.putExtra("sample_id", intent.getStringExtra("sample_id"));
                // Passes whether the user reordered the items; only ImportMaterialSelectPicker
                // provides this.
                if (materialImportPicker instanceof ImportMaterialSelectPicker) {
                    timelineIntent.putExtra("is_order", ((ImportMaterialSelectPicker) materialImportPicker).isOrderChanged());
                }
                // Request code 102 identifies the editor result.
                startActivityForResult(timelineIntent, 102);
                // Experiment values and the parked runnable are cleared so they do not carry over
                // into the next launch.
                mExpId = null;
                mExpParam = null;
                mHasJumpedToEditor = true;
                mPendingRunnable = null;
            }
        };
        if (mIsAbTestPending) {
            Debugger.logDebug(TAG, "startEditorActivity cache runnable");
            mPendingRunnable = startRunnable;
        } else {
            activity.runOnUiThread(startRunnable);
        }
    }

    /**
     * Appends one item as type*duration*source*labels. The source is gallery_label (from
     * labelNames) or real_time (classifier keys), and gallery labels win. Labels are joined by
     * "@". Example: an image of duration 3000 labelled cat and dog gives
     * "image*3000*gallery_label*cat@dog"; with no labels it gives "image*3000*null*null".
     */
    private void appendLabelDetail(StringBuilder labelDetailInfo, PickerUtils.PickerItemInfo info) {
        labelDetailInfo.append(info.isPicture() ? "image" : "video").append("*")
                .append(info.duration).append("*");
        Iterator<String> iterator = null;
        if (info.labelNames != null && !info.labelNames.isEmpty()) {
            iterator = info.labelNames.iterator();
            labelDetailInfo.append("gallery_label").append("*");
        } else if (info.classifierLabel != null && !info.classifierLabel.isEmpty()) {
            iterator = info.classifierLabel.keySet().iterator();
            labelDetailInfo.append("real_time").append("*");
        }
        if (iterator != null) {
            // The "@" separator is written only between labels, never after the last one.
            boolean hasNext = iterator.hasNext();
            while (hasNext) {
                labelDetailInfo.append(iterator.next());
                hasNext = iterator.hasNext();
                if (hasNext) {
                    labelDetailInfo.append("@");
                }
            }
        } else {
            labelDetailInfo.append("null").append("*").append("null");
        }
    }

    /**
     * Uses the timeline stored under data_timeline. When it carries the recommended template id,
     * the strategy becomes mRecommendSource and the recommend list and experiment values go into
     * the intent; a mismatch only logs. Example: recommended 42 with timeline template 42 applies,
     * 42 against 7 does not. The strategy is always recorded.
     */
    private void putRecommendTemplateExtras(Intent intent) {
        Object timelineObject = IntentDataHolder.getInstance().getExtra("data_timeline");
        if (timelineObject instanceof ITimeline) {
            ITimeline timeline = (ITimeline) timelineObject;
            int recommendTemplateId = mRecommendTemplateId;
            if (recommendTemplateId != -1) {
                int timelineTemplateId = timeline.getTemplateId();
                if (recommendTemplateId == timelineTemplateId) {
                    mRecommendStrategy = mRecommendSource;
                    intent.putIntegerArrayListExtra("recommend_template_list", mRecommendTemplateIdList);
                    intent.putExtra("expId", mExpId);
                    intent.putExtra("expParam", mExpParam);
                } else {
                    Debugger.logWarn(TAG, "startEditorActivity recommendTemplate not apply,recommendTemplate resource may download failed");
                }
            }
        }
        StatisticDataHelper.getInstance().put("recommend_strategy", mRecommendStrategy);
        mRecommendTemplateId = -1;
        mRecommendTemplateIdList = null;
    }

    /**
     * Centered, wide layout with a text label. It is used when the picker is attached or the
     * switch turns on. moveVoiceInputButton switches to the compact corner layout.
     */
    private void showVoiceInput() {
        if (mVoiceInputCard != null) {
            mVoiceInputCard.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVoiceInputCard.getLayoutParams();
            lp.width = (int) (getResources().getDimension(R.dimen.voice_input_btn_width));
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.voice_input_btn_margin_bottom);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mVoiceInputCard.requestLayout();
            if (mVoiceInputText != null) {
                mVoiceInputText.setText(getString(com.coloros.videoeditor.main.R.string.voice_filming));
                mVoiceInputText.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dp_2));
            }
        }
    }

    /**
     * Compact form once the guide is shown: width equals height, pinned to the end, above
     * bottomPadding plus 14dp, with the text removed.
     */
    private void moveVoiceInputButton() {
        if (mVoiceInputCard != null) {
            mVoiceInputCard.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVoiceInputCard.getLayoutParams();
            lp.width = lp.height;
            lp.bottomMargin = bottomPadding + (int) getResources().getDimension(R.dimen.dp_14);
            lp.setMarginEnd((int) getResources().getDimension(R.dimen.dp_24));
            lp.addRule(RelativeLayout.ALIGN_PARENT_END, contentView.getId());
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            mVoiceInputCard.requestLayout();
            if (mVoiceInputText != null) {
                mVoiceInputText.setText("");
                mVoiceInputText.setCompoundDrawablePadding(0);
            }
        }
    }

    @Override
    protected void onViewInit(View contentView) {
        super.onViewInit(contentView);
        // Loads the switch state that the observer registered in onCreate reacts to. It relies on
        // mVoiceConfigModel created there.
        mVoiceConfigModel.loadSwitchState();
        initSelectedItemPicker();
    }

    @Override
    protected void onGuideShown(int count) {
        super.onGuideShown(count);
        moveVoiceInputButton();
    }

    @Override
    protected void onPickerAttached() {
        super.onPickerAttached();
        showVoiceInput();
    }

    /**
     * Items with gallery labels count as labeled and add their labels. Unlabeled items use
     * classifier results from the cache, keyed by path. If every unlabeled item has a result, the
     * request goes out now. Otherwise recommendAfterClassify runs after 1000 ms when online, or 0
     * ms when offline.
     */
    private void startRecommendTemplate(boolean newProject) {
        List<PickerUtils.PickerItemInfo> pickerItemInfos = PickerUtils.getPickedItems();
        Map<String, Map<String, Float>> resultInfo = new HashMap<>();
        if (mIdentifyLabelHelper != null) {
            resultInfo = mIdentifyLabelHelper.getLabelCache();
        }
        HashMap<String, Integer> identifyLabels = new HashMap<>();
        Debugger.logDebug(TAG, "start recommendTemplate resultInfo size " + resultInfo.size()
                + ", pickerItemInfos size:" + pickerItemInfos.size());
        boolean canRecommend = true;
        int labeledCount = 0;
        int unlabeledCount = 0;
        List<PickerUtils.PickerItemInfo> unresolvedList = new ArrayList<>();
        for (PickerUtils.PickerItemInfo info : pickerItemInfos) {
            // Example: three items, two with gallery labels and one with a cached classifier
            // result, give labeledCount 2, unlabeledCount 1 and canRecommend true.
            if (info.labelNames != null && !info.labelNames.isEmpty()) {
                labeledCount++;
                IdentifyLabelHelper.accumulateLabelCounts(identifyLabels, info.labelNames);
            } else {
                unlabeledCount++;
                Map<String, Float> identifyResult = resultInfo.get(info.path);
                if (identifyResult == null || identifyResult.isEmpty()) {
                    canRecommend = false;
                    unresolvedList.add(info);
                }
                IdentifyLabelHelper.accumulateLabelCounts(identifyLabels, identifyResult);
            }
        }
        Debugger.logDebug(TAG, "start recommendTemplate canRecommend " + canRecommend);
        if (canRecommend) {
            requestRecommendTemplate(newProject, pickerItemInfos.size(), identifyLabels, labeledCount, unlabeledCount);
        } else {
            Debugger.logError(TAG, "start recommendTemplate classifier no complete!");
            final int finalLabeledCount = labeledCount;
            final int finalUnlabeledCount = unlabeledCount;
            // Gives classification one more second when online; offline it continues immediately.
            MainSwitchHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Debugger.logDebug(TAG, "onSuccess, delay 1s");
                    recommendAfterClassify(newProject, finalLabeledCount, finalUnlabeledCount,
                            pickerItemInfos.size(), unresolvedList, identifyLabels);
                }
            }, NetworkUtils.isConnected(getContext()) ? 1000 : 0);
        }
    }

    /**
     * Cancels the remaining classification, then merges whatever results are now cached for each
     * unresolved item into the label counts. The request then goes out even if some items still
     * have no labels.
     */
    private void recommendAfterClassify(boolean newProject, int labeledCount, int unlabeledCount, int pickSize,
                                        List<PickerUtils.PickerItemInfo> list, HashMap<String, Integer> labels) {
        if (mIdentifyLabelHelper != null) {
            mIdentifyLabelHelper.cancelIdentifyLabel();
        }
        for (PickerUtils.PickerItemInfo info : list) {
            unlabeledCount++;
            if (mIdentifyLabelHelper != null) {
                IdentifyLabelHelper.accumulateLabelCounts(labels,
                        mIdentifyLabelHelper.getLabelCache().get(info.path));
            }
        }
        requestRecommendTemplate(newProject, pickSize, labels, labeledCount, unlabeledCount);
    }

    /**
     * Stores the label counts as JSON and the parse result for statistics, then starts the
     * request. The source is "gallery_label" only when labelCount equals pickSize and
     * classifierCount does not. Example: pickSize 3 with labelCount 3 gives "gallery_label", while
     * labelCount 2 gives "media_parse".
     */
    private void requestRecommendTemplate(boolean newProject, int pickSize, HashMap<String, Integer> identifyLabels, int labelCount, int classifierCount) {
        StatisticDataHelper.getInstance().put("parse_info", new Gson().toJson(identifyLabels));
        StatisticDataHelper.getInstance().put("parse_result", "identify_sucess");
        UserSegmentSelector segmentSelector = new UserSegmentSelector();
        segmentSelector.setPickerItemList(PickerUtils.getPickedItems());
        identifyLabelRecommend(identifyLabels, newProject, segmentSelector);
        if (classifierCount == pickSize) {
            mRecommendSource = "media_parse";
        } else if (labelCount == pickSize) {
            mRecommendSource = "gallery_label";
        } else {
            mRecommendSource = "media_parse";
        }
    }

    private void disposeRecommendRequest() {
        if (recommendDisposable != null && !recommendDisposable.isDisposed()) {
            recommendDisposable.dispose();
        }
    }

    /**
     * Replaces any earlier request. If the response's first template id is above 0, the id, list
     * and experiment values are stored and the flow continues with that template, fetching the
     * list first if the template is not known. With no usable id, or on error, a timeline built
     * from mRecommendId is stored and the editor opens.
     */
    private void identifyLabelRecommend(HashMap<String, Integer> autoLabelNames,
                                        boolean isEditorFlow, final UserSegmentSelector segmentSelector) {
        disposeRecommendRequest();
        recommendDisposable = TemplateManager.getInstance()
                .requestRecommendTemplateList(autoLabelNames, null)
                .subscribe(new Consumer<RecommendTemplateBean>() {
                    @Override
                    public void accept(RecommendTemplateBean recommendTemplateBean) throws Exception {
                        Debugger.logDebug(TAG, "identifyLabelSuccess response: " + recommendTemplateBean);
                        boolean hasRecommendTemplate = false;
                        if (recommendTemplateBean != null) {
                            ArrayList<Integer> recommendList = recommendTemplateBean.getTemplateIdList();
                            if (recommendList != null && recommendList.size() != 0) {
                                int recommendTemplateId = recommendList.get(0);
                                if (recommendTemplateId > 0) {
                                    hasRecommendTemplate = true;
                                    mRecommendTemplateId = recommendTemplateId;
                                    mRecommendTemplateIdList = recommendList;
                                    mExpId = recommendTemplateBean.getExpItemId();
                                    mExpParam = recommendTemplateBean.getExpParam();

                                    boolean needRequestTemplateList = needRequestTemplateList(recommendTemplateId);
                                    Debugger.logDebug(TAG, "identifyLabelSuccess getVideoTemplate onSuccess, needRequestTemplateList = "
                                            + needRequestTemplateList);
                                    FragmentActivity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    if (needRequestTemplateList) {
                                        requestNetworkTemplate(activity, isEditorFlow, recommendTemplateId, segmentSelector);
                                    } else {
                                        prepareRecommendTemplate(activity, isEditorFlow, segmentSelector, recommendTemplateId);
                                    }
                                }
                            }
                        }
                        // Fallback: stores the default recommended timeline in IntentDataHolder
                        // before launching.
                        if (!hasRecommendTemplate) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            ITimeline timeline = RecommendManager.getInstance().recommendTimeline(mRecommendId, segmentSelector.getPickerItemList());
                            IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                            startEditorActivity(activity, isEditorFlow);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logDebug(TAG, "identifyLabelSuccess error:" + throwable.getMessage());
                        ITimeline timeline = RecommendManager.getInstance().recommendTimeline(mRecommendId, segmentSelector.getPickerItemList());
                        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        startEditorActivity(activity, isEditorFlow);
                    }
                });
    }

    /**
     * True when the template manager does not know the template yet, so the list must first be
     * fetched from the network.
     */
    private boolean needRequestTemplateList(int recommendTemplateId) {
        Template template = TemplateManager.getInstance().getTemplate(recommendTemplateId);
        return template == null;
    }

    /**
     * A known template either needs its music or zip downloaded first, or is applied now to a
     * timeline built from the picked items. An unknown template opens the editor without storing a
     * new timeline.
     */
    private void prepareRecommendTemplate(final Activity activity, final boolean isEditorFlow,
                                          final UserSegmentSelector segmentSelector, final int recommendTemplateId) {
        Template recommendTemplate = TemplateManager.getInstance().getTemplate(recommendTemplateId);
        Debugger.logDebug(TAG, "downloadTemplate: recommendTemplate = null?  " + (recommendTemplate == null));
        if (recommendTemplate != null) {
            boolean isNeedDownloadMusicOrZip = TemplateManager.getInstance().isNeedDownload(recommendTemplate.getEntity());
            Debugger.logDebug(TAG, "downloadTemplate: isNeedDownloadMusicOrZip =   " + isNeedDownloadMusicOrZip);
            if (isNeedDownloadMusicOrZip) {
                downloadRecommendTemplate(activity, isEditorFlow, segmentSelector, recommendTemplateId);
            } else {
                ITimeline destTimeline = PickerUtils.buildTimelineFirstSize(segmentSelector.getPickerItemList(), true);
                ITimeline timeline = recommendTemplate.applyToTimeline(destTimeline, segmentSelector);
                IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                startEditorActivity(activity, isEditorFlow);
            }
        } else {
            startEditorActivity(activity, isEditorFlow);
        }
    }

    private void downloadRecommendTemplate(final Activity activity, final boolean isEditorFlow,
                                           final UserSegmentSelector segmentSelector,
                                           final int recommendTemplateId) {
        // The listener holds only a weak reference, so a collected fragment does not receive the
        // result.
        TemplateManager.getInstance().downloadTemplateById(recommendTemplateId,
                new RecommendTemplateDownloadListener(recommendTemplateId, segmentSelector, isEditorFlow, new WeakReference<>(this)));
    }

    /**
     * Kept in a field so onDestroy can tell that a request was made and reset the template
     * manager.
     */
    private void requestNetworkTemplate(Activity activity, boolean isEditorFlow, int recommendTemplateId, UserSegmentSelector segmentSelector) {
        mRequestNetworkResourceListener = new RequestNetworkResourceListener(new WeakReference<>(MaterialFragment.this), isEditorFlow, recommendTemplateId, segmentSelector);
        TemplateManager.getInstance().requestTemplates(true, false, mRequestNetworkResourceListener);
    }

    private void downloadRecommendIcon(final TemplateEntity entity, final Activity activity,
                                       final boolean isEditorFlow, final UserSegmentSelector segmentSelector,
                                       final int recommendTemplateId) {
        // Downloads the icon with type 1. Its finish event (onErrorMessage) continues with
        // prepareRecommendTemplate, and a failure opens the editor without the recommendation.
        // onComplete records the path that cancelAllDownloads uses.
        TemplateManager.getInstance().downloadFile(entity, 1, new FileDownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onErrorMessage(String s) {
                Debugger.logDebug(TAG, "downloadIcon onFinish");
                prepareRecommendTemplate(activity, isEditorFlow, segmentSelector, recommendTemplateId);
            }

            @Override
            public void onFailed(int errorCode) {
                Debugger.logError(TAG, "downloadIcon onError:");
                startEditorActivity(activity, isEditorFlow);
            }

            @Override
            public void onComplete(String path) {
                mTemplateDownloadPath = path;
            }
        });
    }

    /**
     * Opens the story screen only when online. It records the calling activity as pre_page_id,
     * clears the red dot and reports a "story" selection.
     */
    @Override
    public void onGuideClick() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            ScreenUtils.showToast(context, com.coloros.videoeditor.main.R.string.template_operation_no_network);
            return;
        }
        Intent intent = new Intent(getContext(), WonderfulStoryActivity.class);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            intent.putExtra("pre_page_id", activity.getClass().getSimpleName());
        }
        startActivity(intent);
        WondefulStoryManager.getInstance().setNeedShowRedDot(getContext(), false);
        WonderfulStoryStatistics wonderfulStoryStatistics = new WonderfulStoryStatistics();
        wonderfulStoryStatistics.initWithContext(context);
        wonderfulStoryStatistics.setPrePageId(getPickStatistics().getPrePageId());
        wonderfulStoryStatistics.reportMediaSelect("story");
    }

    /**
     * Called by the replace sheet. Returns the extraction bundle with the import position and
     * compile flag, then finishes.
     */
    @Override
    public void onGenerate(Bundle bundle) {
        Intent data = new Intent();
        data.putExtra("editor_is_from_import_clip", false);
        data.putExtra("Import Position", importPosition);
        if (pickedWrapperItems != null && pickedWrapperItems.size() > 0) {
            data.putExtra("import_add_is_normal_compile", true);
        }
        // Replaces the false put above, so the caller reads true.
        data.putExtra("editor_is_from_import_clip", true);
        data.putExtra("extractInfo_bundle", bundle);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public boolean handleBackPressed() {
        // Undoes what onDoGoEditor did in mode 8 before the back stack pops the replace sheet.
        if (mFromWhere == 8) {
            if (mToolbar != null) {
                mToolbar.setVisibility(View.VISIBLE);
            }
            ScreenUtils.setTransparentBars(getActivity().getWindow(), true);
            if (materialImportPicker != null) {
                materialImportPicker.setPickViewVisible(View.VISIBLE);
                materialImportPicker.clearSelection();
            }
        }
        return super.handleBackPressed();
    }

    /**
     * Rejects items by orientation value: 8 silently, 1 with the unsupported-format toast, 2 with
     * the video-too-short toast, and 4 or 256 with the import-too-short toast. Any other value is
     * accepted.
     */
    @Override
    public boolean isItemCheckable(MediaItem item) {
        if (item.getOrientation() == 8) {
            return false;
        }
        if (item.getOrientation() == 1) {
            ScreenUtils.showToast(getContext(), R.string.material_format_not_support_import, Toast.LENGTH_SHORT);
            return false;
        }
        if (item.getOrientation() == 2) {
            ScreenUtils.showToast(getContext(), R.string.editor_add_video_time_too_short);
            return false;
        }
        if (item.getOrientation() == 4 || item.getOrientation() == 256) {
            ScreenUtils.showToast(getContext(), R.string.editor_import_too_short);
            return false;
        }
        return true;
    }

    /**
     * Besides the base cancellation, stops downloads, refreshes the selection, cancels the feed VO
     * task under its recorded path, and cancels a running cloud effect.
     */
    @Override
    protected void cancelConvertLoadingDialog() {
        super.cancelConvertLoadingDialog();
        Debugger.logDebug(TAG, "cancelConvertLoadingDialog");
        cancelAllDownloads();
        refreshSelection();
        if (mFeedVoDownloadPath != null) {
            NetTaskManager.getInstance().cancelTask(mFeedVoDownloadPath, true);
        }
        if (mIsCloudEffectRunning) {
            CloudEffectUseManager.getInstance().cancelRequest(mCloudEffectTaskId);
        }
    }

    /**
     * Sets needRedownload so the next onDoGoEditor starts the material download again. It also
     * destroys the classifier helper and stops the recommendation request, the recommended icon
     * task, and the template manager's downloads and requests.
     */
    private void cancelAllDownloads() {
        if (mIdentifyLabelHelper != null) {
            mIdentifyLabelHelper.destroy();
        }
        needRedownload = true;
        disposeRecommendRequest();
        NetTaskManager.getInstance().cancelTask(mTemplateDownloadPath, true);
        TemplateManager.getInstance().disposeDownloads();
        TemplateManager.getInstance().disposeRequest();
    }

    /**
     * Reported only when the host is a MaterialPickerActivity with a time-statistics object. Size
     * is null on failure, and the fail reason is null on success.
     */
    private void reportDownloadStatistic(String function, String size, long downloadDuration, String downloadStatus, String downloadFailReason) {
        Activity activity = getActivity();
        if (activity instanceof MaterialPickerActivity) {
            MaterialPickerActivity materialPickerActivity = (MaterialPickerActivity) activity;
            TimeConsumingStatistics timeStatistic = materialPickerActivity.getTimeStatistics();
            if (timeStatistic != null) {
                StatisticsEvent event = timeStatistic.createEvent("resource_download");
                event.putParam("function", function);
                event.putParam("function_id", mMaterialId);
                event.putParam("resource_size", size);
                event.putParam("function_position", String.valueOf(materialPickerActivity.getSourceFunctionPosition()));
                event.putParam("download_duration", String.valueOf(downloadDuration));
                event.putParam("download_status", downloadStatus);
                event.putParam("download_fail_reason", downloadFailReason);
                timeStatistic.dispatchReport(new BaseStatistic.EventReport(event));
            }
        }
    }

    /**
     * Disposes subscriptions and cancels the current download. It resets the template manager if a
     * network template request was made, and pauses resources in AI-template mode. It then stops
     * all downloads and the recommendation and A/B-test requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposables != null) {
            mDisposables.dispose();
            mDisposables = null;
        }
        if (mDownloadTaskKey != null) {
            NetTaskManager.getInstance().cancelTask(mDownloadTaskKey, true);
        }
        if (mRequestNetworkResourceListener != null) {
            mRequestNetworkResourceListener = null;
            TemplateManager.getInstance().reset();
        }
        if (isAiTemplate) {
            DownloadManager.pauseAllResources();
        }
        cancelAllDownloads();
        MusicInTemplateManager.getInstance().reset();
        disposeRecommendRequest();
        mVoiceConfigModel.clearDisposables();
        if (mAbTestDisposable != null && !mAbTestDisposable.isDisposed()) {
            mAbTestDisposable.dispose();
        }

    }

    /**
     * Holds the fragment weakly so a pending template list request does not keep it alive; a
     * collected fragment ignores the result.
     */
    static class RequestTemplateListListener implements OnLoadingListener<TemplateEntity> {

        WeakReference<MaterialFragment> fragmentRef;

        public RequestTemplateListListener(MaterialFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLoadingFinish(int index, List<TemplateEntity> result) {
            MaterialFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Looks for mTemplateId in the returned list. The first matching entity is passed on,
            // or null when nothing matches or the list is empty.
            TemplateEntity findTemplate = null;
            if (result != null && !result.isEmpty()) {
                for (TemplateEntity entity : result) {
                    Debugger.logDebug(TAG, "downloadAiTemplate getTemplateId:" + entity.getTemplateId());
                    if (entity.getTemplateId() == fragment.mTemplateId) {
                        findTemplate = entity;
                        break;
                    }
                }
            }
            Debugger.logDebug(TAG, "downloadAiTemplate onLoadingFinish");
            fragment.downloadTemplateIcon(findTemplate);
        }

        @Override
        public void onItemLoaded(TemplateEntity item) {}

        @Override
        public void onItemUpdated(int index, TemplateEntity item) {}

        @Override
        public void onLoadingError(int index) {
            Debugger.logError(TAG, "downloadAiTemplate onLoadingError");
            MaterialFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // On a loading error, shows the error toast and closes the conversion dialog.
            fragment.showLoadingError();
            fragment.dismissConvertDialog();
        }
    }

    /**
     * Music download callbacks. Progress maps into the dialog band, success saves the file and
     * finishes on the UI thread, and failure marks the download failed.
     */
    static final class DownloadTemplateMusicListener implements DownloadFileListener {
        final WeakReference<MaterialFragment> fragmentRef;
        final TemplateMusicVO templateMusic;

        public DownloadTemplateMusicListener(MaterialFragment fragment,
                                             TemplateMusicVO templateMusic) {

            fragmentRef = new WeakReference<>(fragment);
            this.templateMusic = templateMusic;
        }

        @Override
        public void onProgress(int progress) {
            MaterialFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Debugger.logDebug(TAG,
                    "DownloadTemplateMusicListener onProgress :" + progress
                            + ",mIsMaterialOverSeaEnter:" + fragment.mIsMaterialOverseaEnter);
            fragment.updateDownloadProgress(progress);
        }

        @Override
        public void onSuccess(String filePath) {
            Debugger.logDebug(TAG, "DownloadTemplateMusicListener onFinish");
            MaterialFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // An empty path means no file was produced. The user is told only while waiting, and
            // nothing is saved.
            if (TextUtils.isEmpty(filePath) && fragment.isUserWaiting()) {
                Context context =
                        AppUtil.getInstance().getAppGlobal().getApplication().getApplicationContext();
                ScreenUtils.showToast(context,
                        context.getString(com.coloros.videoeditor.main.R.string.extract_music_fail));
                return;
            }
            fragment.saveDownloadedMusic(templateMusic, filePath);
            // Posted to the content view, so the state change and the import run on the UI thread.
            fragment.contentView.post(new Runnable() {
                @Override
                public void run() {
                    // A finished download counts as base 25, giving a value of 90, the same as
                    // updateDownloadProgress at 100%.
                    fragment.progressBase = 25;
                    fragment.progressValue = fragment.progressBase + 65;
                    fragment.mIsDownloading = false;
                    if (fragment.importReady && fragment.isUserWaiting()) {
                        fragment.processMaterialPickImport();
                    }
                    fragment.notifyDownloadComplete();
                    Debugger.logDebug(TAG, "DownloadTemplateMusicListener onFinish");
                    fragment.mDownloadTaskKey = null;
                }
            });
        }

        @Override
        public void onFailure(String filePath) {
            MaterialFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Debugger.logError(TAG, "DownloadTemplateMusicListenter error: " + filePath);
            fragment.mDownloadTaskKey = null;
            // downloadFailed makes the next onMediaImport retry the download.
            fragment.downloadFailed = true;
            if (fragment.isUserWaiting()) {
                int tipId = com.coloros.videoeditor.main.R.string.template_material_merge_loading_error;
                Context context = AppUtil.getInstance().getAppGlobal().getApplication().getApplicationContext();
                ScreenUtils.showToast(context, context.getResources().getString(tipId));
            }
            fragment.dismissConvertDialog();
        }
    }

    /**
     * The finish event (onErrorMessage) marks the AI template ready, which may run a deferred
     * processPicker. A failure shows an error and closes the dialog.
     */
    static class TemplateDownloadListener implements RxDownloadListener {
        final WeakReference<MaterialFragment> fragmentRef;

        public TemplateDownloadListener(WeakReference<MaterialFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void onErrorMessage(String s) {
            MaterialFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onAiTemplateReady();
            }
        }

        @Override
        public void onSubscribe(Disposable disposable) {}

        @Override
        public void onProgress(int progress) {}

        @Override
        public void onFailed(int errorCode) {
            Debugger.logError(TAG, "downloadAiTemplateResource onError");
            MaterialFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showLoadingError();
                fragment.dismissConvertDialog();
            }
        }
    }

    /**
     * Finishes a recommended template download. If the template is now available, it is applied to
     * a timeline built from the picked items and the editor opens. On failure the default timeline
     * built with id -1 is used instead.
     */
    static class RecommendTemplateDownloadListener implements RxDownloadListener {
        final WeakReference<MaterialFragment> fragmentRef;
        private int recommendTemplateId;
        private UserSegmentSelector segmentSelector;
        private boolean isEditorFlow;

        public RecommendTemplateDownloadListener(int recommendTemplateId,
                                                 UserSegmentSelector segmentSelector,
                                                 boolean isEditorFlow,
                                                 WeakReference<MaterialFragment> fragmentRef) {
            this.recommendTemplateId = recommendTemplateId;
            this.segmentSelector = segmentSelector;
            this.fragmentRef = fragmentRef;
            this.isEditorFlow = isEditorFlow;
        }

        @Override
        public void onSubscribe(Disposable disposable) {}

        @Override
        public void onProgress(int progress) {}

        @Override
        public void onErrorMessage(String s) {
            // Both the reference and its target are checked for null.
            if (fragmentRef != null) {
                MaterialFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity == null) {
                        return;
                    }
                    Template recommendTemplate = TemplateManager.getInstance()
                            .getTemplate(recommendTemplateId);
                    Debugger.logDebug(TAG, "downloadMusicOrZip onFinish, template = null? " + (recommendTemplate == null));
                    if (recommendTemplate != null) {
                        ITimeline destTimeline = PickerUtils.buildTimelineFirstSize(segmentSelector.getPickerItemList(), true);
                        ITimeline timeline = recommendTemplate.applyToTimeline(destTimeline, segmentSelector);
                        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                    }
                    fragment.startEditorActivity(activity, isEditorFlow);
                }
            }
        }

        @Override
        public void onFailed(int errorCode) {
            Debugger.logError(TAG, "downloadMusicOrZip onError");
            if (fragmentRef != null) {
                MaterialFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity == null) {
                        return;
                    }
                    ITimeline timeline = RecommendManager.getInstance().recommendTimeline(
                            -1, segmentSelector.getPickerItemList());
                    IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                    fragment.startEditorActivity(activity, isEditorFlow);
                }
            }
        }
    }

    /**
     * Same timing pattern as the effect download. onComplete marks the start, and the finish
     * (onErrorMessage) and failure callbacks report a "sticker" statistic with the elapsed time.
     * Example: start 1000 ms and finish 1800 ms give 800.
     */
    static class StickerDownloadListener implements FileDownloadListener {
        WeakReference<MaterialFragment> fragmentRef;
        long downloadDuration = 0L;
        long downloadStartTime = 0L;

        public StickerDownloadListener(WeakReference<MaterialFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void onComplete(String filePath) {
            downloadStartTime = System.currentTimeMillis();
        }

        @Override
        public void onProgress(int progress) {
            MaterialFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.updateDownloadProgress(progress);
            }
        }

        @Override
        public void onErrorMessage(String filePath) {
            MaterialFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.mIsMaterialOverseaEnter) {
                    fragment.progressBase = 25;
                    fragment.progressValue = fragment.progressBase + 65;
                    fragment.mIsDownloading = false;
                    if (fragment.importReady && fragment.isUserWaiting()) {
                        fragment.processMaterialPickImport();
                    }
                }
                fragment.notifyDownloadComplete();
                fragment.mDownloadTaskKey = null;
                downloadDuration = System.currentTimeMillis() - downloadStartTime;
                fragment.reportDownloadStatistic("sticker", String.valueOf(FileUtil.getFileSize(filePath)), downloadDuration, "success", null);
            }
            // Logged even when the fragment is gone.
            Debugger.logDebug(TAG, "downloadSticker onFinish");
        }

        @Override
        public void onFailed(int errorCode) {
            MaterialFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Debugger.logDebug(TAG, "downloadSticker onError,errCode:" + errorCode);
            fragment.mDownloadTaskKey = null;
            fragment.downloadFailed = true;
            fragment.showLoadingError();
            fragment.dismissConvertDialog();
            downloadDuration = System.currentTimeMillis() - downloadStartTime;
            fragment.reportDownloadStatistic("sticker", null, downloadDuration, "fail", String.valueOf(errorCode));
        }
    }

    /**
     * Handles the template list fetched for a recommended id. A match continues with the icon
     * download. No match (with picked items) or a loading error opens the editor with a fallback
     * timeline.
     */
    private static class RequestNetworkResourceListener implements OnLoadingListener<TemplateEntity> {
        private WeakReference<MaterialFragment> fragmentRef;
        private boolean isEditorFlow;
        private int templateId;
        private UserSegmentSelector segmentSelector;

        private RequestNetworkResourceListener(WeakReference<MaterialFragment> fragmentRef, boolean isEditorFlow, int templateId, UserSegmentSelector segmentSelector) {
            this.fragmentRef = fragmentRef;
            this.isEditorFlow = isEditorFlow;
            this.templateId = templateId;
            this.segmentSelector = segmentSelector;
        }

        @Override
        public void onLoadingFinish(int index, List<TemplateEntity> result) {
            TemplateEntity templateEntity = null;
            if (result != null && !result.isEmpty()) {
                for (TemplateEntity entity : result) {
                    if (entity.getTemplateId() == templateId) {
                        templateEntity = entity;
                        break;
                    }
                }
            }
            Debugger.logDebug(TAG, "requestTemplateList onLoadingFinish，" +
                    "mTemplateId :" + templateId + ", templateEntity = null? " + (templateEntity == null));
            MaterialFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            // The fallback uses id -1 when the template is missing from the list. The error path
            // below uses the recommended id instead.
            if (templateEntity == null && segmentSelector.getPickerItemList() != null && segmentSelector.getPickerItemList().size() > 0) {
                ITimeline timeline = RecommendManager.getInstance().recommendTimeline(-1, segmentSelector.getPickerItemList());
                IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                fragment.startEditorActivity(activity, isEditorFlow);
                return;
            }

            fragment.downloadRecommendIcon(templateEntity, activity, isEditorFlow, segmentSelector, templateId);
        }

        @Override
        public void onItemLoaded(TemplateEntity item) {}

        @Override
        public void onItemUpdated(int index, TemplateEntity item) {}

        @Override
        public void onLoadingError(int index) {
            Debugger.logError(TAG, "requestTemplateList onLoadingError");
            MaterialFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            // With no picked items, an error does nothing and the editor is not opened.
            if (segmentSelector.getPickerItemList() != null && segmentSelector.getPickerItemList().size() > 0) {
                ITimeline timeline = RecommendManager.getInstance().recommendTimeline(templateId, segmentSelector.getPickerItemList());
                IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                fragment.startEditorActivity(activity, isEditorFlow);
            }

        }
    }

    @Override
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Only in mode 9: when the init event arrives, each item already selected in the picker is
     * checked again in mode 2, which also starts classification. The list then scrolls to the last
     * one.
     */
    protected void initSelectedItemPicker() {
        if (mFromWhere == 9) {
            LiveDataBus.getInstance().with("notice_my_moment_select_material_picker_init", Boolean.class)
                    .observe(this, new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean isInit) {
                            List<MediaItem> selectedItems = materialImportPicker.getSelectedItems();
                            Debugger.logDebug(TAG, "[initSelectedItemPicker] selectedItems" + selectedItems);
                            if (selectedItems != null) {
                                for (MediaItem item : selectedItems) {
                                    onItemChecked(item, true, 2);
                                }
                                if (selectedItems.size() > 0) {
                                    MediaItem item = selectedItems.get(selectedItems.size() - 1);
                                    scrollToLastSelect(item);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Removals need no extra handling here.
     */
    @Override
    public void onItemRemoved(MediaItem item, int index) {
        // no-op
    }

    @Override
    public void onItemCountUpdated(int count) {
        // no-op
    }

    /**
     * Always allows multiple selection.
     */
    @Override
    public boolean allowsMultiSelect() {
        return true;
    }
}
