/*
 * Edits the transition between the clip at a fixed index on the first video track and the clip
 * after it. On an icon click it first undoes any fade trim it applied to that pair. It then either
 * clears the transition or sets the chosen one, trimming the two clips again for "Fade", re-timing
 * custom clip effects, and narrowing playback to a short window around the cut. Done records an
 * undo step and notifies the timeline only when transitionChanged is set; cancel clears that flag.
 * Statistics for clicks, cancel and done are sent on a background thread.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.VideoEditorContext;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTransitionUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.TransitionManager;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.ClipStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频转场页面状态
 */
public class EditorTransitionState extends EditorBaseState implements EditorTransitionUIController.OnIconClickListener {
    /**
     * Index of the clip before the cut; it is also the transition slot index on track 0.
     */
    private int position = 0;

    private long pageStartTime;
    private boolean transitionChanged = false;
    /**
     * Package ids of the available transitions, appended in onCreate.
     */
    private List<String> packageIds = new ArrayList<>();

    public EditorTransitionState(Context context, EditorControlView controlView, int position) {
        super("EditorTransitionState", context, controlView);
        Debugger.logDebug("EditorTransitionState", "EditorTransitionState()");
        this.position = position;
        Debugger.logDebug("EditorTransitionState", "EditorTransitionState() curPos:" + this.position);
        // Both calls read uiController, so the base constructor must already have created it.
        updateTailTransition();
        refreshTransitionName();
    }

    private void updateTailTransition() {
        EditorEngine mEditorEngine = getEditorEngine();
        if (mEditorEngine == null) {
            Debugger.logError("EditorTransitionState", "handleTransitionEntity: engine is null");
            return;
        }
        ITimeline mTimeline = mEditorEngine.getTimeline();
        if (mTimeline == null) {
            Debugger.logError("EditorTransitionState", "handleTransitionEntity: timeline is null");
            return;
        }
        boolean needShowTail = false;
        IVideoTrack mVideoTrack = mTimeline.getVideoTrack(0);
        if (mVideoTrack == null) {
            Debugger.logError("EditorTransitionState", "handleTransitionEntity: video track is null");
            return;
        }
        // With a tail clip, position clipCount-2 is the cut into the last clip. For example, 5
        // clips and position 3 filter the list with filterUnlisted(true); position 2 does not.
        if (mVideoTrack.isContainTailClip()) {
            int clipCount = mVideoTrack.getClipCount();
            if (clipCount >= 2 && position == clipCount - 2) {
                needShowTail = true;
            }
        }
        if (needShowTail) {
            ((EditorTransitionUIController) uiController).filterUnlisted(true);
        }
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createTransitionUiController();
    }

    protected EditorTransitionUIController createTransitionUiController() {
        EditorTransitionUIController transitionController = new EditorTransitionUIController(this.context, controlView, this, "", this);
        // The state listens for its own controller's icon clicks and sends them to onIconClick.
        transitionController.setOnIconClickListener(this);
        return transitionController;
    }

    /**
     * Because onStateShown calls this method, each showing also sends a bottom-bar report with
     * is_tick "false".
     */
    @Override
    public void onClickCancel() {
        super.onClickCancel();
        setSaveAllowed(false);
        controlView.seekTo(editorEngine.getCurrentPosition(), 0, true);
        transitionChanged = false;
        reportTransitionStatistics(getCurrentTransitionName(), true, false);
        Debugger.logDebug("EditorTransitionState", "clickCancel() ");
    }

    @Override
    public void onClickDone() {
        super.onClickDone();
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
        // Without a change, done records no undo step and does not notify the timeline, though the
        // statistics report is still sent.
        if (transitionChanged) {
            recordOperation(context.getString(R.string.editor_text_transition_undo));
            editorEngine.notifyTimelineChanged(true);
        }
        reportTransitionStatistics(getCurrentTransitionName(), true, true);
        Debugger.logDebug("EditorTransitionState", "clickDone() ");
    }

    @Override
    public void onStateShown() {
        onClickCancel();
    }

    @Override
    public void onTimelineChanged(ITimeline timeline, boolean changed) {
        super.onTimelineChanged(timeline, changed);
        // Reselects the package now held in this slot, so the UI matches the track after the
        // timeline changes.
        final String packageId = getCurrentTransitionName();
        ((EditorTransitionUIController) uiController).selectPackage(packageId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Debugger.logDebug("EditorTransitionState", "show()");
        EditorEngine editorEngine = getEditorEngine();
        editorEngine.stop();
        transitionChanged = false;

        List<TransitionEntity> entityList = TransitionManager.getInstance().getResourceList();
        // A null resource list leaves packageIds unchanged.
        if (entityList != null) {
            for (int i = 0; i < entityList.size(); i++) {
                if (packageIds != null) {
                    packageIds.add(entityList.get(i).getPackageId());
                }
            }
        }
    }

    @Override
    public void onResume(boolean backGround) {
        // Start time for the page_duration statistic, reset on every resume.
        pageStartTime = System.currentTimeMillis();
        super.onResume(backGround);
    }

    @Override
    public void onIconClick(final View view, final int position, final Object obj, final long id, final String packageName) {
        EditorEngine mEditorEngine = getEditorEngine();
        if (mEditorEngine == null) {
            Debugger.logError("EditorTransitionState", "engine is null");
            return;
        }
        ITimeline mTimeline = mEditorEngine.getTimeline();
        if (mTimeline == null) {
            Debugger.logError("EditorTransitionState", "timeline is null");
            return;
        }
        IVideoTrack mVideoTrack = mTimeline.getVideoTrack(0);
        if (mVideoTrack == null) {
            Debugger.logError("EditorTransitionState", "video track is null");
            return;
        }
        IClip clip = mVideoTrack.getClip(this.position);
        // nextClip is null when position is the last clip; the fade helpers then do nothing, and
        // the preview window is not capped by a next clip.
        IClip nextClip = mVideoTrack.getClip(this.position + 1);
        if (clip == null) {
            Debugger.logError("EditorTransitionState", "clip is null");
            return;
        }
        // A null or empty package means "no transition": fade trims are undone first so the clip
        // lengths come back before the slot is cleared.
        if (packageName == null || packageName.equals("")) {
            removeFadeTransition(mVideoTrack);
            mVideoTrack.setTransition(this.position, null);
            rebuildTailClipEffect();
        } else {
            BaseTransition mTransitionNative = mEditorEngine.getFilterManager().getTransition(packageName);
            if (mTransitionNative == null) {
                Debugger.logError("EditorTransitionState", "transition " + packageName + " is not exist");
                return;
            }
            // The fade is removed before it is applied, so choosing Fade twice trims the clips
            // once. Other transitions only undo a previous fade.
            if (TextUtils.equals(packageName, "Fade")) {
                removeFadeTransition(mVideoTrack);
                applyFadeTransition(mVideoTrack);
            } else {
                removeFadeTransition(mVideoTrack);
            }
            rebuildTailClipEffect();
            mTransitionNative.setTransitionId(id);
            mVideoTrack.setTransition(this.position, mTransitionNative);

            // 预览转场点附近的区间
            long outPoint = clip.getOutPoint();
            long inPoint = clip.getInPoint();
            // Example: outPoint 3,000,000 and inPoint 2,800,000 give in 2,500,000, which is raised
            // to 2,800,000, and out 3,540,000. A next clip ending at 3,200,000 lowers out to
            // 3,200,000, and the timeline duration caps it last.
            long in = outPoint - 500000;
            long out = outPoint + 500000 + 40000;

            if (in < 0) {
                in = 0;
            }

            if (in < inPoint) {
                in = inPoint;
            }

            if (nextClip != null) {
                long nextOutpoint = nextClip.getOutPoint();
                if (nextOutpoint < out) {
                    out = nextOutpoint;
                }
            }

            long duration = mTimeline.getDuration();
            if (out > duration) {
                out = duration;
            }
            mEditorEngine.setTrimRange(in, out);
        }
        // Both branches mark the change. The report uses isBottomBar false, so only
        // transition_type and template_id are sent.
        transitionChanged = true;
        reportTransitionStatistics(packageName, false, false);
    }

    @Override
    public void onSeekPosition(long timeUs) {
        Debugger.logDebug("EditorTransitionState", "onPlayPositionChange()");
    }

    public void refreshTransitionName() {
        String transitionName = getCurrentTransitionName();
        ((EditorTransitionUIController) uiController).selectPackage(transitionName);
    }

    // 按片段速度倍率换算淡入淡出的裁剪量
    private void applyFadeTransition(IVideoTrack track) {
        // Both clips must be at least 1000000 long. At speed 2, for example, each clip loses
        // 1,000,000 of source time at the cut. The tag lets removeFadeTransition find and reverse
        // the trim.
        IVideoClip clip = (IVideoClip) track.getClip(position);
        IVideoClip nextClip = (IVideoClip) track.getClip(position + 1);

        if (clip != null && nextClip != null) {
            long duration1 = clip.getDuration();
            long duration2 = nextClip.getDuration();
            if ((duration1 >= 1000000L) && (duration2 >= 1000000L)) {
                double speed1 = clip.getSpeed();
                clip.setTrimOutPoint(clip.getTrimOut() - (long) (speed1 * 500000.0), true);
                clip.setTag("transition_fade_used");

                double speed2 = nextClip.getSpeed();
                nextClip.setTrimInPoint(nextClip.getTrimIn() + (long) (speed2 * 500000.0), true);
                nextClip.setTag("transition_fade_used");
                updateEffectTiming(track);
            }
        }
    }

    /**
     * The trims are reversed only when both clips carry the fade tag, and the tags are then
     * cleared, so a second call restores nothing.
     */
    private void removeFadeTransition(IVideoTrack track) {
        IVideoClip clip = (IVideoClip) track.getClip(position);
        IVideoClip nextClip = (IVideoClip) track.getClip(position + 1);

        if (clip != null && nextClip != null) {
            if (TextUtils.equals(clip.getTag(), "transition_fade_used") && TextUtils.equals(nextClip.getTag(), "transition_fade_used")) {
                double speed1 = clip.getSpeed();
                clip.setTrimOutPoint(clip.getTrimOut() + (long) (speed1 * 500000.0), true);
                clip.setTag("");

                double speed2 = nextClip.getSpeed();
                nextClip.setTrimInPoint(nextClip.getTrimIn() - (long) (speed2 * 500000.0), true);
                nextClip.setTag("");
                updateEffectTiming(track);
            }
        }
    }

    private void updateEffectTiming(IVideoTrack track) {
        for (IVideoClip item : track.getClipList()) {
            // The result is cast to CustomClipEffect. Example: duration 4,000,000, percentage 0.5,
            // offset 0.25 and in point 10,000,000 give in 11,000,000 and out 13,000,000, keeping
            // the effect proportional after trims.
            CustomClipEffect customClipEffect = (CustomClipEffect) item.getEffectByType(7);
            if (customClipEffect != null) {
                long effectDuration = (long) (item.getDuration() * customClipEffect.getDurationPercentage());
                long effectOffset = (long) (item.getDuration() * customClipEffect.getClipOffset());
                customClipEffect.setInTime(item.getInPoint() + effectOffset);
                customClipEffect.setOutTime(customClipEffect.getInTime() + effectDuration);
            }
        }
    }

    /**
     * Returns "" when the engine, timeline, track or transition at this slot is missing.
     */
    private String getCurrentTransitionName() {
        EditorEngine mEditorEngine = getEditorEngine();
        if (mEditorEngine == null) {
            Debugger.logError("EditorTransitionState", "engine is null");
            return "";
        }
        ITimeline mTimeline = mEditorEngine.getTimeline();
        if (mTimeline == null) {
            Debugger.logError("EditorTransitionState", "timeline is null");
            return "";
        }
        IVideoTrack mVideoTrack = mTimeline.getVideoTrack(0);
        if (mVideoTrack == null) {
            Debugger.logError("EditorTransitionState", "video track is null");
            return "";
        }
        BaseTransition mTransition = mVideoTrack.getTransition(this.position);
        if (mTransition != null) {
            return mTransition.getName();
        }
        return "";
    }

    /**
     * Does nothing when there is no application or thread pool. The job reads the timeline and
     * position on the pool thread, at run time rather than at the moment of the call.
     */
    private void reportTransitionStatistics(final String transName, final boolean isBottomBar, final boolean isTick) {
        VideoEditorContext application = BaseApplication.getInstance();
        if (application == null) {
            return;
        }
        ThreadPool threadPool = application.getThreadPool();
        if (threadPool == null) {
            return;
        }
        threadPool.submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                ClipStatistics statistics = getStateContext().getEditorStatistics().getClipStatistics();
                StatisticsEvent event = statistics.createEvent("transition");
                String transitionType = StatisticsHelper.getTransitionType(transName);
                // When the helper gives an empty type, "none" is sent instead.
                event.putParam("transition_type", TextUtil.isEmpty(transitionType) ? "none" : transitionType)
                        .putParam("template_id", StatisticsHelper.getTemplateId(getEditorEngine().getTimeline()));

                if (isBottomBar) {
                    final ITimeline timeline = getEditorEngine().getTimeline();
                    // With no timeline the job returns without sending the event.
                    if (timeline == null) {
                        return null;
                    }
                    IClip clip = null;
                    int size = 0;
                    if (timeline.getVideoTrack(0) != null) {
                        clip = timeline.getVideoTrack(0).getClip(position);
                        size = timeline.getVideoTrack(0).getClipList().size();
                    }

                    String clipPath = clip != null ? clip.getFilePath() : "null";
                    // The back path is read from the next clip only when one exists.
                    if (position + 1 <= size - 1) {
                        clip = timeline.getVideoTrack(0).getClip(position + 1);
                    }
                    String nextClipPath = clip != null ? clip.getFilePath() : "null";

                    event.putParam("file_path_front", clipPath)
                            .putParam("file_path_back", nextClipPath)
                            .putParam("page_duration", String.valueOf(System.currentTimeMillis() - pageStartTime))
                            .putParam("is_tick", isTick ? "true" : "false");
                }
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
                return null;
            }

        });

    }

    /**
     * Always reports that no panel is visible.
     */
    @Override
    public boolean isPanelVisible() {
        return false;
    }
}
