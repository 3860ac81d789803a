/*
 * Holds the shared state of a template edit session: the editor engine, the working and output
 * timelines, the clip lists with their backups and indexes, statistics, play/edit/undo counters,
 * and feed and picker data, all exchanged through setters and getters. Timelines are handed out as
 * clones, so callers can modify what they receive without touching the stored copy. Portrait
 * matting runs through the MattingEffectHelper singleton: startMatting attaches a listener that
 * turns each detection callback into a MattingStatus posted on a live event, and
 * unregisterListener detaches it. A MattingExecutor created once per model is exposed to callers
 * and driven by cancelMatting and finishMatting.
 */
package com.coloros.videoeditor.template.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.event.SingleLiveDataEvent;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.pojo.matting.MattingExecutor;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.portrait.DetectParams;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.portrait.OnBytebufferFetchListener;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.coloros.videoeditor.template.statistic.TemplateEditStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板编辑的ViewModel
 */
public class TemplateEditViewModel extends ViewModel {
    private static final String TAG = "TemplateEditViewModel";

    /**
     * Joins the two numbers with an underscore; for example makeKey(2, 5) returns "2_5" and
     * makeKey(-1, 3) returns "-1_3".
     */
    public static final String makeKey(int from, int to) {
        return from + "_" + to;
    }

    private MattingExecutor mattingExecutor;
    /**
     * Receives every MattingStatus posted by mattingListener; getMattingStatus exposes it typed as
     * a MutableLiveData.
     */
    private SingleLiveDataEvent<MattingStatus> mattingStatusEvent = new SingleLiveDataEvent<>();

    private long startTime;
    private EditorEngine editorEngine;
    private ITimeline timeline;
    /**
     * Starts as an empty list, but setClipInfos may replace it with any list, including null, and
     * getClipInfos returns that same reference rather than a copy.
     */
    private List<EditableVideoClipInfo> clipInfos = new ArrayList<>();
    private List<EditableVideoClipInfo> backupClips = new ArrayList<>();
    /**
     * Null until setIndexes is called.
     */
    private ArrayList<Integer> indexes;
    private TemplateEditStatistics statistics;
    private boolean ready = false;
    /**
     * Only ever assigned a non-null value, because setOutputTimeline ignores null.
     */
    private ITimeline outputTimeline;
    private int playCount = 0;
    private int editCount = 0;
    private int undoCount = 0;
    private String source = "";
    private int mode = 0;
    private List<TemplateMediaPickerData> mediaPickerList;
    private TemplateFeedInfo feedInfo;

    public MutableLiveData<MattingStatus> getMattingStatus() {
        return mattingStatusEvent;
    }

    public MattingExecutor getMattingExecutor() {
        return mattingExecutor;
    }

    public void setEditorEngine(EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
    }

    public void setClipInfos(List<EditableVideoClipInfo> clipInfos) {
        this.clipInfos = clipInfos;
    }

    public void setIndexes(ArrayList<Integer> indexes) {
        this.indexes = indexes;
    }

    public void setStatistics(TemplateEditStatistics statistics) {
        this.statistics = statistics;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setBackupClips(List<EditableVideoClipInfo> backupClips) {
        this.backupClips = backupClips;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public EditorEngine getEditorEngine() {
        return editorEngine;
    }

    /**
     * Returns a clone, so the caller's edits do not alter the stored timeline; returns null when
     * none has been set.
     */
    public ITimeline getTimeline() {
        return timeline == null ? null : timeline.clone();
    }

    /**
     * A null argument is ignored and the previous timeline stays. With needClone false the
     * caller's instance is stored directly, so later changes made through that reference show up
     * in the stored timeline; with true a private copy is kept.
     */
    public void setTimeline(ITimeline timeline, boolean needClone) {
        if (timeline == null) {
            return;
        }
        if (needClone) {
            this.timeline = timeline.clone();
        } else {
            this.timeline = timeline;
        }
    }

    /**
     * Stores the given instance without cloning, yet getOutputTimeline still returns a fresh clone
     * on each call.
     */
    public void setOutputTimeline(ITimeline outputTimeline) {
        if (outputTimeline == null) {
            return;
        }
        this.outputTimeline = outputTimeline;
    }

    public ITimeline getOutputTimeline() {
        return outputTimeline == null ? null : outputTimeline.clone();
    }

    public List<EditableVideoClipInfo> getClipInfos() {
        return clipInfos;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }

    public TemplateEditStatistics getStatistics() {
        return statistics;
    }

    public boolean isReady() {
        return ready;
    }

    public List<EditableVideoClipInfo> getBackupClips() {
        return backupClips;
    }

    /**
     * Same effect as clearCounters: the play, edit and undo counts all return to 0.
     */
    public void resetCounts() {
        clearCounters();
    }

    public void incrementPlayCount() {
        playCount++;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void incrementEditCount() {
        editCount++;
    }

    public int getEditCount() {
        return editCount;
    }

    public void incrementUndoCount() {
        undoCount++;
    }

    public int getUndoCount() {
        return undoCount;
    }

    public void clearCounters() {
        playCount = 0;
        editCount = 0;
        undoCount = 0;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public TemplateFeedInfo getFeedInfo() {
        return this.feedInfo;
    }

    public void setFeedInfo(TemplateFeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    public List<TemplateMediaPickerData> getMediaPickerList() {
        return mediaPickerList;
    }

    public void setMediaPickerList(List<TemplateMediaPickerData> mediaPickerList) {
        this.mediaPickerList = mediaPickerList;
    }

    /**
     * The listener is added before detection starts, so callbacks fired by startDetect already
     * reach it. Detection parameters are built from the clip itself, and each call adds the same
     * listener instance again.
     */
    public void startMatting(IVideoClip clip, DetectType type) {
        Debugger.logDebug(TAG, "startMatting, DetectType:" + type);
        MattingEffectHelper.getInstance().addListener(mattingListener);
        DetectParams params = MattingEffectHelper.buildParams(clip);
        MattingEffectHelper.getInstance().startDetect(clip, params, type);
    }

    public void stopMatting() {
        Debugger.logDebug(TAG, "stopMatting");
        MattingEffectHelper.getInstance().stopMatting();
    }

    /**
     * Reverses the addListener call made in startMatting.
     */
    public void unregisterListener() {
        MattingEffectHelper.getInstance().removeListener(mattingListener);
    }

    /**
     * Maps each helper callback to a MattingStatus: start and stop report progress 0, progress
     * reports the percent it is given, and finish reports 100. postValue is used so that callbacks
     * may arrive on any thread.
     */
    private OnBytebufferFetchListener mattingListener = new OnBytebufferFetchListener() {
        @Override
        public void onStarted(IVideoClip videoClip) {
            Debugger.logDebug(TAG, "listener, onFetchStart.");
            mattingStatusEvent.postValue(new MattingStatus(Status.START, videoClip, 0));
        }

        @Override
        public void onProgress(IVideoClip videoClip, long progressUS, int percent) {
            Debugger.logDebug(TAG, "listener, onFetchingProgress time:" + progressUS + ", progress:" + percent);
            mattingStatusEvent.postValue(new MattingStatus(Status.LOADING, videoClip, percent));
        }

        @Override
        public void onFinished(IVideoClip videoClip, DetectType detectType) {
            Debugger.logDebug(TAG, "listener, onFetchFinish DetectType:" + detectType);
            mattingStatusEvent.postValue(new MattingStatus(Status.SUCCESS, videoClip, 100));
        }

        @Override
        public void onStopped(IVideoClip videoClip) {
            Debugger.logDebug(TAG, "listener, onFetchStop.");
            mattingStatusEvent.postValue(new MattingStatus(Status.STOP, videoClip, 0));
        }
    };
    private OnBytebufferFetchListener noopListener = new OnBytebufferFetchListener() {
        @Override
        public void onStarted(IVideoClip videoClip) {
        }

        @Override
        public void onProgress(IVideoClip videoClip, long progressUS, int percent) {
        }

        @Override
        public void onFinished(IVideoClip videoClip, DetectType detectType) {
        }

        @Override
        public void onStopped(IVideoClip videoClip) {
        }
    };

    /**
     * The executor is created here and exists for the whole life of the model, so
     * getMattingExecutor, cancelMatting and finishMatting never see null.
     */
    public TemplateEditViewModel() {
        mattingExecutor = new MattingExecutor();
    }

    /**
     * Calls the executor's registerFetchListener; finishMatting is the counterpart that calls
     * unregisterFetchListener.
     */
    public void cancelMatting() {
        mattingExecutor.registerFetchListener();
    }

    public void finishMatting() {
        mattingExecutor.unregisterFetchListener();
    }

    /**
     * Plain carrier with public mutable fields: the status, the clip it concerns, and a progress
     * that mattingListener sets to 0, the reported percent, or 100.
     */
    public static class MattingStatus {
        public Status status;
        public IVideoClip clip;
        public int progress;

        public MattingStatus(Status status, IVideoClip clip, int progress) {
            this.status = status;
            this.clip = clip;
            this.progress = progress;
        }
    }
}
