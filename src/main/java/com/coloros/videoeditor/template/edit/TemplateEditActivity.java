/*
 * Runs the template editing screen. onCreate builds an editor engine, copies the popped timelines
 * and the intent extras into an activity-scoped TemplateEditViewModel, reports an "enter"
 * statistic, and then puts either a matting fragment or a preview fragment into one container.
 * initEngine needs the view model, initView reads the media picker list that initData stores, and
 * the entry report needs feedInfo, so the order of these calls matters. Preview arguments are
 * rebuilt from fields that initData copies out of the intent. A handler sets or clears
 * keep-screen-on from the engine's play state, and onDestroy releases the engine.
 */
package com.coloros.videoeditor.template.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.videoeditor.editor.pojo.DraftDataHepler;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.fragment.BaseTemplatePlayFragment;
import com.coloros.videoeditor.template.fragment.TemplateMaterialMattingFragment;
import com.coloros.videoeditor.template.fragment.TemplatePreviewFragment;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.statistic.TemplateEditStatistics;
import com.coloros.videoeditor.template.viewmodel.TemplateEditViewModel;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.bean.GlobalStatisticBean;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The page of TemplateEditActivity.
 */
public class TemplateEditActivity extends BaseCommonActivity {
    private static final String TAG = "TemplateEditActivity";
    private static final String PREVIEW_PAGE = "play_page";
    private static final String MATTING_PAGE = "matting_page";
    /**
     * Debounce window: requests to refresh the window flags that arrive within 50 ms of each other
     * collapse into one check.
     */
    private static final int WINDOW_FLAG_UPDATE_DELAY_IN_MILLIS = 50;
    private static final int MSG_UPDATE_WINDOW_FLAGS = 1;
    private String tabId;
    /**
     * -1 means the position is not yet known; initData overwrites it with feedInfo.position.
     */
    private int position = -1;
    private boolean fromUnlockMaterial;
    private long unlockMaterialId = 0L;
    /**
     * Defaults to 1. The value 2 makes initData load a media picker list and read is_from_slide,
     * and makes the argument builder and the entry event carry is_from_slide.
     */
    private int templateSource = 1;
    private String from;
    private int adFloatId;
    private boolean isFromSlide;
    /**
     * Consumed once: buildPreviewArguments resets it to false after copying the bridge flag and
     * the uri into a bundle.
     */
    private boolean videoFeedFromBridge;
    private boolean fromTemplateGuide;
    private boolean fromTemplateGuideWithSound;
    private TaskDecoratorInfo limitTaskInfo;
    private String cameraStartFrom;
    private String enterSource;
    private String fromTemplateGuideType;
    private String experienceId;
    private String experienceParameter;
    private String oapsUrl;
    private boolean coverIsDynamic;
    private ArrayList<List<String>> clipLabels;
    private boolean isOrder;
    private ViewGroup container;
    private Uri oapsUri;
    private TemplatePreviewFragment previewFragment;
    private TemplateMaterialMattingFragment mattingFragment;
    private EditorEngine editorEngine;
    private TemplateEditStatistics statistics;
    private TemplateEditViewModel viewModel;
    /**
     * Bound to the looper of the thread that creates the activity, and handles only
     * MSG_UPDATE_WINDOW_FLAGS.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_WINDOW_FLAGS:
                    Window window = TemplateEditActivity.this.getWindow();
                    // The engine can be null before initEngine or after a failed start; the
                    // message is then dropped without touching the flags.
                    if (editorEngine == null || window == null) {
                        return;
                    }
                    // Keeps the screen awake only while the engine reports it is playing.
                    if (editorEngine.isPlaying()) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
            }
        }
    };

    private TemplateFeedInfo feedInfo;
    private String templateFeedId;
    private String nodeSelectResolution;
    private GlobalStatisticBean globalStatisticBean;
    private String sourcePage;
    private String sourceFunction;
    private String sourceFunctionCategory;
    private String sourceFunctionId;
    private String sourceFunctionCategoryPosition;
    private String sourceFunctionPosition;
    private VideoFeedVO videoFeedVo;

    /**
     * Reads as -1 until initData runs.
     */
    public int getPosition() {
        return position;
    }

    public String getTabId() {
        return tabId;
    }

    public String getExperienceId() {
        return experienceId;
    }

    public String getExperienceParameter() {
        return experienceParameter;
    }

    /**
     * The source_* values behind this getter and the four that follow are filled only inside
     * reportEnterEvent. When the entry came from the bridge or the ad float path they stay null.
     */
    public String getSourcePage() {
        return sourcePage;
    }

    public String getSourceFunction() {
        return sourceFunction;
    }

    public String getSourceFunctionCategory() {
        return sourceFunctionCategory;
    }

    public String getSourceFunctionId() {
        return sourceFunctionId;
    }

    public String getSourceFunctionCategoryPosition() {
        return sourceFunctionCategoryPosition;
    }

    public String getSourceFunctionPosition() {
        return sourceFunctionPosition;
    }

    /**
     * Switches the container to the preview. The preview fragment is built and added only the
     * first time, and shown again later; the matting fragment is hidden, not removed.
     * commitAllowingStateLoss lets this run after the state is saved, but the change is lost if
     * the activity is restored.
     */
    public void showPreviewPage() {
        // Uses the same result code as the direct-to-preview branch of initView; finish() later
        // replaces it with 101.
        setResult(10003);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (previewFragment == null) {
            addPreviewFragment(fragmentTransaction, buildPreviewArguments());
        }
        fragmentTransaction.show(previewFragment);
        fragmentTransaction.hide(mattingFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the draft path shared through DraftDataHepler before the engine is released.
        DraftDataHepler.setDraftPath(null);
        releaseEngine();
    }

    /**
     * The view model's counters and matting are cleared even when the engine is null. The engine
     * is released against this activity's context only when initEngine created one.
     */
    private void releaseEngine() {
        viewModel.clearCounters();
        viewModel.finishMatting();

        if (editorEngine != null) {
            editorEngine.play();
            editorEngine.setDisplayMode(63);
            editorEngine.releaseContext(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ARouter injection runs before any intent data is read.
        ARouter.getInstance().inject(this);
        Debugger.logDebug(TAG, "onCreate");
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_template_main);
        // Scoped to this activity, so its fragments can reach the same instance holding the
        // engine, timelines and clips.
        viewModel = ViewModelProviders.of(this).get(TemplateEditViewModel.class);
        // Cancels matting before a new engine and new data are set up.
        viewModel.cancelMatting();

        // initEngine needs the view model, and initView and reportMaterialImportSuccess need what
        // initData stores. A finish() inside these calls does not stop the calls after it.
        initEngine();
        initData();
        initView();
        reportMaterialImportSuccess();
    }

    /**
     * Reports import success only when feedInfo exists. The stored object must be a
     * MaterialPickStatistics with a non-null event; that event then gets video_id and
     * is_success=true before dispatch.
     */
    private void reportMaterialImportSuccess() {
        if (feedInfo == null) {
            return;
        }
        Object objStatistic = IntentDataHolder.getInstance().popExtra("data_material_statistics", Object.class);
        boolean isHas = objStatistic instanceof MaterialPickStatistics;
        Debugger.logDebug(TAG, "reportMaterialImportSuccess :" + isHas);
        if (isHas) {
            MaterialPickStatistics statistics = (MaterialPickStatistics) objStatistic;
            StatisticsEvent event = statistics.getStatisticsEvent();
            if (event != null) {
                event.putParam("video_id", feedInfo.videoId)
                        .putParam("is_success", "true");
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        }
    }

    private void initView() {
        container = findViewById(R.id.template_edit_container);
        // Places the container below the transparent status bar: top margin = status bar height +
        // common_app_bar_margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = WindowUtils.getStatusBarHeight(this)
                + getResources().getDimensionPixelOffset(com.coloros.common.R.dimen.common_app_bar_margin);
        container.setLayoutParams(layoutParams);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Opens on the matting page when a non-empty media picker list exists, which initData sets
        // only for source 2; otherwise it goes straight to preview.
        if (hasEditableClips()) {
            mattingFragment = new TemplateMaterialMattingFragment(statistics);
            Bundle bundle;
            if (getIntent().getExtras() == null) {
                bundle = new Bundle();
                Debugger.logDebug(TAG, "initView new bundle");
            } else {
                // Deep copy, so the keys written below do not change the activity's own intent
                // extras.
                bundle = getIntent().getExtras().deepCopy();
            }
            bundle.putString("template_feed_id", viewModel.getFeedInfo().templateId);
            // Overrides the intent's clip list with the clips held by the view model, serialised
            // back to JSON.
            bundle.putString("template_video_clip_info_list", JsonUtil.toJson(viewModel.getClipInfos()));
            bundle.putBoolean("key_template_matting_replace", false);
            mattingFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.template_edit_container, mattingFragment, MATTING_PAGE);
            fragmentTransaction.show(mattingFragment);
        } else {
            setResult(10003);
            Bundle bundle = buildPreviewArguments();
            // These two keys appear only on direct entry; showPreviewPage builds its bundle
            // without them.
            bundle.putBoolean("is_direct_enter_preview_page", true);
            bundle.putString("template_camera_start_from", cameraStartFrom);
            addPreviewFragment(fragmentTransaction, bundle);
            fragmentTransaction.show(previewFragment);
        }
        // A plain commit is enough here because it runs inside onCreate, before any state is
        // saved.
        fragmentTransaction.commit();
    }

    private void addPreviewFragment(FragmentTransaction transaction, Bundle bundle) {
        // The field is set before the add so showPreviewPage and the direct branch can show this
        // same instance.
        previewFragment = new TemplatePreviewFragment();
        previewFragment.setArguments(bundle);

        transaction.add(R.id.template_edit_container, previewFragment, PREVIEW_PAGE);
    }

    /**
     * Builds a fresh bundle from fields that initData filled, so it must run after initData.
     */
    private Bundle buildPreviewArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("key_from", from);
        bundle.putInt("key_ad_float_id", adFloatId);
        bundle.putString("template_feed_id", templateFeedId);
        bundle.putString("node_select_resolution", nodeSelectResolution);
        bundle.putInt("key_template_source", templateSource);
        bundle.putString("enter_source", enterSource);
        bundle.putBoolean("cover_is_dynamic", coverIsDynamic);
        bundle.putString("oaps_url", oapsUrl);
        bundle.putBoolean("from_template_guide", fromTemplateGuide);
        bundle.putBoolean("from_template_guide_with_sound", fromTemplateGuideWithSound);
        bundle.putBoolean("from_unlock_material", fromUnlockMaterial);
        bundle.putLong("unlock_material_id", unlockMaterialId);
        bundle.putSerializable("limitTaskId", limitTaskInfo);
        bundle.putSerializable("global_statistic_bean", globalStatisticBean);
        bundle.putSerializable("key_clip_lable", clipLabels);
        bundle.putBoolean("is_order", isOrder);
        // Tells the preview whether a matting page exists, using the same test that chose the
        // first page.
        bundle.putBoolean("key_is_need_enter_matting_adjust_page", hasEditableClips());
        bundle.putString("from_template_guide_type", fromTemplateGuideType);
        bundle.putSerializable("template_video_feed_vo", videoFeedVo);
        // Only the first bundle built after a bridge entry carries the bridge flag, and its
        // oaps_url replaces the one put above. If oapsUri is null, String.valueOf stores the text
        // "null".
        if (videoFeedFromBridge) {
            bundle.putBoolean("video_feed_from_bridge", videoFeedFromBridge);
            bundle.putString("oaps_url", String.valueOf(oapsUri));
            videoFeedFromBridge = false;
        }
        // is_from_slide is included only for source 2, matching the place where initData reads it.
        if (templateSource == 2) {
            bundle.putBoolean("is_from_slide", isFromSlide);
        }
        return bundle;
    }

    private void initEngine() {
        // Creates, initialises and prepares the engine before the timelines are read. The field is
        // set first so onDestroy can release it even when the timeline check fails.
        editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        editorEngine.initialize(this);
        editorEngine.prepare();
        ITimeline targetTimeline = IntentDataHolder.getInstance().popExtra(
                "data_timeline",
                ITimeline.class);
        ITimeline outputTimeline = IntentDataHolder.getInstance().popExtra(
                "key_template_timeline",
                ITimeline.class);
        // Without the main timeline the activity finishes, and the engine is never handed to the
        // view model.
        if (targetTimeline == null) {
            Debugger.logError(TAG, "initEngine timeline null");
            finish();
            return;
        }
        viewModel.setEditorEngine(editorEngine);
        viewModel.setTimeline(targetTimeline, true);
        viewModel.setOutputTimeline(outputTimeline);
    }

    /**
     * Schedules an update of the flag of {@linkplain Window}.
     * We need do this to flush the KEEP_SCREEN_ON flags.
     */
    public void scheduleWindowFlagUpdate() {
        if (handler != null) {
            // Drops any pending update so that only the last request in a burst does any work.
            handler.removeMessages(MSG_UPDATE_WINDOW_FLAGS);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_WINDOW_FLAGS, WINDOW_FLAG_UPDATE_DELAY_IN_MILLIS);
        }
    }

    /**
     * Default entry report. The event starts with enter_source=popup, then takes the pairs of the
     * JSON object in the extra_info extra, then the source_* extras, muti_template_id, the slide
     * flag, is_recom_material and is_recommend.
     */
    private void reportEnterEvent() {
        StatisticsEvent startLoadEvent = statistics.createEvent("enter");
        startLoadEvent.putParam("enter_source", "popup");
        if (!TextUtils.isEmpty(tabId)) {
            startLoadEvent.putParam("position", String.valueOf(position));
            startLoadEvent.putParam("tab_id", tabId);
        }
        startLoadEvent.putParam("experience_id", TextUtils.isEmpty(experienceId)
                ? "" : experienceId);
        startLoadEvent.putParam("experience_parameter", TextUtils.isEmpty(experienceParameter)
                ? "" : experienceParameter);
        Intent intent = getIntent();
        String extraInfo = intent.getStringExtra("extra_info");
        // extra_info is read as a JSON object of string pairs, and each pair becomes a parameter.
        Map<String, String> statisticMap = JsonUtil.fromJsonType(extraInfo, new TypeToken<Map<String, String>>() {
        });
        if (statisticMap != null) {
            Set<String> keys = statisticMap.keySet();
            for (String key : keys) {
                startLoadEvent.putParam(key, statisticMap.get(key));
            }
        }
        sourceFunctionCategory = intent.getStringExtra("source_function_category");
        sourceFunctionId = intent.getStringExtra("source_function_id");
        if (!TextUtils.isEmpty(sourceFunctionCategory)) {
            startLoadEvent.putParam("source_function_category", sourceFunctionCategory);
        }
        if (!TextUtils.isEmpty(sourceFunctionId)) {
            startLoadEvent.putParam("source_function_id", sourceFunctionId);
        }
        // Caches the source_* extras in the fields read by the public getters; only this path sets
        // them.
        sourcePage = intent.getStringExtra("source_page");
        sourceFunction = intent.getStringExtra("source_function");
        sourceFunctionId = intent.getStringExtra("source_function_id");
        sourceFunctionCategoryPosition = intent.getStringExtra("source_function_category_position");
        sourceFunctionCategory = intent.getStringExtra("source_function_category");
        sourceFunctionPosition = intent.getStringExtra("source_function_position");

        // muti_template_id comes first from the global bean. The intent extra of the same name is
        // put later, when it is non-empty.
        if (globalStatisticBean != null && globalStatisticBean.getMutiTemplateId() != null) {
            startLoadEvent.putParam("muti_template_id", globalStatisticBean.getMutiTemplateId());
            startLoadEvent.putParam("experience_id",
                    TextUtils.isEmpty(experienceId) ? "" : experienceId);
            startLoadEvent.putParam("experience_parameter",
                    TextUtils.isEmpty(experienceParameter) ? "" : experienceParameter);
        }

        if (!TextUtils.isEmpty(sourcePage)) {
            startLoadEvent.putParam("source_page", sourcePage);
        }
        if (!TextUtils.isEmpty(sourceFunction)) {
            startLoadEvent.putParam("source_function", sourceFunction);
        }
        if (!TextUtils.isEmpty(sourceFunctionCategoryPosition)) {
            startLoadEvent.putParam("source_function_category_position", sourceFunctionCategoryPosition);
        }
        if (!TextUtils.isEmpty(sourceFunctionPosition)) {
            startLoadEvent.putParam("source_function_position", sourceFunctionPosition);
        }
        if (!TextUtils.isEmpty(sourceFunctionCategory)) {
            startLoadEvent.putParam("source_function_category", sourceFunctionCategory);
        }
        if (!TextUtils.isEmpty(sourceFunctionId)) {
            startLoadEvent.putParam("source_function_id", sourceFunctionId);
        }
        if (templateSource == 2) {
            startLoadEvent.putParam("is_from_slide", String.valueOf(isFromSlide));
        }

        // is_recom_material is "true" only when the key_from extra equals template_match, and
        // "false" otherwise.
        if ("template_match".equals(from)) {
            startLoadEvent.putParam("is_recom_material", "true");
        } else {
            startLoadEvent.putParam("is_recom_material", "false");
        }
        String mutiTemplateId = getMutiTemplateId();
        if (!TextUtils.isEmpty(mutiTemplateId)) {
            startLoadEvent.putParam("muti_template_id", mutiTemplateId);
        }
        if (videoFeedVo != null) {
            startLoadEvent.putParam("is_recommend", String.valueOf(videoFeedVo.ismIsRecommend()));
        }

        // Dispatched with the extra true flag, unlike the bridge and ad float reports in initData.
        statistics.dispatchReport(new BaseStatistic.EventReport(startLoadEvent, true));
    }

    public String getMutiTemplateId() {
        return getIntent().getStringExtra("muti_template_id");
    }

    private void initData() {
        Debugger.logDebug(TAG, "initData");
        // A template info is required. Without it the activity finishes before the view model gets
        // any data, so hasEditableClips stays false.
        feedInfo = getIntent().getParcelableExtra("key_template_info");
        globalStatisticBean = (GlobalStatisticBean) getIntent().getSerializableExtra("global_statistic_bean");
        videoFeedVo = (VideoFeedVO) getIntent().getSerializableExtra("template_video_feed_vo");
        cameraStartFrom = getIntent().getStringExtra("template_camera_start_from");
        if (feedInfo == null) {
            Debugger.logError(TAG, "initData, mTemplateFeedInfo == null");
            finish();
            return;
        }

        // Clips arrive as a JSON list; a null parse leaves sourceClips empty rather than null.
        List<EditableVideoClipInfo> clips = JsonUtil.fromJsonType(getIntent()
                        .getStringExtra("template_video_clip_info_list"),
                new TypeToken<ArrayList<EditableVideoClipInfo>>() {
                });
        List<EditableVideoClipInfo> sourceClips = new ArrayList<>();
        ArrayList<Integer> indexes = new ArrayList<>();
        if (clips != null) {
            sourceClips.addAll(clips);
        }
        if (feedInfo.editAbleCaptionList != null) {
            indexes.addAll(feedInfo.editAbleCaptionList);
        }
        viewModel.setFeedInfo(feedInfo);
        viewModel.setClipInfos(sourceClips);
        // Backup holds only the HeadAi clips on a track above 0, picked from the same list.
        List<EditableVideoClipInfo> backup = filterHeadAiClips(sourceClips);
        viewModel.setBackupClips(backup);
        viewModel.setIndexes(indexes);
        viewModel.setReady(feedInfo.keepVoice);
        viewModel.resetCounts();
        viewModel.setSource(getIntent().getStringExtra("key_template_video_path"));
        templateFeedId = feedInfo.templateId;
        nodeSelectResolution = getIntent().getStringExtra("node_select_resolution");
        // The default source is 1, and only 2 loads the camera media picker data that selects the
        // matting page.
        templateSource = getIntent().getIntExtra("key_template_source", 1);
        viewModel.setMode(templateSource);
        if (templateSource == 2) {
            List<TemplateMediaPickerData> data = IntentDataHolder.getInstance().popExtraList(
                    "template_camera_clip_extra_info",
                    TemplateMediaPickerData.class);
            viewModel.setMediaPickerList(data);
            // is_from_slide defaults to true when the extra is missing.
            isFromSlide = getIntent().getBooleanExtra("is_from_slide", true);
        }

        videoFeedFromBridge = getIntent().getBooleanExtra("video_feed_from_bridge", false);
        fromTemplateGuide = getIntent().getBooleanExtra("from_template_guide", false);
        fromTemplateGuideWithSound = getIntent().getBooleanExtra("from_template_guide_with_sound", false);
        fromUnlockMaterial = getIntent().getBooleanExtra("from_unlock_material", false);
        unlockMaterialId = getIntent().getLongExtra("unlock_material_id", 0);
        limitTaskInfo = (TaskDecoratorInfo) getIntent().getSerializableExtra("limitTaskId");
        oapsUrl = getIntent().getStringExtra("oaps_url");
        coverIsDynamic = getIntent().getBooleanExtra("cover_is_dynamic", false);
        adFloatId = getIntent().getIntExtra("key_ad_float_id", 0);
        from = getIntent().getStringExtra("key_from");
        fromTemplateGuideType = getIntent().getStringExtra("from_template_guide_type");
        experienceId = getIntent().getStringExtra("expId");
        experienceParameter = getIntent().getStringExtra("expParam");
        enterSource = getIntent().getStringExtra("enter_source");
        clipLabels = (ArrayList<List<String>>) getIntent().getSerializableExtra("key_clip_lable");
        isOrder = getIntent().getBooleanExtra("is_order", false);
        // The uri is parsed only for a non-empty url, so oapsUri stays null otherwise.
        String enterOapsUrl = getIntent().getStringExtra("oaps_url");
        if (!TextUtils.isEmpty(enterOapsUrl)) {
            oapsUri = Uri.parse(enterOapsUrl);
        }

        // The statistics object carries the video and template ids. Its start time is the app
        // launch timestamp, and its previous page is the channel that StatManager keeps under this
        // class's simple name.
        statistics = new TemplateEditStatistics(feedInfo.videoId, templateFeedId);
        statistics.initWithStartTime(this,
                AppLaunchStatistics.getInstance().getStartTimestamp());
        statistics.setPrePageId(StatManager.getInstance().getChannelOrNull(getClass().getSimpleName()));

        tabId = feedInfo.tabId;
        position = feedInfo.position;
        if (TextUtils.isEmpty(tabId)) {
            tabId = feedInfo.tabId;
        }
        if (position == -1) {
            position = feedInfo.position;
        }

        // Exactly one entry event is sent. A bridge entry with a uri takes its parameters from the
        // uri query. The from_ad_float source sends popup with the ad id. Any other entry uses
        // reportEnterEvent.
        if (videoFeedFromBridge && oapsUri != null) {
            StatisticsEvent startLoadEvent = statistics.createEvent("enter");
            parseUriToEvent(oapsUri, startLoadEvent);
            statistics.dispatchReport(new BaseStatistic.EventReport(startLoadEvent));
        } else if ("from_ad_float".equals(from)) {
            StatisticsEvent startLoadEvent = statistics.createEvent("enter");
            startLoadEvent.putParam("enter_source", "popup");
            startLoadEvent.putParam("enter_page_value", String.valueOf(adFloatId));
            statistics.dispatchReport(new BaseStatistic.EventReport(startLoadEvent));
        } else {
            reportEnterEvent();
        }
        // The view model gets the statistics only after the entry event has been sent.
        viewModel.setStatistics(statistics);
    }

    @Override
    public void finish() {
        // Every finish replaces any earlier result code, including 10003, with 101.
        setResult(101);
        super.finish();
    }

    /**
     * Copies the statistic parameters carried by the uri into the event.
     *
     * @param uri   entry uri
     * @param event event to fill
     */
    public void parseUriToEvent(Uri uri, StatisticsEvent event) {
        // Copies each non-empty query parameter into the event. For example, id=5&type=x gives
        // enter_page_value=5 and enter_page_type=x. A start_from of pictorial_video is replaced by
        // the pictorial type when one can be read from the uri.
        if (uri == null) {
            return;
        }
        String paramId = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(paramId)) {
            event.putParam("enter_page_value", paramId);
        }
        String paramType = uri.getQueryParameter("type");
        if (!TextUtils.isEmpty(paramType)) {
            event.putParam("enter_page_type", paramType);
        }
        String paramSource = uri.getQueryParameter("start_from");
        if (!TextUtils.isEmpty(paramSource)) {
            if ("pictorial_video".equals(paramSource)) {
                String pictorialSource = TripartiteApplicationUtils.getPictorialType(uri);
                if (!TextUtils.isEmpty(pictorialSource)) {
                    paramSource = pictorialSource;
                }
            }
            event.putParam("enter_source", paramSource);
        }
        String paramMessageId = uri.getQueryParameter("message_id");
        if (!TextUtils.isEmpty(paramMessageId)) {
            event.putParam("message_id", paramMessageId);
        }
        String paramExtraInfo = uri.getQueryParameter("extra_info");
        if (!TextUtils.isEmpty(paramExtraInfo)) {
            // Same handling as the intent's extra_info: each pair of the JSON map becomes a
            // parameter.
            Map<String, String> statisticMap = JsonUtil.fromJsonType(paramExtraInfo,
                    new TypeToken<Map<String, String>>() {
                    });
            if (statisticMap != null) {
                Set<String> keys = statisticMap.keySet();
                for (String key : keys) {
                    event.putParam(key, statisticMap.get(key));
                }
            }
        }
    }

    public void setPreviewFragment(TemplatePreviewFragment fragment) {
        // A non-null value makes showPreviewPage reuse this fragment instead of creating one.
        this.previewFragment = fragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // When the fragment in the container is a play fragment, back calls onPlayReady on it and
        // the activity stays open; otherwise the default back handling runs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.template_edit_container);
        if (fragment instanceof BaseTemplatePlayFragment) {
            ((BaseTemplatePlayFragment) fragment).onPlayReady();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Picks the HeadAi portrait clips whose track index is above zero.
     *
     * @param clipInfos 所有Clip
     * @return the matching clips
     */
    public List<EditableVideoClipInfo> filterHeadAiClips(List<EditableVideoClipInfo> clipInfos) {
        // Keeps the input order and holds the same clip objects. For example, (HeadAi, track 0),
        // (HeadAi, track 2) and (other, track 1) give only the second clip; an empty input gives
        // an empty list.
        List<EditableVideoClipInfo> headAiClips = new ArrayList<EditableVideoClipInfo>();
        for (EditableVideoClipInfo info : clipInfos) {
            int portraitType = info.getPortraitType();
            if (DetectType.HeadAi.getId() == portraitType
                    && info.getTrackIndex() > 0) {
                headAiClips.add(info);
            }
        }
        return headAiClips;
    }

    public boolean hasEditableClips() {
        // Null and empty lists both count as no editable clips. Only initData for source 2 fills
        // this list.
        return viewModel.getMediaPickerList() != null && !viewModel.getMediaPickerList().isEmpty();
    }
}
