package com.coloros.videoeditor.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.TemplateMaterialClipSelectPicker;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor.pojo.IResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadResult;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateCloudEffectInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMaterialClipInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.utils.IdentifyHeadAiAndMattingHelper;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.WrapperMediaItem;
import com.coloros.videoeditor.gallery.util.VideoTypeUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseRequestBean;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;
import com.coloros.videoeditor.threedcartoon.listener.OnCloudEffectImportListener;
import com.coloros.videoeditor.threedcartoon.listener.OnUseCloudEffectListener;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectStorageManager;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectUseManager;
import com.coloros.videoeditor.util.PickerUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.bean.GlobalStatisticBean;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateMaterialFragment extends BaseMaterialFragment<TemplateInfo> implements OnCloudEffectImportListener {

    /**
     * Also serves as the debounce key passed to ClickUtil.isFastClick in
     * processMaterialPickImport.
     */
    private static final String TAG = "TemplateMaterialFragment";
    /**
     * Preference key read with a default of true. It is saved as false just before the guide tip
     * is first shown, so later visits skip the tip.
     */
    private static final String TEMPLATE_GUIDE_TIP_VIEW_TAG = "is_first_show_choose_material_guide";
    /**
     * These three flags come from the fragment arguments in onCreateView and are forwarded
     * unchanged to the editor route. isFromTemplateGuide also gates the guide tip and sets the
     * is_guide statistic.
     */
    public boolean isFromTemplateGuide;
    public boolean isFromTemplateGuideWithSound;
    public boolean isFromUnlockMaterial;
    /**
     * Read from the "Template_Material_FROM" argument and forwarded as "key_from".
     */
    private String materialFrom;
    private int adFloatId;
    /**
     * Overwritten from the host intent in navigateToEditor just before they are forwarded, so
     * these initial false values only apply when the host is not a MaterialPickerActivity.
     */
    private boolean keepVoice = false;
    private boolean coverIsDynamic = false;
    /**
     * Stays false while the template timeline is still being fetched, and
     * processMaterialPickImport will not start a conversion until it is true. It is set to true
     * directly in createMaterialPicker when there is no clip info, or in
     * resourceDownloadListener.onSuccess.
     */
    private boolean timelineReady = false;
    /**
     * Set by checkNeedUpdateLicense when the downloaded timeline uses face stickers or
     * HeadAi/Matting clips; it makes onDoGoEditor wait for licenseUpdateListener. Nothing in this
     * class sets it back to false.
     */
    private boolean needUpdateLicense = false;
    /**
     * Parcelable taken from the host intent. When it is non-null, the timeline must be downloaded
     * first; when it is null, the timeline is treated as already available.
     */
    private TemplateMaterialClipInfo templateClipInfo;
    private GlobalStatisticBean globalStatisticBean;
    /**
     * Handle for the file download started in downloadTemplate; onDestroy disposes it if it is
     * still active.
     */
    private Disposable downloadDisposable;
    private String oapsUrl;
    /**
     * Replaced from the host intent in navigateToEditor. getIntegerArrayListExtra returns null
     * when the extra is absent, so it can reach TemplateFeedInfo as null.
     */
    private ArrayList<Integer> captionInfoList = new ArrayList<>();
    /**
     * Only set in onCreateView when arguments exist; otherwise showLoadingDialog and
     * updateProgressDialog pass null as the message.
     */
    private String loadingMessage;
    /**
     * Closed either by its own close button or by the "notice_material_root_view_click" event,
     * which also clears the reference.
     */
    private CommonTipView guideTipView;
    private String templateGuideType;


    /**
     * Adds a default "material_mode" of 2 without overriding a caller's value, and writes into the
     * caller's Bundle rather than a copy. For example, args holding material_mode 3 keep 3, while
     * null args become a new Bundle holding 2.
     */
    public static TemplateMaterialFragment newInstance(Bundle args) {
        TemplateMaterialFragment fragment = new TemplateMaterialFragment();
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
     * A positive import count shows the loading dialog with a delay. Zero or less sets
     * progressValue to 100, so the dialog reads as complete. Both paths then refresh the dialog.
     */
    @Override
    protected void onImportResult(int resultCount) {
        if (resultCount > 0) {
            showLoadingDialog(true);
        } else {
            progressValue = 100;
        }
        updateProgressDialog();
    }

    @Override
    protected void showSelectionBar() {
        if (bottomBarCallback != null) {
            bottomBarCallback.onBottomBarChanged(true, bottomPadding);
        }
    }

    /**
     * Guards against a finishing or destroyed host, because download and cloud-effect callbacks
     * can arrive after the activity has closed.
     */
    protected void showLoadingDialog(boolean delayShow) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            super.showLoading(delayShow, loadingMessage);
        }
    }

    /**
     * This fragment always reports no camera entry, clip-select mode and template mode to the base
     * class.
     */
    @Override
    protected boolean isCameraEnabled() {
        return false;
    }

    @Override
    protected boolean isClipSelectMode() {
        return true;
    }

    @Override
    protected boolean isTemplateMode() {
        return true;
    }

    /**
     * Hides the select-all, preview and count widgets. It reads limitDuration from the picker's
     * entry 0 and turns on the duration limit, so getItemValue can reject short items before
     * anything is selected. Finally it pads the list by bottomPadding so the bottom bar does not
     * cover it.
     */
    @Override
    protected void initSelectionState() {
        timelineAdapter.setShowSelectAll(false);
        timelineAdapter.setShowPreview(false);
        timelineAdapter.setShowCount(false);
        if (null != materialImportPicker) {
            limitDuration = materialImportPicker.getItemId(0);
            needDurationLimit = true;
        }
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(),
                bottomPadding);
    }

    @Override
    protected void refreshSelectedCount(boolean isSelectedOnly) {
        int albumCount = materialImportPicker == null ? 0 : materialImportPicker.getSelectedCount();
        if (null != timelineAdapter) {
            timelineAdapter.setSelectedCount(albumCount);
        }
    }

    /**
     * Returns true only when a conversion job was submitted. The guards run in order: timeline not
     * ready, fast repeat click, no picker or no selection list, and a loading dialog not yet
     * dismissed. Each guard returns false without converting.
     */
    @Override
    protected boolean processMaterialPickImport() {
        // While the timeline is still downloading, the progress dialog is shown instead.
        // resourceDownloadListener.onSuccess calls this method again once the timeline arrives and
        // the import has finished.
        if (!timelineReady) {
            showLoadingDialog(true);
            updateProgressDialog();
            showConvertDialog();
            return false;
        }
        if (ClickUtil.isFastClick(TAG)) {
            Debugger.logDebug(TAG, "processMaterialPickImport double click");
            return false;
        }
        Debugger.logDebug(TAG, "processMaterialPickImport start to edit");
        if (materialImportPicker == null) {
            return false;
        } else {
            if (materialImportPicker.getSelectedItems() == null) {
                return false;
            }
        }

        // loadingDismissed must be true before a launch. This blocks a second tap from starting
        // another conversion while the previous dialog is closing into the editor.
        if (!loadingDismissed) {
            Debugger.logError(TAG, "processMaterialPickImport click double when loading dialog dismiss and go to editor");
            return false;
        }

        // Clears the state of any earlier conversion before starting, and records
        // convertStartNanos so the elapsed conversion time can be measured from here.
        resetConvertState();
        editorLaunching.set(false);
        showLoadingDialog(true);
        updateProgressDialog();
        showConvertDialog();
        convertStartNanos = System.nanoTime();
        // processPicker runs on the application thread pool rather than the UI thread; the
        // submitted job is kept in convertJob.
        convertJob = BaseApplication.getInstance().getThreadPool().submit(
                new ThreadPool.Job<Void>() {
                    @Override
                    public Void run(ThreadPool.JobContext jc) {
                        Debugger.logDebug(TAG, "processMaterialPickImport processPicker Thread running");
                        processPicker();
                        return null;
                    }
                });
        return true;
    }

    @Override
    public boolean isItemCheckable(MediaItem mediaItem) {
        if (mediaItem.getState() == 8) {
            return false;
        } else if (mediaItem.getState() == 1) {
            ScreenUtils.showToast(getContext(),
                    com.coloros.videoeditor.gallery.R.string.material_format_not_support_import, 0);
            return false;
        } else if (mediaItem.getState() == 2) {
            ScreenUtils.showToast(getContext(), com.coloros.videoeditor.gallery.R.string.editor_add_video_time_too_short);
            return false;
        } else if (mediaItem.getState() == 4 || mediaItem.getState() == 256) {
            ScreenUtils.showToast(getContext(), com.coloros.videoeditor.gallery.R.string.editor_import_too_short);
            return false;
        }
        return true;
    }

    @Override
    public int getItemValue(MediaItem mediaItem) {
        if (!VideoTypeUtils.isSupportedMimeType(getContext(), mediaItem.getMediaTypeName())) {
            // 格式不支持
            return 1;
        } else if (!VideoTypeUtils.isLongEnough(mediaItem)) {
            // 视频时间太短
            return 2;
        } else if (needDurationLimit && !VideoTypeUtils.isDurationAtLeast(mediaItem, limitDuration / 1000L)) {
            return 4;
        } else if (materialImportPicker != null && materialImportPicker.getSelectedItems() != null
                && materialImportPicker.getSelectedItems().contains(mediaItem)) {
            // 导入的素材不支持重复添加
            return 8;
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection sets mIResourceProvider through the generated Autowired class, which resolves
        // it from the "/resource/api" route. Arguments are only read when a Bundle exists;
        // newInstance always supplies one.
        ARouter.getInstance().inject(this);
        if (null != getArguments()) {
            materialFrom = getArguments().getString("Template_Material_FROM");
            adFloatId = getArguments().getInt("Template_Material_AdFloatId");
            isFromTemplateGuide = getArguments().getBoolean("from_template_guide");
            isFromTemplateGuideWithSound = getArguments().getBoolean("from_template_guide_with_sound");
            isFromUnlockMaterial = getArguments().getBoolean("from_unlock_material");
            oapsUrl = getArguments().getString("oaps_url");
            globalStatisticBean = (GlobalStatisticBean) getArguments().getSerializable("global_statistic_bean");
            jumpFeedId = getArguments().getString("jump_feed_id");
            enterSource = getArguments().getString("enter_source");
            unlockMaterialId = getArguments().getLong("unlock_material_id");
            taskDecoratorInfo = (TaskDecoratorInfo) getArguments().getSerializable("limitTaskId");
            templateGuideType = getArguments().getString("from_template_guide_type");
            // Requires hostActivity to be non-null at this point.
            loadingMessage = hostActivity.getString(R.string.material_merge_progress_loading);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public BaseMaterialImportPicker<List<PickerUtils.PickerItemInfo>, TemplateInfo> createMaterialPicker() {
        String timelineId = getActivity().getIntent().getStringExtra("template_edit_clip_info");
        String feedId = getActivity().getIntent().getStringExtra("template_feed_id");
        ITimeline timeline = IntentDataHolder.getInstance().popExtra("data_timeline",
                ITimeline.class);
        templateClipInfo = getActivity().getIntent().getParcelableExtra(
                "key_template_material_clip_info");
        int scaleType = getActivity().getIntent().getIntExtra("template_scale_type", 0);
        TemplateInfo templateInfo;
        if (templateClipInfo != null) {
            templateInfo = new TemplateInfo(timeline, feedId, timelineId, scaleType, templateClipInfo.partTimeList);
        } else {
            mIsDownloading = false;
            timelineReady = true;
            progressBase = 25;
            progressValue = progressBase + 65;
            templateInfo = new TemplateInfo(timeline, feedId, timelineId, scaleType);
        }
        TemplateMaterialClipSelectPicker templateMaterialClipSelectPicker =
                new TemplateMaterialClipSelectPicker(getContext(), templateInfo, isFromTemplateGuide);
        // The picker reports cloud-effect imports back through onEffectsImported on this fragment.
        templateMaterialClipSelectPicker.setCloudEffectImportListener(this);
        return templateMaterialClipSelectPicker;
    }

    @Override
    public int[] getTabTitles() {
        // Tab order is all, video album, image album, then folders.
        return new int[]{R.string.template_screening_all, R.string.text_video_album, R.string.text_image_album,
                R.string.class_type_folder};
    }

    @Override
    public void onItemSelected(MediaItem mediaItem, int position) {
        timelineAdapter.updateItem(mediaItem);
        needDurationLimit = true;
        limitDuration = materialImportPicker.getItemId(materialImportPicker.getMaxSelectCount());
        timelineAdapter.refreshAll();
    }

    @Override
    public void onItemUnselected(int currPosition, MediaItem mediaItem) {
        if (timelineAdapter != null) {
            timelineAdapter.setItemSelected(mediaItem, false);
        }
        if (materialImportPicker.getSelectedItems() != null && !materialImportPicker.getSelectedItems().contains(mediaItem)) {
            pickerMediaSet.remove(mediaItem);
            // Removal goes through the iterator so that deleting during the loop does not throw
            // ConcurrentModificationException. Every wrapper holding this item is removed, not
            // just the first one.
            Iterator<WrapperMediaItem> iterator = pickedWrapperItems.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().mMediaItem.equals(mediaItem)) {
                    iterator.remove();
                }
            }
        }
        refreshSelectedCount(true);
        Debugger.logDebug(TAG, "onMediaItemUnSelected currPosition:" + currPosition);
        if (timelineAdapter != null) {
            if (materialImportPicker.getSelectedItems() != null && materialImportPicker.getSelectedItems().contains(mediaItem)) {
                timelineAdapter.updateItem(mediaItem);
            }
            limitDuration = materialImportPicker.getItemId(materialImportPicker.getMaxSelectCount());
            timelineAdapter.refreshAll();
        }
        StatisticsEvent event = getPickStatistics().createEvent("media_deselect");
        event.putParam("deselect_type", "3");
        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    protected boolean isPreviewEnabled() {
        return false;
    }

    @Override
    public void onItemChecked(MediaItem mediaItem, boolean needCrop, int position) {
        if (needCrop) {
            if (position == 2 || position == 4) {
                updatePickerSelection(mediaItem, needCrop, position, true, false, true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener removes itself on its first call, so the tip is placed once, after
        // tabLayout has been laid out and can serve as the anchor. The preference is saved as
        // false before the tip is shown, so the tip appears on at most one visit.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (!((Activity) getContext()).isFinishing()) {
                            if (VideoUtils.getBoolean(getContext(),
                                    TEMPLATE_GUIDE_TIP_VIEW_TAG, true) && isFromTemplateGuide) {
                                VideoUtils.saveBoolean(getContext(), TEMPLATE_GUIDE_TIP_VIEW_TAG, false);
                                guideTipView =
                                        new CommonTipView(getContext(), 104, 4);
                                // Quantity 1 selects the singular plural form and also fills the
                                // single format argument.
                                guideTipView.setText(getResources().getQuantityString(R.plurals.same_template_guide_choose_tip,
                                        1, 1));
                                guideTipView.setCloseVisible(true);
                                int pdBottom = (int) hostActivity.getResources().getDimension(
                                        com.coloros.common.R.dimen.user_guide_tip_margin_anchor_view);
                                guideTipView.setPaddingBottom(pdBottom);
                                guideTipView.showTipView(tabLayout);
                                guideTipView.setCloseListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        guideTipView.dismissAndRelease();
                                    }
                                });
                            }
                        }
                    }
                });

        // The host activity is cast to LifecycleOwner, so this observer lives only as long as that
        // activity. Any root-view click event closes the tip and drops the reference.
        LiveDataBus.getInstance().with("notice_material_root_view_click", String.class).observe(
                (LifecycleOwner) getContext(), new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if (guideTipView != null) {
                            guideTipView.dismissAndRelease();
                            guideTipView = null;
                        }
                    }
                });
    }

    /**
     * Registered by onDoGoEditor when a license update is needed. When the update completes, it
     * navigates only if the host activity is still alive. onDestroy unregisters it.
     */
    private IdentifyHeadAiAndMattingHelper.OnLicenseUpdateListener licenseUpdateListener =
            new IdentifyHeadAiAndMattingHelper.OnLicenseUpdateListener() {
                @Override
                public void onLicenseUpdated() {
                    Activity activity = hostActivity;
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        Debugger.logDebug(TAG, " form onUpdateFinish jump");
                        navigateToEditor(activity);
                    } else {
                        Debugger.logDebug(TAG, " onUpdateFinish ,activity finish");
                    }
                }
            };

    @Override
    protected void dismissDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            dismissConvertDialog();
        } else {
            super.dismissDialogs();
        }
    }

    @Override
    public void onDoGoEditor(Activity activity, boolean isFromEdit) {
        if (needUpdateLicense && (!MattingEffectHelper.getInstance().isMatting()
                || !MattingEffectHelper.getInstance().isMatting())) {
            IdentifyHeadAiAndMattingHelper.getInstance().addListener(licenseUpdateListener);
        } else {
            Debugger.logDebug(TAG, " form onDoGoEditor jump");
            navigateToEditor(activity);
        }
    }

    /**
     * Publishes the timelines to IntentDataHolder and gathers source and experiment fields from
     * the host. It then builds a TemplateFeedInfo and an ARouter postcard for "/template/edit",
     * starts the editor through an explicit Intent, and finishes the given activity.
     */
    private void navigateToEditor(Activity activity) {
        dismissDialogs();
        TemplateInfo templateInfo = materialImportPicker.getData();
        // instanceof is false for a null picker data object, so nothing is published in that case.
        // Otherwise the edited timeline is used, or the original timeline when no edited one
        // exists.
        if (templateInfo instanceof TemplateInfo) {
            IntentDataHolder.getInstance().putExtra("data_timeline",
                    templateInfo.timeline == null ? templateInfo.originalTimeline : templateInfo.timeline);
            IntentDataHolder.getInstance().putExtra("key_template_timeline",
                    templateInfo.originalTimeline);
        }
        String expId = null;
        String expParam = null;
        String sourcePage = null;
        String sourceFunction = null;
        String sourceFunctionCategory = null;
        String sourceFunctionId = null;
        String sourceFunctionCategoryPosition = null;
        String sourceFunctionPosition = null;
        String mutiTemplateId = null;
        String tabId = null;
        int tabPosition = 0;
        VideoFeedVO videoFeedVO = null;
        Activity context = getActivity();
        // All statistic and source fields stay null, and tabPosition stays 0, unless the host is a
        // MaterialPickerActivity. The tab id and position are only taken when the tab id is
        // non-empty.
        if (activity instanceof MaterialPickerActivity) {
            MaterialPickerActivity materialPickerActivity = (MaterialPickerActivity) context;
            if (!TextUtils.isEmpty(materialPickerActivity.getTabId())) {
                tabId = materialPickerActivity.getTabId();
                tabPosition = materialPickerActivity.getPosition();
            }

            expId = materialPickerActivity.getExpId();
            expParam = materialPickerActivity.getExpParam();
            sourcePage = materialPickerActivity.getSourcePage();
            sourceFunction = materialPickerActivity.getSourceFunction();
            sourceFunctionCategory = materialPickerActivity.getSourceFunctionCategory();
            sourceFunctionId = materialPickerActivity.getSourceFunctionId();
            sourceFunctionCategoryPosition = materialPickerActivity.getSourceFunctionCategoryPosition();
            sourceFunctionPosition = materialPickerActivity.getSourceFunctionPosition();
            mutiTemplateId = materialPickerActivity.getIntent().getStringExtra("muti_template_id");
            videoFeedVO = materialPickerActivity.getVideoFeedVo();
        }
        if (null != oapsUri) {
            oapsUri.toString();
        }
        if (context instanceof MaterialPickerActivity && context.getIntent() != null) {
            keepVoice = context.getIntent().getBooleanExtra("template_keep_voice",
                    false);
            coverIsDynamic = context.getIntent().getBooleanExtra("cover_is_dynamic",
                    false);
            captionInfoList = context.getIntent().getIntegerArrayListExtra("template_edit_caption_info");
        }
        // Builds one list of label names per picked item, in picked order; the list is empty when
        // nothing was picked.
        ArrayList<PickerUtils.PickerItemInfo> pickedItems = PickerUtils.getPickedItems();
        ArrayList<List<String>> lables = new ArrayList<>();
        if (pickedItems != null) {
            for (PickerUtils.PickerItemInfo pickerItemInfo : pickedItems) {
                lables.add(pickerItemInfo.labelNames);
            }
        }
        // feedId, clipInfoJson and scaleType all come from the picker's TemplateInfo. The current
        // time in milliseconds is used as the videoId.
        TemplateFeedInfo feedInfo = new TemplateFeedInfo(((TemplateInfo) ((TemplateMaterialClipSelectPicker) materialImportPicker).data).feedId,
                ((TemplateInfo) ((TemplateMaterialClipSelectPicker) materialImportPicker).data).clipInfoJson, captionInfoList);
        feedInfo.scaleType = ((TemplateInfo) ((TemplateMaterialClipSelectPicker) materialImportPicker).data).scaleType;
        feedInfo.position = tabPosition;
        feedInfo.tabId = tabId;
        feedInfo.keepVoice = keepVoice;
        feedInfo.videoId = String.valueOf(System.currentTimeMillis());
        Postcard postcard = ARouter.getInstance()
                .build("/template/edit")
                .withParcelable("key_template_info", feedInfo)
                .withString("template_video_clip_info_list", ((TemplateInfo)
                        ((TemplateMaterialClipSelectPicker) materialImportPicker).data).clipInfoJson)
                .withSerializable("template_video_feed_vo", videoFeedVO)
                .withBoolean("video_feed_from_bridge", feedFromBridge)
                .withBoolean("from_template_guide", isFromTemplateGuide)
                .withBoolean("from_template_guide_with_sound", isFromTemplateGuideWithSound)
                .withBoolean("cover_is_dynamic", coverIsDynamic)
                .withBoolean("from_unlock_material", isFromUnlockMaterial)
                .withLong("unlock_material_id", unlockMaterialId)
                .withSerializable("limitTaskId", taskDecoratorInfo)
                .withInt("key_ad_float_id", adFloatId)
                .withString("key_from", materialFrom)
                .withString("oaps_url", oapsUrl)
                .withString("expId", expId)
                .withString("expParam", expParam)
                .withString("source_page", sourcePage)
                .withString("source_function", sourceFunction)
                .withString("source_function_category", sourceFunctionCategory)
                .withString("source_function_id", sourceFunctionId)
                .withString("source_function_category_position", sourceFunctionCategoryPosition)
                .withString("source_function_position", sourceFunctionPosition)
                .withString("muti_template_id", mutiTemplateId)
                .withSerializable("global_statistic_bean", globalStatisticBean)
                .withString("enter_source", enterSource)
                .withString("from_template_guide_type", templateGuideType)
                .withInt("key_template_source", 1)
                .withSerializable("key_clip_lable", lables)
                .withBoolean("is_order",
                        ((TemplateMaterialClipSelectPicker) materialImportPicker).isOrderChanged());
        // completion resolves the route's destination class so that an explicit Intent can be
        // built. The postcard's extras are copied into it and the activity is started without
        // asking for a result. The picker activity finishes afterward.
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(getActivity(), postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        startActivity(intent);
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request and result code pair closes the host activity, and only if it is
        // not already finishing.
        if (requestCode == 10002) {
            if (resultCode == 10003) {
                Activity context = getActivity();
                if (null != context && !context.isFinishing()) {
                    context.finish();
                }
            }
        }
    }

    @Override
    protected void cancelConvertLoadingDialog() {
        super.cancelConvertLoadingDialog();
        Debugger.logDebug(TAG, "cancelConvertLoadingDialog");
        cancelCloudEffectUse();
    }

    @Override
    public boolean handleBackPressed() {
        // The back press cancels any pending cloud-effect request before the base class handles
        // it.
        cancelCloudEffectUse();
        return super.handleBackPressed();
    }

    /**
     * True from the first useCloudEffects call until onStart or cancellation. While it is true,
     * timeline download progress does not overwrite progressValue.
     */
    private boolean cloudEffectProcessing = false;
    /**
     * Only cancels when a request is pending, using the task id from the latest useCloudEffects
     * call.
     */
    public void cancelCloudEffectUse() {
        if (cloudEffectProcessing) {
            CloudEffectUseManager.getInstance().cancelRequest(cloudEffectTaskId);
            cloudEffectProcessing = false;
        }
    }

    /**
     * The first call marks importReady and shows the dialog without delay at 50. Each effect
     * becomes one request, with type as useType and path as effectName. The manager's callbacks
     * then update the matching effect info on success, show a toast on failure, continue the
     * import on start, and move the progress between 50 and 65.
     */
    public void useCloudEffects(List<TemplateCloudEffectInfo> effectInfos, List<MediaItem> photoItems) {
        List<CloudEffectUseRequestBean> cloudEffectItems = new ArrayList<>();
        if (!cloudEffectProcessing) {
            cloudEffectProcessing = true;
            importReady = true;
            progressValue = 50;
            showLoadingDialog(false);
            updateProgressDialog();
            showConvertDialog();
        }

        // Requests are built in the same order as effectInfos, so a result's resultCode can index
        // back into that list.
        for (TemplateCloudEffectInfo effectItem : effectInfos) {
            CloudEffectUseRequestBean cloudEffectItem = new CloudEffectUseRequestBean();
            cloudEffectItem.useType = effectItem.type;
            cloudEffectItem.effectName = effectItem.path;
            cloudEffectItems.add(cloudEffectItem);
        }
        // Start time for measuring the processing time stored with the output tag.
        long startTime = System.currentTimeMillis();
        cloudEffectTaskId = CloudEffectUseManager.getInstance().useCloudEffects(cloudEffectItems,
                new OnUseCloudEffectListener() {
                    @Override
                    public void onSuccess(CloudEffectUseResultBean resultBean) {
                        if (resultBean != null) {
                            // resultCode is used as an index into effectInfos, so a result past
                            // the end of the list is ignored.
                            if (effectInfos.size() > resultBean.resultCode) {
                                long time = System.currentTimeMillis() - startTime;
                                TemplateCloudEffectInfo templateCloudEffectInfo = effectInfos.get(resultBean.resultCode);
                                // The effect info now points at the generated output file. Its
                                // processing time and status are stored under that path by
                                // CloudEffectStorageManager.
                                templateCloudEffectInfo.name = resultBean.dealResultEntity.getOutputFilePath();
                                templateCloudEffectInfo.startTime = 1;
                                CloudEffectStorageManager.getInstance().putTag(resultBean.dealResultEntity.getOutputFilePath(), resultBean.status, time);
                            }
                        }
                    }

                    @Override
                    public void onFailure(CloudEffectUseResultBean resultBean, Throwable throwable) {
                        // The failure toast depends on whether the network is active; a failure
                        // whose resultCode is past the end of the list shows nothing.
                        if (effectInfos.size() > resultBean.resultCode) {
                            if (!NetworkUtils.isNetworkActive(hostActivity)) {
                                // 无网络
                                ScreenUtils.showToast(hostActivity, R.string.network_abnormal_effect_generation);
                            } else {
                                ScreenUtils.showToast(hostActivity, R.string.cloud_effect_use_failed);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        // Clears the pending flag, so download progress drives the dialog again,
                        // and hands the photos to onMediaImport.
                        cloudEffectProcessing = false;
                        onMediaImport(photoItems);
                    }

                    @Override
                    public void onProgress(int progress) {
                        Debugger.logDebug(TAG, "progress" + progress);
                        // Maps 0–100 onto 50–65; for example, a progress of 60 gives 50 + 0.6 * 15
                        // = 59.
                        progressValue = (int) (50 + progress / 100d * 15);
                        updateProgressDialog();
                    }
                });
    }

    @Override
    public void onEffectsImported(List<TemplateCloudEffectInfo> pickerList, List<MediaItem> photoItems) {
        Debugger.logDebug(TAG, "onCloudEffectImportListener" + pickerList);
        if (!NetworkUtils.isConnected(getContext())) {
            ScreenUtils.showToast(getContext(), R.string.data_load_fail_for_retry);
            importReady = false;
        } else if (pickerList != null && pickerList.size() > 0) {
            // 使用云资源化
            Debugger.logDebug("onCloudEffectImportListener", "pickerList size" + pickerList.size());
            useCloudEffects(pickerList, photoItems);
        } else {
            onMediaImport(photoItems);
        }
    }

    @Override
    public void onImportProgress(int importRateProgress) {
        setImportProgress(importRateProgress);
    }

    @Override
    public void onMediaImport(List<MediaItem> mediaItems) {
        Debugger.logDebug(TAG, "onMediaImport" + mediaItems);
        reportClickStatistic();
        importStartTime = System.currentTimeMillis();
        if (mIsDownloading) {
            if (!NetworkUtils.isConnected(getContext())) {
                ScreenUtils.showToast(getContext(), R.string.data_load_fail_for_retry);
                importReady = false;
            } else {
                importReady = true;
                if (downloadFailed) {
                    // The retry always goes through downloadTemplate with the same
                    // timelineContent, and downloadFailed is set by
                    // resourceDownloadListener.onFail.
                    downloadTemplate(templateClipInfo.timelineContent);
                }
            }
        } else {
            super.onMediaImport(mediaItems);
        }
        showLoadingDialog(false);
        if (importReady) {
            updateProgressDialog();
            if (loadingDialog != null) {
                showConvertDialog();
                // Watchdog set for 120000 ms, which is two minutes. If the loading dialog is still
                // showing by then, it is closed with an error toast and a failure is reported with
                // fail_reason "1".
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            ScreenUtils.showToast(getContext(), R.string.template_material_merge_loading_error);
                            loadingDialog.dismiss();
                            // loadTime is measured from the base class's loadStartTime, and
                            // import_duration from importStartTime set at the top of this method.
                            long loadTime = System.currentTimeMillis() - loadStartTime;
                            StatisticsEvent event = buildStatisticsEvent(null, String.valueOf(loadTime));
                            event.putParam("is_success", "false");
                            importEndTime = System.currentTimeMillis();
                            event.putParam("import_duration", String.valueOf(importEndTime - importStartTime));
                            event.putParam("fail_reason", "1");
                            if (globalStatisticBean != null && globalStatisticBean.getMutiTemplateId() != null) {
                                event.putParam("muti_template_id", globalStatisticBean.getMutiTemplateId());
                            }
                            getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event));
                        }
                    }
                }, 120000L);
            }
        }
    }

    /**
     * Id returned by CloudEffectUseManager.useCloudEffects; cancelCloudEffectUse passes it to
     * cancelRequest.
     */
    private int cloudEffectTaskId;

    // 网络远程加载
    IResourceProvider mIResourceProvider;

    @Override
    protected StatisticsEvent buildStatisticsEvent(String tabId, String position) {
        StatisticsEvent event = super.buildStatisticsEvent(tabId, position);
        ArrayList<PickerUtils.PickerItemInfo> pickedItems = PickerUtils.getPickedItems();
        if (pickedItems != null) {
            event.putParam("media_cnt", String.valueOf(pickedItems.size()));
        }
        if (materialImportPicker instanceof TemplateMaterialClipSelectPicker) {
            event.putParam("clip_cnt", String.valueOf(((TemplateMaterialClipSelectPicker) materialImportPicker).getTemplateClipCount()));
        }
        return event;
    }

    @Override
    protected void addExtraParams(StatisticsEvent event) {
    }

    private void reportClickStatistic() {
        // Calls the base builder directly, so this event skips the media_cnt and clip_cnt added by
        // this class's override. It then tags is_guide and oper_type "click".
        StatisticsEvent event = super.buildStatisticsEvent(null, null);
        addCommonParams(event);
        if (isFromTemplateGuide) {
            event.putParam("is_guide", "true");
        } else {
            event.putParam("is_guide", "false");
        }
        event.putParam("oper_type", "click");
        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void downloadTemplate(String templateUrl) {
        // The download target is the cache directory with templateUrl appended as a relative path.
        // On success the file is parsed into download info and passed to the resource provider. A
        // failure is posted to the main thread and reaches resourceDownloadListener.onFail only
        // while that listener is non-null. Byte progress is ignored.
        File assetFile = new File(FileUtil.getCacheDirPath() + File.separator + templateUrl);
        Debugger.logDebug(TAG, "downloadTemplate timelineContent:" + templateUrl);
        downloadDisposable = CommonRepository.getInstance().downloadFile(templateUrl, assetFile.getAbsolutePath(),
                new DownloadFileListener() {
                    @Override
                    public void onSuccess(String msg) {
                        ResourceDownloadInfo<ITimeline> downloadInfo = readTimelineFromFile(assetFile);
                        // readTimelineFromFile returns null when there is no host intent, when
                        // parsing fails or when clip info is missing. In that case this stops here
                        // and fires no failure callback.
                        if (downloadInfo == null) {
                            return;
                        }
                        mIResourceProvider.download(downloadInfo, new ResourceDownloadListener(TemplateMaterialFragment.this));
                    }

                    @Override
                    public void onFailure(String msg) {
                        Debugger.logError(TAG, "downloadTemplate msg:" + msg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resourceDownloadListener != null) {
                                    resourceDownloadListener.onFail(msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so a provider keeping this
     * listener does not keep a destroyed fragment alive. Each event is forwarded to the fragment's
     * resourceDownloadListener when both still exist.
     */
    private static class ResourceDownloadListener implements IResourceDownloadListener {
        private WeakReference<TemplateMaterialFragment> fragmentRef;

        private ResourceDownloadListener(TemplateMaterialFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgress(int progress) {
            TemplateMaterialFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.resourceDownloadListener != null) {
                    fragment.resourceDownloadListener.onProgress(progress);
                }
            }
        }

        @Override
        public void onSuccess(ResourceDownloadResult result) {
            TemplateMaterialFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.resourceDownloadListener != null) {
                    fragment.resourceDownloadListener.onSuccess(result);

                }
            }
        }

        @Override
        public void onFail(String msg) {
            TemplateMaterialFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.resourceDownloadListener != null) {
                    fragment.resourceDownloadListener.onFail(msg);

                }
            }
            // The failure is logged even when the fragment has already been collected.
            Debugger.logError(TAG, "onResourceUpdateFail:" + msg);
        }
    }

    /**
     * Receives every timeline result, whether it came from a download, the asset path or the
     * provider cache. onDestroy sets it to null, which turns late callbacks into no-ops.
     */
    private IResourceDownloadListener<ITimeline> resourceDownloadListener =
            new IResourceDownloadListener<ITimeline>() {
                @Override
                public void onProgress(int progress) {
                    Debugger.logDebug(TAG, "Progress" + progress);
                    // Download progress fills the first 25 points of the base. For example, 40
                    // gives a base of 10 and a value of 75, and 100 gives 25 and 90. While a cloud
                    // effect is processing, only the base moves, so the 50–65 cloud range is not
                    // overwritten.
                    progressBase = (int) (progress * 0.25);
                    if (!cloudEffectProcessing) {
                        progressValue = progressBase + 65;
                        showLoadingDialog(false);
                        updateProgressDialog();
                    }
                }

                @Override
                public void onSuccess(ResourceDownloadResult<ITimeline> resourceDownloadResult) {
                    // Checks the license need and sets the progress to 90. It then hands the
                    // timeline to IntentDataHolder and the picker, and marks the timeline ready
                    // and the download finished.
                    ITimeline timeline = resourceDownloadResult.data;
                    checkNeedUpdateLicense(timeline);
                    Debugger.logDebug(TAG, "onResourceUpdateSuccess : mIsNeedUpdateLicense = " + needUpdateLicense);
                    progressBase = 25;
                    progressValue = progressBase + 65;
                    IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                    if (materialImportPicker instanceof TemplateMaterialClipSelectPicker) {
                        ((TemplateMaterialClipSelectPicker) materialImportPicker).setTimeline(timeline);
                    }
                    timelineReady = true;
                    mIsDownloading = false;
                    // If the user already started an import and it has finished, this retries the
                    // launch that processMaterialPickImport refused earlier. When that retry is
                    // refused too, the convert dialog is closed so it does not stay open.
                    if (importReady && isImportFinished()) {
                        loadingDismissed = true;
                        if (!processMaterialPickImport()) {
                            dismissConvertDialog();
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    // downloadFailed lets the next onMediaImport retry the download. The toast,
                    // dismissal and failure report only happen while the loading dialog is
                    // showing; fail_reason is "0" when offline and the failure message otherwise.
                    downloadFailed = true;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (!NetworkUtils.isConnected(getContext())) {
                            ScreenUtils.showToast(getContext(), R.string.data_load_fail_for_retry);
                        } else {
                            ScreenUtils.showToast(getContext(), R.string.template_material_merge_loading_error);
                        }
                        loadingDialog.dismiss();
                        long loadTime = System.currentTimeMillis() - loadStartTime;
                        StatisticsEvent event = buildStatisticsEvent(null, String.valueOf(loadTime));
                        event.putParam("is_success", "false");
                        importEndTime = System.currentTimeMillis();
                        event.putParam("import_duration", String.valueOf(importEndTime - importStartTime));
                        if (!NetworkUtils.isConnected(getContext())) {
                            event.putParam("fail_reason", "0");
                        } else {
                            event.putParam("fail_reason", msg);
                        }
                        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event));
                    }

                }
            };

    /**
     * Any face sticker sets the flag at once. Otherwise every clip of every track is scanned, and
     * the first HeadAi or Matting clip sets the flag; the inner break plus the outer check stop
     * the scan. Null tracks are logged and skipped, and null clips are skipped. The method
     * requires getVideoTrackList to be non-null and only ever sets the flag to true.
     */
    private void checkNeedUpdateLicense(ITimeline timeline) {
        List<BaseVideoFx> list = timeline.getFaceStickerList();
        if (list != null && list.size() > 0) {
            needUpdateLicense = true;
            return;
        }
        List<? extends IVideoTrack> videoTrackList = timeline.getVideoTrackList();
        for (int i = 0; i < videoTrackList.size(); i++) {
            IVideoTrack videoTrack = videoTrackList.get(i);
            if (videoTrack != null) {
                List<IVideoClip> clipList = videoTrack.getClipList();
                for (int j = 0; j < clipList.size(); j++) {
                    IVideoClip clip = clipList.get(j);
                    if (clip != null) {
                        DetectType detectType = clip.getPortraitType();
                        if (detectType != null) {
                            if (DetectType.HeadAi == detectType || DetectType.Matting == detectType) {
                                needUpdateLicense = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                Debugger.logError(TAG, "checkNeedUpdateLicsenseResource : videoTrack is null");
            }
            if (needUpdateLicense) {
                break;
            }
        }
    }

    /**
     * Reads an asset as UTF-8 and appends "\n" after every line, so lines "a" and "b" give
     * "a\nb\n". It returns null when there is no application context, when the path is empty, or
     * on any exception.
     */
    protected String readAssetConfig(String configString) {
        Context context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return null;
        }

        if (TextUtils.isEmpty(configString)) {
            Debugger.logError(TAG, "parseBuiltinConfig configPath is null");
            return null;
        }

        BufferedReader bufferedReader = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(configString), "UTF-8");
            bufferedReader = new BufferedReader(reader);
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            return buffer.toString();
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig, e:", e);
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close bufferedReader, e:", ioe);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception oe) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close reader, e:", oe);

                }
            }
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close bufferedReader, e:", e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close reader, e:", e);
                }
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), bottomPadding);

        String feedId = getActivity().getIntent().getStringExtra("template_feed_id");

        if (templateClipInfo != null) {
            // Stays true until resourceDownloadListener.onSuccess, so onMediaImport waits for the
            // timeline instead of importing.
            mIsDownloading = true;
            Debugger.logDebug(TAG, "timelineContent:" + templateClipInfo.timelineContent);
            if (templateClipInfo.timelineContent.startsWith("same_template/")) {
                ResourceDownloadInfo<ITimeline> downloadInfo = buildDownloadInfo(templateClipInfo.timelineContent);
                // With no download info, nothing is requested and the flags stay as set above.
                if (downloadInfo == null) {
                    return;
                }
                mIResourceProvider.download(downloadInfo, new ResourceDownloadListener(this));
            } else {
                ResourceDownloadResult<ITimeline> result = mIResourceProvider.getDownloadResult(feedId);
                if (result != null && result.data != null) {
                    resourceDownloadListener.onSuccess(result);
                } else {
                    // Cleared so that a failure during this fresh download is the only thing that
                    // makes onMediaImport retry it.
                    downloadFailed = false;
                    downloadTemplate(templateClipInfo.timelineContent);
                }
            }
        }
    }

    private ResourceDownloadInfo<ITimeline> buildDownloadInfo(String timelineContent) {
        // Gson returns null for a null JSON string, so a failed asset read ends at the null check
        // below. The download info also requires the "template_edit_clip_info" extra; the other
        // fields come from the host intent and templateClipInfo.
        String timeline = readAssetConfig(timelineContent);
        ITimeline timelineObject =
                EditorEngineGlobalContext.getInstance().getGson().fromJson(timeline, ITimeline.class);
        if (timelineObject == null) {
            Debugger.logError(TAG, "downloadNormalReal timeline == null");
            return null;
        }
        String feedId = getActivity().getIntent().getStringExtra("template_feed_id");
        VideoFeedVO videoFeedVO = (VideoFeedVO) getActivity().getIntent().getSerializableExtra("template_video_feed_vo");
        String clipInfo = getActivity().getIntent().getStringExtra("template_edit_clip_info");
        if (clipInfo == null) {
            Debugger.logError(TAG, "clipInfo == null");
            return null;
        }

        ResourceDownloadInfo<ITimeline> resourceDownloadInfo = new ResourceDownloadInfo<>();
        resourceDownloadInfo.timeline = timelineObject;
        resourceDownloadInfo.feed = videoFeedVO;
        resourceDownloadInfo.resourceUrl = templateClipInfo.resourceUrl;
        resourceDownloadInfo.videoFileUrl = templateClipInfo.videoFileUrl;
        resourceDownloadInfo.feedId = feedId;
        // The clip info JSON is parsed into a list of EditableClipInfo using a TypeToken, so the
        // generic element type survives.
        resourceDownloadInfo.editableClipInfos = JsonUtil.fromJsonType(clipInfo,
                        new TypeToken<ArrayList<EditableClipInfo>>() {
                        });
        return resourceDownloadInfo;
    }

    private ResourceDownloadInfo<ITimeline> readTimelineFromFile(File templateFile) {
        // Requires a host activity with an intent. The file is streamed through the engine's Gson,
        // and only a JsonSyntaxException falls back to parseTimelineFallback. The result is built
        // like buildDownloadInfo, and the parsed timeline is also stored as originalTimeline in
        // the picker's TemplateInfo.
        ITimeline timelineObject = null;
        if (getActivity() == null || getActivity().getIntent() == null) {
            return null;
        } else {
            // Java passes references by value, so the fallback's reassignments of isr and reader
            // do not reach these locals; it closes its own streams, and reader stays null here.
            StringBuilder tmp = new StringBuilder();
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                isr = new InputStreamReader(new FileInputStream(templateFile), "UTF-8");
                timelineObject = EditorEngineGlobalContext.getInstance().getGson().fromJson(isr, ITimeline.class);
            } catch (Exception e) {
                Debugger.logError(TAG, e.getMessage());
                if (e instanceof JsonSyntaxException) {
                    timelineObject = parseTimelineFallback(timelineObject, isr, reader, tmp, templateFile);
                }
            } finally {
                Utils.closeQuietly(isr);
                Utils.closeQuietly(reader);
            }
            if (timelineObject == null) {
                Debugger.logError(TAG, "downloadNormalReal timeline == null");
                return null;
            }
            String feedId = getActivity().getIntent().getStringExtra("template_feed_id");
            VideoFeedVO videoFeedVO = (VideoFeedVO) getActivity().getIntent().getSerializableExtra("template_video_feed_vo");
            String clipInfo = getActivity().getIntent().getStringExtra("template_edit_clip_info");

            if (clipInfo == null) {
                Debugger.logError(TAG, "clipInfo == null");
                return null;
            }
            ResourceDownloadInfo<ITimeline> resourceDownloadInfo = new ResourceDownloadInfo<>();
            resourceDownloadInfo.timeline = timelineObject;
            resourceDownloadInfo.feed = videoFeedVO;
            resourceDownloadInfo.resourceUrl = templateClipInfo.resourceUrl;
            resourceDownloadInfo.videoFileUrl = templateClipInfo.videoFileUrl;
            resourceDownloadInfo.feedId = feedId;
            resourceDownloadInfo.editableClipInfos = JsonUtil.fromJsonType(clipInfo,
                    new TypeToken<ArrayList<EditableClipInfo>>() {});
            TemplateInfo templateInfo = this.materialImportPicker.data;
            templateInfo.originalTimeline = timelineObject;
            // The picker data is set again so the picker sees the new originalTimeline.
            this.materialImportPicker.setPickerData(templateInfo);
            return resourceDownloadInfo;
        }
    }

    /**
     * Reads the whole file again, joining lines without separators, which keeps the JSON valid. It
     * removes "mCompoundCaptionTextMap" from every entry of "mCaptionList" and parses the result
     * again. On any failure it logs and returns the timelineObject it was given, which the caller
     * passes as null.
     */
    private ITimeline parseTimelineFallback(ITimeline timelineObject, InputStreamReader isr, BufferedReader reader, StringBuilder tmp, File templateFile) {
        try {
            isr = new InputStreamReader(new FileInputStream(templateFile), "UTF-8");
            reader = new BufferedReader(isr);
            String body;
            while ((body = reader.readLine()) != null) {
                tmp.append(body);
            }
            JSONObject root = new JSONObject(tmp.toString());
            // org.json's getJSONArray throws instead of returning null when the key is missing or
            // not an array, so that case goes to the catch.
            JSONArray captions = root.getJSONArray("mCaptionList");
            if (captions != null) {
                for (int index = 0, sum = captions.length(); index < sum; index++) {
                    JSONObject caption = captions.getJSONObject(index);
                    caption.remove("mCompoundCaptionTextMap");
                }
            }
            String fixTimeline = root.toString();
            timelineObject = EditorEngineGlobalContext.getInstance().getGson().fromJson(fixTimeline, ITimeline.class);
        } catch (Exception er) {
            Debugger.logDebug(TAG, er.getMessage());
        } finally {
            Utils.closeQuietly(isr);
            Utils.closeQuietly(reader);
            Debugger.logDebug(TAG, "onNumberFormatExceptionProcess finally,");
        }
        return timelineObject;
    }

    @Override
    public void onConvertProgress(int progress) {
        super.onConvertProgress(progress);
        if (maxStep > 1 && mConvertIndex != lastIndex) {
            currentStep += 1d;
            if (currentStep >= maxStep) {
                currentStep = maxStep;
            }
        }
        progressValue = (int) (progressBase + 65 + 0.1d * progress * currentStep / maxStep);
        lastIndex = mConvertIndex;
        updateProgressDialog();
    }

    @Override
    public void onImportError(int errorCode) {
    }

    protected void updateProgressDialog() {
        // Same host-alive guard as showLoadingDialog, for updates that arrive after the activity
        // closed.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            super.updateProgress(loadingMessage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resourceDownloadListener = null;
        if (mIResourceProvider != null) {
            mIResourceProvider.clearCache();
        }
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
        }
        IdentifyHeadAiAndMattingHelper.getInstance().removeListener(licenseUpdateListener);
    }
}
