package com.coloros.videoeditor.editor;

import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.NodeSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTemplateUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.ui.main.moments.MyMomentUndertakeActivity;
import com.coloros.videoeditor.util.CaptionUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.reflect.TypeToken;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.CaptionStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.MyMomentStatistics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Editor screen: hosts the engine, preview and control views, listens to timeline, seek, playback,
 * caption and sticker callbacks, and sends the editor's statistics events. The AI editor and the
 * normal editor report through different statistics objects.
 */
public class EditorActivity extends BaseActivity
        implements
        View.OnClickListener,
        EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback,
        OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener,
        EditorControlView.OnFaceStickerListener,
        EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener,
        EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener,
        ISeekingListener,
        IStreamingEngineListener,
        IVideoPlayerListener {
    private static final String TAG = "EditorActivity_TAG";
    protected ImageView actionBarUpIcon;
    protected TimeConsumingStatistics timeConsumingStatistics;
    protected SuitableSizeG2TextView durationTextView;
    protected View mAdjustLine;
    protected boolean isInitialized = false;
    protected boolean isPaused = false;


    /**
     * 编辑器引擎
     */
    protected EditorEngine editorEngine;

    protected EditorPreviewView previewView;

    protected EditorControlView editorControlView;

    /**
     * 统计类
     */
    protected EditorStatistics editorStatistics;
    protected AiEditorStatistics aiEditorStatistics;

    protected String sourcePath;
    protected boolean isTemplateMode;

    /**
     * 判断是否是aiEditor
     */
    protected boolean isAiEditor;

    protected LinearLayout adjustLayout;
    protected SuitableSizeG2TextView adjustQualityButton;
    private SuitableSizeG2TextView adjustButton;
    private SuitableSizeG2TextView backButton;
    private SuitableSizeG2TextView adjustHideButton;

    public boolean autoPlay2 = true;

    public boolean stateFlag;

    protected String keyFrom;
    protected ArrayList<List<String>> mediaPathGroups;
    protected String aiMediaDetail;
    protected String expId;
    protected String expParam;
    private String captionText;
    private String extraInfo;
    private long unlockMaterialId;
    String captionSourceType;
    private boolean captionFlag;
    private float captionOffsetTop;
    private float captionOffsetBottom;
    private boolean hasAspectRatio = false;
    private NodeSeekBar nodeSeekBar;
    private boolean isPipEditing = false;
    BaseCaption selectedCaption = null;
    /**
     * Read once per activity instance from the common config. setPageId reports it as test_type.
     */
    private boolean abTestResult = CommonConfigMgr.getInstance().getBoolean("ai_editor_ab_test_rnd_result");

    public UserSegmentSelector userSegmentSelector;

    protected String aiCacheStackId = null;

    protected boolean isSeeking = false;

    @Override
    public void setPageId(String pageId) {
        // The literal string "null", in any letter case, means there is no previous page, so no
        // enter event is sent and captionText keeps its old value.
        if (!pageId.equalsIgnoreCase("null")) {
            captionText = pageId;
            String resolutionRatio = VideoUtils.getString3(this, "pref_auto_resolution_ratio", "1080P");
            String mutiTemplateId = getMutiTemplateId();
            timeConsumingStatistics.setPrePageId(pageId);
            if (isAiEditor) {
                if (aiEditorStatistics != null) {
                    aiEditorStatistics.setPrePageId(pageId);
                }
                editorStatistics.getCaptionStatistics().setPrePageId(pageId);
                editorStatistics.getStickerStatistics().setPrePageId(pageId);
                StatisticsEvent event = aiEditorStatistics.createEvent("enter");
                event.putParam("template_id", StatisticsHelper.getTemplateIdString(editorEngine.getTimeline()))
                        .putParam("resolution_ratio_auto", resolutionRatio)
                        .putParam("ai_media_detail", aiMediaDetail)
                        .putParam("experience_id", expId)
                        .putParam("experience_parameter", expParam)
                        .putParam("moment_detail", MyMomentStatistics.getMomentId());
                // extraInfo is read as a JSON object of string pairs. Each pair becomes an event
                // parameter. When parsing gives null, nothing extra is added.
                Map<String, String> extraParamsMap = JsonUtil.fromJsonType(extraInfo, new TypeToken<Map<String, String>>() {
                });
                if (extraParamsMap != null) {
                    for (String key : extraParamsMap.keySet()) {
                        event.putParam(key, extraParamsMap.get(key));
                    }
                }
                if (!TextUtil.isEmpty(keyFrom)) {
                    event.putParam("enter_source", keyFrom);
                    if (keyFrom.equals("unlock_material")) {
                        event.putParam("unlock_material_id", String.valueOf(unlockMaterialId));
                    }
                }
                Intent intent = getIntent();
                String sampleId = intent.getStringExtra("sample_id");
                // The source_* fields are only sent when the intent carries a multi-template id or
                // a sample id. The two category fields and sample_id are also skipped when empty.
                if (!TextUtils.isEmpty(mutiTemplateId) || !TextUtils.isEmpty(sampleId)) {
                    event.putParam("muti_template_id", mutiTemplateId);

                    String sourcePage = intent.getStringExtra("source_page");
                    String sourceFunction = intent.getStringExtra("source_function");
                    String sourceFunctionId = intent.getStringExtra("source_function_id");
                    String sourceFunctionPosition = intent.getStringExtra("source_function_position");
                    String sourceFunctionCategory = intent.getStringExtra("source_function_category");
                    String sourceFunctionCategoryPosition = intent.getStringExtra("source_function_category_position");

                    event.putParam("source_page", sourcePage)
                            .putParam("source_function", sourceFunction)
                            .putParam("source_function_id", sourceFunctionId)
                            .putParam("source_function_position", sourceFunctionPosition);
                    if (!TextUtils.isEmpty(sourceFunctionCategory)) {
                        event.putParam("source_function_category", sourceFunctionCategory);
                    }
                    if (!TextUtils.isEmpty(sourceFunctionCategoryPosition)) {
                        event.putParam("source_function_category_position", sourceFunctionCategoryPosition);
                    }
                    if (!TextUtils.isEmpty(sampleId)) {
                        event.putParam("sample_id", sampleId);
                    }
                }
                // This is true for MyMomentUndertakeActivity and any subclass of it.
                event.putParam("is_from_undertake", String.valueOf(this instanceof MyMomentUndertakeActivity));
                event.putParam("experience_parameter", getTemplateName());
                // abTestResult is read from the config once, when this activity is constructed, so
                // later config changes are not seen here.
                event.putIntParam("test_type", EditorTemplateState.toIntFlag(abTestResult));
                addRecommendStrategy(event);
                // For the AI editor the enter event is finished and dispatched inside an
                // AsyncDbCommand query, so it is sent after this method returns. The captured
                // event is still being filled there and must not be changed or sent by the caller.
                new AsyncDbCommand() {

                    @Override
                    protected Object executeQuery() {
                        return loadStatistics();
                    }

                    protected String loadStatistics() {
                        TemplateManager.getInstance().addExperienceId(event, EditorActivity.this);
                        //设置音乐 id
                        MusicEntity curAudioEntity = EditorTemplateUIController.getMusicEntity(editorEngine.getTimeline());
                        if (curAudioEntity == null) {
                            // -1 stands for "no music on the timeline" in music_id_auto. Otherwise
                            // the song's statistic id goes in as a long.
                            event.putIntParam("music_id_auto", -1);
                        } else {
                            event.putLongParam("music_id_auto", curAudioEntity.getStatisticSongId());
                        }
                        if (aiEditorStatistics != null) {
                            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
                        }
                        return null;
                    }
                }.execute();
            } else {
                editorStatistics.setPrePageId(pageId);
                StatisticsEvent event = editorStatistics.createEvent("enter");
                event.putParam("template_id", StatisticsHelper.getTemplateIdString(editorEngine.getTimeline()));
                if (!TextUtil.isEmpty(keyFrom)) {
                    event.putParam("enter_source", keyFrom);
                    if (keyFrom.equals("unlock_material")) {
                        event.putParam("unlock_material_id", String.valueOf(unlockMaterialId));
                    }
                }

                event.putParam("resolution_ratio_auto", resolutionRatio);
                fillSourceParams(editorStatistics, event);
                event.putParam("experience_id", expId)
                        .putParam("experience_parameter", expParam);
                if (!TextUtils.isEmpty(mutiTemplateId)) {
                    event.putParam("muti_template_id", mutiTemplateId);
                }
                editorStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
            }
        }
    }

    public String getMutiTemplateId() {
        // Intent.getStringExtra gives null when the extra is absent.
        Intent intent = getIntent();
        return intent.getStringExtra("muti_template_id");
    }

    //记录推荐策略
    private void addRecommendStrategy(StatisticsEvent event) {
        Object obj = StatisticDataHelper.getInstance().get("recommend_strategy");
        // If no String strategy has been stored, no recommend fields are added at all.
        if (!(obj instanceof String)) {
            return;
        }
        //推荐策略
        String strategy = (String) obj;
        event.putParam("recommend_strategy", strategy);
        //如果策略是 media_parse，那么添加如下参数
        if ("media_parse".equals(strategy)) {
            // parse_duration is taken out with getAndRemove, so it is reported by at most one
            // event. parse_info and parse_result stay in the helper. The duration is removed even
            // when the info or result checks below return early, and in that case none of the
            // three parse fields is added.
            Object durationObj = StatisticDataHelper.getInstance().getAndRemove("parse_duration");
            if (!(durationObj instanceof Long)) {
                return;
            }
            long duration = (long) durationObj;
            Object infoObj = StatisticDataHelper.getInstance().get("parse_info");
            if (!(infoObj instanceof String)) {
                return;
            }
            String info = (String) infoObj;
            Object resultObj = StatisticDataHelper.getInstance().get("parse_result");
            if (!(resultObj instanceof String)) {
                return;
            }
            String result = (String) resultObj;
            event
                    .putParam("parse_duration", String.valueOf(duration))
                    .putParam("parse_info", info)
                    .putParam("parse_result", result);
        }
    }

    /**
     * Builds the play or save report for the normal editor only; the AI editor returns at once. An
     * empty eventType is only logged and still reported. The work runs on the app thread pool and
     * is dropped when there is no pool.
     */
    private void reportVideoStatistics(final String eventType, final long playDuration) {
        if (isAiEditor) {
            return;
        }
        if (TextUtil.isEmpty(eventType)) {
            Debugger.logVerbose(TAG, "onPlayVideoOrSaveStatistics, eventType null");
        }
        ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
        if (threadPool == null) {
            return;
        }
        threadPool.submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                Debugger.logVerbose(TAG, "onPlayVideoOrSaveStatistics");
                ITimeline timeline = editorEngine.getCurrentTimeline();
                if (timeline == null) {
                    Debugger.logError(TAG, "onPlayVideoOrSaveStatistics, timeline is null");
                    return null;
                }
                IVideoTrack curVideoTrack = timeline.getVideoTrack(0);
                IAudioTrack curAudioTrack = timeline.getAudioTrack(0);
                if (curVideoTrack == null) {
                    Debugger.logError(TAG, "onPlayVideoOrSaveStatistics, video track is null");
                    return null;
                }
                // get(0) is called before the null check, so the first video track needs at least
                // one clip here.
                IVideoClip curVideoClip = curVideoTrack.getClipList().get(0);
                if (curVideoClip == null) {
                    Debugger.logError(TAG, "onPlayVideoOrSaveStatistics, video clip is null");
                    return null;
                }
                StringBuilder sourceClipStat = new StringBuilder();
                StringBuilder transitionStat = new StringBuilder(); //转场特效
                StringBuilder videoClipBuilder = new StringBuilder(); //视频片段

                List<IVideoClip> videoClipList = curVideoTrack.getClipList();
                //拼接所有视频片段及转场特效信息
                for (int i = 0; i < videoClipList.size(); i++) {
                    IVideoClip videoClip = (IVideoClip) curVideoTrack.getClip(i);
                    // The last-index flag tells the helpers which clip is the final one in the
                    // track. Transitions also get the index and the clip count.
                    StatisticsHelper.appendClipInfo(videoClip, videoClipBuilder, i == videoClipList.size() - 1);
                    StatisticsHelper.appendClipSourceInfo((IVideoClip) curVideoTrack.getClip(i), sourceClipStat, i == videoClipList.size() - 1);
                    StatisticsHelper.appendTransitionInfo(curVideoTrack.getTransition(i), i, videoClipList.size(), transitionStat);
                }
                int aiCaptionSize = timeline.getAICaptionSize();
                // Captions the user added = all captions minus AI ones. For example, 5 captions
                // with 2 AI give 3.
                int selfCaptionSize = timeline.getCaptionCount() - aiCaptionSize;

                // get tab_id
                EditorPreviewState previewState = (EditorPreviewState) editorControlView.getEditorStateManager().getPreviewState();
                // An empty tab_id is sent when the preview state is missing.
                String tab_id = previewState != null ? previewState.getCurrentTab() : "";

                StatisticsEvent statisticsEvent = editorStatistics.createEvent(eventType);
                statisticsEvent
                        .putParam("template_id", String.valueOf(StatisticsHelper.clampToZero(timeline.getTemplateId())))
                        .putParam("video_detail", sourceClipStat.toString())
                        .putParam("video_duration", String.valueOf(timeline.getDuration() / 1000))
                        .putParam("pic_size", VideoUtils.getRatioLabel(timeline.getWidth(), timeline.getHeight()))
                        .putParam("tab_id", tab_id)
                        .putParam("self_subtitle_count", String.valueOf(selfCaptionSize))
                        .putParam("ai_subtitle_cnt", String.valueOf(aiCaptionSize))
                        .putParam("transitions", transitionStat.toString())
                        .putParam("play_duration", String.valueOf(playDuration));
                // A missing track, a null clip list or an empty clip list all report music_source
                // "none" and music as the text "null".
                if (curAudioTrack == null || curAudioTrack.getClipList() == null || curAudioTrack.getClipList().isEmpty()) {
                    Debugger.logError(TAG, "onPlayVideoOrSaveStatistics, audio track is null");
                    statisticsEvent.putParam("music_source", "none")
                            .putParam("music", "null");
                } else {
                    //获取当前音频片段中音频的文件路径
                    IAudioClip curAudioClip = curAudioTrack.getClipList().get(0);
                    String curPath = curAudioClip.getFilePath();
                    Debugger.logDebug(TAG, "onPlayVideoOrSaveStatistics, curAudioClip.getZipFilePath: " + curPath);

                    //获取音频来源
                    String sourceType = StatisticsHelper.getResourceSourceType(curPath);
                    //获取统计上报的音频路径名
                    String audioPath = StatisticsHelper.getAudioEnName(sourceType, curPath);
                    statisticsEvent.putParam("music_source", sourceType)
                            .putParam("music", audioPath);
                }

                //是否静音
                if (curVideoTrack.isMuted()) {
                    statisticsEvent.putParam("is_mute", "true");
                } else {
                    statisticsEvent.putParam("is_mute", "false");
                }

                //获取滤镜效果
                List<BaseVideoClipEffect> effectList = curVideoClip.getEffectList();
                BaseVideoClipEffect curClipEffect = null;
                for (BaseVideoClipEffect effect : effectList) {
                    // The first non-null effect named "Lut" is taken as the filter. Any later Lut
                    // effects are ignored.
                    if (effect != null && effect.getName().equals("Lut")) {
                        curClipEffect = effect;
                        break;
                    }
                }

                if (curClipEffect == null) {
                    statisticsEvent.putParam("filter_type", "none");
                } else {
                    //获取以文件形式给出的滤镜id
                    String dataPath = curClipEffect.getStringValue("Data File Path");
                    String filterId = StatisticsHelper.getFilterId(dataPath);
                    if (!TextUtil.isEmpty(filterId)) {
                        // Negative strength counts as 0. It is then scaled to a percentage and
                        // truncated, so 0.756 gives "75".
                        float filterStrength = curClipEffect.getStrength() <= 0 ? 0 : curClipEffect.getStrength();
                        filterStrength = filterStrength * 100;
                        String filterValue = String.valueOf((int) filterStrength);
                        statisticsEvent.putParam("filter_type", filterId).putParam("filter_value", filterValue);
                    } else {
                        statisticsEvent.putParam("filter_type", "none");
                    }

                }
                editorStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
                return null;
            }
        });
    }

    /**
     * Sends the AI editor's play event on the calling thread, unlike reportVideoStatistics, which
     * uses the pool. It does nothing outside the AI editor or when the timeline or statistics
     * object is missing.
     */
    private void reportAiPlayStatistics(long duration) {
        if (isAiEditor) {
            ITimeline timeline = editorEngine.getCurrentTimeline();
            if (timeline == null) {
                Debugger.logError(TAG, "onPlayVideoStatisticsIfAiEditor, timeline is null");
                return;
            }
            if (aiEditorStatistics == null) {
                return;
            }
            StatisticsEvent statisticsEvent = aiEditorStatistics.createEvent("play");
            statisticsEvent
                    .putParam("template_id", String.valueOf(StatisticsHelper.clampToZero(timeline.getTemplateId())))
                    .putParam("video_duration", String.valueOf(timeline.getDuration() / 1000))
                    .putParam("play_duration", String.valueOf(duration));
            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
        }
    }

    /**
     * ai识别字幕编辑完毕点击确认按钮统计
     */
    public void reportAiSubtitleEdit(BaseCaption caption, String oldText, boolean isChangeTextAi, String tabId) {
        CaptionStatistics statistics = editorStatistics.getCaptionStatistics();
        StatisticsEvent event = statistics.createEvent("ai_subtitle_edit");
        event.putParam("subtitle_id", String.valueOf(caption.getCaptionId()))
                .putParam("recognize_content", caption.getOriginText())
                .putParam("before_content", oldText)
                .putParam("result_content", caption.getText())
                .putParam("is_success", isChangeTextAi ? "true" : "false")
                .putParam("tab_id", tabId)
                .putParam("subtitle_select", captionSourceType);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
        // The caption source is cleared after each report so the next event does not carry it
        // over.
        captionSourceType= "";
    }

    /**
     * 字幕创建、ai一键成片字幕添加完成确认按钮
     */
    public void reportSubtitleAdd(BaseCaption caption, boolean isRemodify, String tabId) {
        CaptionStatistics statistics = editorStatistics.getCaptionStatistics();
        StatisticsEvent event = null;
        // Caption type 2 reports template_subtitle, 1 reports ai_subtitle_edit and 0 reports
        // add_subtitle. Any other type sends nothing and keeps captionSourceType.
        if (caption.getCaptionType() == 2) {
            event = statistics.createEvent("template_subtitle");
        } else if (caption.getCaptionType() == 1) {
            event = statistics.createEvent("ai_subtitle_edit");
        } else if (caption.getCaptionType() == 0) {
            event = statistics.createEvent("add_subtitle");
        }
        if (event != null) {
            event.putParam("subtitle_id", String.valueOf(caption.getCaptionId()))
                    .putParam("add_time", String.valueOf(caption.getInTime()))
                    .putParam("result_content", caption.getText())
                    .putParam("is_remodify", isRemodify ? "true" : "false")
                    .putParam("color", "null")
                    .putParam("is_tick", "true")
                    .putParam("subtitle_style", caption.getCaptionStyleId())
                    .putParam("tab_id", tabId)
                    .putParam("subtitle_select", captionSourceType);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
            captionSourceType = "";
        }
    }

    /**
     * 点击字幕时的统计
     */
    public void reportSubtitleClick(BaseCaption caption, String source) {
        CaptionStatistics statistics = editorStatistics.getCaptionStatistics();
        StatisticsEvent event = statistics.createEvent("subtitle_click");
        event.putParam("subtitle_select", source);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 字幕调整等事件统计
     */
    private void reportCaptionAdjust(String actionType, PointF newPt, PointF oldPt) {
        CaptionStatistics statistics = editorStatistics.getCaptionStatistics();

        StatisticsEvent event = statistics.createEvent("adjust_subtitle");
        event.putParam("oper_area", "preview");

        // The event is already created, but with no editor state nothing is dispatched.
        EditorBaseState editorState = getEditorState();
        if (editorState == null) {
            Debugger.logDebug(TAG, "onCaptionAdjustStatistics,state is null");
            return;
        }
        String stateExtra = editorState.getStateExtra();
        event.putParam("tab_id", stateExtra);

        // With no selected caption, subtitle_id is the text "null" and no subtitle_type is set.
        event.putParam("subtitle_id", selectedCaption == null ? "null" : String.valueOf(selectedCaption.getCaptionId()));

        if (selectedCaption != null) {
            // Types 2 and 3 still dispatch the event, only without subtitle_type.
            if (selectedCaption.getCaptionType() == 1) {
                //AI字幕
                event.putParam("subtitle_type", "ai");
            } else if (selectedCaption.getCaptionType() == 2) {
                //暂停统计。
                Debugger.logDebug(TAG, "onCaptionAdjustStatistics: caption type is TYPE_VIDEO_TYTLE");
            } else if (selectedCaption.getCaptionType() == 3) {
                //暂停统计。
                Debugger.logDebug(TAG, "onCaptionAdjustStatistics: caption type is TYPE_VIDEO_TAIL");
            } else {
                //普通字幕
                event.putParam("subtitle_type", "normal");
            }
        }
        // Operation "4" also sends the move direction computed from the old and new points. "7" is
        // marked as a re-modify. All other operations send only oper_type.
        if (actionType.equalsIgnoreCase("4")) {
            //调整方向
            String direction = StatisticsHelper.getCaptionDirection(newPt, oldPt);
            event.putParam("direction", direction).putParam("oper_type", actionType);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));

        } else {
            event.putParam("oper_type", actionType);
            if (actionType.equalsIgnoreCase("7")) {
                event.putParam("is_remodify", "true");
            }
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }

    }

    @Override
    public void onCaptionPositionChanged(BaseCaption caption) {
        if (caption == null) {
            return;
        }
        List<PointF> rectList = caption.getBoundingRectangleVertices();
        // 106 is used as the caption height when fewer than four bounding vertices are available.
        // Otherwise the height is vertex 0's y minus vertex 1's y.
        float captionHeight = 106f;
        if (rectList != null && rectList.size() >= 4) {
            captionHeight = rectList.get(0).y - rectList.get(1).y;
        }

        PointF pointF = null;
        float offsetY;
        ITimeline timeline = editorEngine.getTimeline();
        if (caption.getCaptionType() == 2) {
            Debugger.logDebug(TAG, "setDefaultCaptionPosition: caption type is TYPE_VIDEO_TYTLE");
            offsetY = 0;
        } else if (caption.getCaptionType() == 3) {
            Debugger.logDebug(TAG, "setDefaultCaptionPosition: caption type is TYPE_VIDEO_TYTLE");
            offsetY = 0;
        } else if (caption.getCaptionType() == 4) {
            offsetY = CaptionUtils.getCaptionFontSize(timeline, captionFlag, isAiEditor);
            captionOffsetBottom = offsetY;
            captionOffsetTop = captionHeight;
        } else if (caption.getCaptionType() == 5) {
            offsetY = captionOffsetTop + captionOffsetBottom;
        } else {
            // Every other caption type sits at a fixed offset of 168.
            offsetY = 168f;
        }

        // With a timeline height of 0 or less, neither the translation nor the backup is changed.
        if (timeline.getHeight() > 0) {
            // offsetY / h * h cancels out, so y = -h/2 + offsetY + captionHeight/2. For example, h
            // = 1920, offset 168 and height 106 give -960 + 168 + 53 = -739.
            pointF = new PointF(0, -1f * timeline.getHeight() / 2 + offsetY / timeline.getHeight() * timeline.getHeight() + captionHeight / 2);
            caption.setTranslation(pointF);
        }
        if (pointF == null) {
            return;
        }
        caption.setBackupTranslation(pointF);
    }

    @Override
    public void onTemplateSelected(boolean ratioItemChanged, boolean lockMusic, boolean changed, boolean isCleared, boolean musicChanged) {
        Debugger.logDebug(TAG, "onTemplateStatusChanged,disableRatioChange:" + ratioItemChanged + ",changedRatio = " + lockMusic + "autoPlay = " + changed);
        // Only true when changed is set together with lockMusic or musicChanged.
        hasAspectRatio = (lockMusic || musicChanged) && changed;
        // A cleared template disables the adjust controls; any other selection enables them.
        setControlsEnabled(!isCleared);
    }

    @Override
    public void onManualEditClick() {
        // Clears the sticker rect and the current stickers before leaving the editing state.
        // Nothing happens when the preview view is missing.
        if (previewView != null) {
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
            previewView.setCurrFaceSticker(null);
            clearEditingState(true);
        }
    }

    /**
     * Disabling also sets isPipEditing, which is not reset on re-enable here. It also moves the
     * seek bar back to the saved auto ratio (default "1080P") and stores that ratio as the chosen
     * one. The up icon is dimmed to alpha 172 and goes back to full 255 when enabled.
     */
    private void setControlsEnabled(boolean isEnabled) {
        adjustLayout.setEnabled(isEnabled);
        adjustLayout.setClickable(isEnabled);
        adjustQualityButton.setEnabled(isEnabled);
        adjustButton.setEnabled(isEnabled);
        if (isEnabled) {
            adjustHideButton.setVisibility(View.INVISIBLE);
            actionBarUpIcon.setImageAlpha(255);
        } else {
            isPipEditing = true;
            String preRadio = VideoUtils.getString3(this, "pref_auto_resolution_ratio", "1080P");
            nodeSeekBar.setSelectPosition(nodeSeekBar.indexOfNode(preRadio));
            VideoUtils.saveString(this, "pref_choose_resolution_ratio", preRadio);
            adjustHideButton.setVisibility(View.VISIBLE);
            actionBarUpIcon.setImageAlpha(172);
        }
    }

    /**
     * A null state is ignored. The tab id is turned into an index by the state before the click is
     * performed.
     */
    public void applyPreviewState(EditorPreviewState uiState, String targetTabId, boolean internalFlag) {
        if (uiState != null) {
            EditorPreviewUIController uiController = (EditorPreviewUIController) uiState.getUiController();
            int tabIndex = uiState.indexOfTab(targetTabId);
            performTabClick(uiController, tabIndex, internalFlag);
        }
    }
}
