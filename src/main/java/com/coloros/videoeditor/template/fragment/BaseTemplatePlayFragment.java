/*
 * Plays a template timeline from the shared editor engine and reports template statistics.
 * onAttach keeps the FragmentActivity, and onViewCreated takes TemplateEditViewModel from that
 * activity's scope. initEngine then fetches the engine and timeline and registers this fragment as
 * player and streaming listener; onResume registers again, and onDestroyView unregisters. Engine
 * state and readiness changes ask a TemplateEditActivity host to update its window flags. The
 * static replaceClip swaps the media behind a template clip, and the report methods build events
 * whose statistics target and page id come from the abstract getters.
 */
package com.coloros.videoeditor.template.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Size;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.cloudeffect.CloudEffectExecutor;
import com.coloros.videoeditor.editor.pojo.template.TemplateReplaceHelper;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.PipUtil;
import com.coloros.videoeditor.template.edit.TemplateEditActivity;
import com.coloros.videoeditor.template.statistic.TemplateEditStatistics;
import com.coloros.videoeditor.template.viewmodel.TemplateEditViewModel;
import com.coloros.videoeditor.template.viewmodel.TimelinePlayViewController;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * Base Fragment for watching template video or edit template clips
 */
public abstract class BaseTemplatePlayFragment extends Fragment
    implements View.OnClickListener,
        IStreamingEngineListener,
        IVideoPlayerListener,
        TimelinePlayViewController.OnPlayViewClickListener {

    /**
     * Set in onAttach only when the host is a FragmentActivity; onViewCreated needs it to look up
     * the view model.
     */
    protected FragmentActivity activity;
    /**
     * Taken from editorEngine in initEngine, and left null when the view model has no engine.
     */
    protected ITimeline timeline;
    protected TemplateEditViewModel viewModel;
    protected EditorEngine editorEngine;
    protected TimelinePlayViewController timelinePlayViewController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentActivity) {
            this.activity = (FragmentActivity) activity;
        }
    }

    /**
     * Needs viewModel, so it works only after onViewCreated has set it; with no engine, timeline
     * stays unset and no listeners are added.
     */
    public void initEngine() {
        editorEngine = viewModel.getEditorEngine();
        Debugger.logDebug("BaseTemplatePlayFragment", "initEngine is null:"+(editorEngine == null));
        if (null != editorEngine) {
            timeline = editorEngine.getTimeline();
            editorEngine.addVideoPlayerListener(this);
            editorEngine.addStreamingEngineListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoped to the activity, so fragments in the same activity share one view model and its
        // engine.
        viewModel = ViewModelProviders.of(activity).get(TemplateEditViewModel.class);
        Debugger.logDebug("BaseTemplatePlayFragment", "onViewCreated mTemplateViewModel is null:"+(viewModel == null));
        initEngine();
        timelinePlayViewController = new TimelinePlayViewController();
        // The controller follows this fragment's lifecycle until onDestroyView removes it.
        getLifecycle().addObserver(timelinePlayViewController);
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract void updateViewState(View view, boolean playing);

    @Override
    public void onStateChanged(int state) {
        // Only a TemplateEditActivity host is told; the instanceof check also rules out null.
        if (null != activity && activity instanceof TemplateEditActivity) {
            ((TemplateEditActivity) activity).scheduleWindowFlagUpdate();
        }
    }

    @Override
    public void onEngineReady() {
        if (null != activity && activity instanceof TemplateEditActivity) {
            ((TemplateEditActivity) activity).scheduleWindowFlagUpdate();
        }
    }

    @Override
    public void onPlayerError(int err, String info) {
        Debugger.logError("BaseTemplatePlayFragment", "onException,msg:"+info);
    }

    @Override
    public void onPlayerInfo(int info, String msg) {
        Debugger.logError("BaseTemplatePlayFragment", "onHardwareError,msg:"+msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume binds the engine to the hosting activity and adds both listeners again;
        // onDestroyView is the only place they are removed.
        if (null != editorEngine) {
            editorEngine.bindContext(this.activity);
            editorEngine.addVideoPlayerListener(this);
            editorEngine.addStreamingEngineListener(this);
        }
    }

    public void onPlayReady() {
    }

    @Override
    public void onPlayPositionChanged(long timestamp, boolean userSeek) {

    }

    /**
     * 一键成片素材替换
     *
     * @param selectItem         被替换素材信息
     * @param videoClipInfo      模板包中clip信息
     * @param desVideoClip       视频替换所需数据，为null时直接替换引擎clip的文件
     * @param originVideoClipEX  引擎clip
     */
    public static void replaceClip(SimplePickerItem selectItem,
                                   EditableVideoClipInfo videoClipInfo, IVideoClip desVideoClip,
                                   IVideoClip originVideoClipEX, ITimeline timeline) {
        // With a destination clip, the work goes to TemplateReplaceHelper, with track index, clip
        // index and scale type taken from the template clip info.
        if (null != desVideoClip) {
            Debugger.logDebug("BaseTemplatePlayFragment","replaceClip new replace interface");
            TemplateReplaceHelper.replaceClip(videoClipInfo, desVideoClip, timeline,
                videoClipInfo.mTrackIndex, videoClipInfo.getClipIndex(),
                selectItem, videoClipInfo.getScaleType());
        } else {
            // Otherwise the engine clip's file is replaced in place. Pan-and-scan later changes
            // the 2D transform only for clips on track 0, and trimDuration keeps the clip's
            // trimmed length, so the new file is used from 0 for that same length.
            boolean isModifyTransform2D = originVideoClipEX.getTrackIndex() == 0;
            long trimDuration = originVideoClipEX.getTrimOut() - originVideoClipEX
                .getTrimIn();
            // ROI, automatic ROI and image motion animation are switched off before the framing of
            // the new file is chosen.
            originVideoClipEX.setEnableVideoClipROI(false);
            originVideoClipEX.setAutoRecognizeRoI(false);
            originVideoClipEX.setImageMotionAnimationEnabled(false);
            BaseVideoClipEffect effect = originVideoClipEX.getEffect(
                "Transform 2D");
            Debugger.logDebug("BaseTemplatePlayFragment", "replaceClip, has transform2D:"+(effect != null));
            // With a Transform 2D effect, image motion mode 2 and ROI are turned on; the effect is
            // made regional and set to ignore the background only when no keyframes drive the
            // clip.
            if (effect != null) {
                //open transform2d editing
                originVideoClipEX.setImageMotionMode(2);
                originVideoClipEX.setEnableVideoClipROI(true);
                if (!originVideoClipEX.hasKeyframeEffect()) {
                    effect.setRegional(true);
                    effect.setIgnoreBackground(true);
                }
                originVideoClipEX.replaceFile(selectItem.path, selectItem.srcFilePath,
                    selectItem.mediaType, selectItem.needConvert, 0,
                    trimDuration, selectItem.width, selectItem.height,
                    selectItem.fileSystemPath, false);
                // Only the first cloud effect gets its original path pointed at the new file.
                if (originVideoClipEX.hasCloudEffect()) {
                    // update oriPath after replace file
                    BaseCloudEffectInfo effectInfo = originVideoClipEX.getCloudEffectList()
                        .get(0);
                    effectInfo.setOrgPath(CloudEffectExecutor.getEffectPath(selectItem.path));
                }
                // update roi
                Size fileVideoSize = originVideoClipEX.getFileVideoSize();
                // The ROI is a centered crop of the new file matching the template clip's width
                // and height, and the same rect is passed as both arguments.
                RectF newRect = PipUtil.calculateCenterExtractRoi(
                    new Size(videoClipInfo.getWidth(), videoClipInfo.getHeight()), fileVideoSize);
                originVideoClipEX.setImageMotionROI(newRect, newRect);

                // update transform scale
                float scaleX = videoClipInfo.getTimelineWidth() / timeline.getWidth();
                float scaleY = videoClipInfo.getTimelineHeight() / timeline.getHeight();
                effect.setFloatValue("Scale X", scaleX);
                effect.setFloatValue("Scale Y", scaleY);
            } else {
                originVideoClipEX.replaceFile(selectItem.path, selectItem.srcFilePath,
                    selectItem.mediaType, selectItem.needConvert, 0,
                    trimDuration, selectItem.width, selectItem.height,
                    selectItem.fileSystemPath, false);
                if (originVideoClipEX.hasCloudEffect()) {
                    // update oriPath after replace file
                    BaseCloudEffectInfo effectInfo = originVideoClipEX.getCloudEffectList()
                        .get(0);
                    effectInfo.setOrgPath(CloudEffectExecutor.getEffectPath(selectItem.path));
                }
                // get replace video width,height; compare with clip info width,height
                Size fileVideoSize = originVideoClipEX.getFileVideoSize();
                originVideoClipEX.setEnableVideoClipROI(false);
                int fileRatioIndex = VideoUtils.getRatioIndex(
                    fileVideoSize.getWidth(), fileVideoSize.getHeight(), false);
                int timelineRatioIndex = VideoUtils.getRatioIndex(
                    videoClipInfo.getWidth(), videoClipInfo.getHeight(), false);
                if (fileRatioIndex != timelineRatioIndex) {
                    // When getVideoType() is 0, pan-and-scan gets 0 for scale type 0 and 1 for any
                    // other; otherwise image motion mode is 0 or 2 by the same rule.
                    if (originVideoClipEX.getVideoType() == 0) {
                        // open panandscan
                        if (videoClipInfo.getScaleType() == 0) {
                            originVideoClipEX.setPanAndScan(0, 0, isModifyTransform2D);
                        } else {
                            originVideoClipEX.setPanAndScan(0, 1, isModifyTransform2D);
                        }
                    } else {
                        if (videoClipInfo.getScaleType() == 0) {
                            originVideoClipEX.setImageMotionMode(0);
                        } else {
                            originVideoClipEX.setImageMotionMode(2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Report keying
     *
     * @param enterType 进入路径
     * @param loadTime 加载耗时
     * @param state 素材详情
     * @param keyingCount 抠像次数
     * @param operType 操作类型
     */
    public void reportKeying(String enterType,String loadTime,String state,int keyingCount,String operType){
        final TemplateEditStatistics statistics = getStatistics();
        // No event is built when getStatistics returns null.
        if (statistics == null) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("keying");
        event.putParam("enter_type",enterType);
        event.putParam("page_id",getPageId());
        event.putParam("load_duration",loadTime);
        event.putParam("media_detail",state);
        event.putIntParam("keying_cnt",keyingCount);
        event.putParam("oper_type ",operType);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 一健成片，素材替换上报
     *
     * @param replaceResult 素材替换是否成功
     * @param beforeMediaDetail 替换前的素材信息
     * @param afterMediaDetail 替换后的素材信息
     * @param position 替换的位置
     * @param isKeying 是否抠像
     * @param isRecommendMaterial 是否为推荐素材
     */
    public void reportReplace(String replaceResult,String beforeMediaDetail,String afterMediaDetail,String position,String isKeying,boolean isRecommendMaterial) {
        final TemplateEditStatistics statistics = getStatistics();
        if (statistics == null) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("replace");
        // is_sucess is added only when non-empty, and the before, after and position fields only
        // when replaceResult equals "true" ignoring case. Example: "TRUE" with position "3" sends
        // position, while "false" drops it. is_recom_material is always sent.
        if (!TextUtil.isEmpty(replaceResult)) {
            event.putParam("is_sucess", replaceResult);
        }
        if ("true".equalsIgnoreCase(replaceResult)) {
            if (!TextUtil.isEmpty(beforeMediaDetail)) {
                event.putParam("before_replace", beforeMediaDetail);
            }
            if (!TextUtil.isEmpty(afterMediaDetail)) {
                event.putParam("after_replace", afterMediaDetail);
            }
            if (!TextUtil.isEmpty(position)) {
                event.putParam("position", position);
            }
        }
        if (!TextUtil.isEmpty(isKeying)) {
            event.putParam("is_keying", isKeying);
        }
        if (isRecommendMaterial) {
            event.putParam("is_recom_material", "true");
        } else {
            event.putParam("is_recom_material", "false");
        }
        event.putParam("page_id", getPageId());
        // Called before dispatch so any extras land in this same event.
        addStatisticsExtras(event, true);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * add extras of statistics event
     */
    public void addStatisticsExtras(StatisticsEvent event, boolean isReplace) {
        // override by child
    }

    /**
     * get template edit statistics
     */
    public abstract TemplateEditStatistics getStatistics();

    /**
     * get fragment page id
     */
    public abstract String getPageId();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors onResume and onViewCreated: both listeners and the lifecycle observer are
        // removed when the view goes away.
        if (null != editorEngine) {
            editorEngine.removeVideoPlayerListener(this);
            editorEngine.removeStreamingEngineListener(this);
        }
        getLifecycle().removeObserver(timelinePlayViewController);
    }

    @Override
    public void onPlayViewClick() {
        // base fragment not implement
    }
}
