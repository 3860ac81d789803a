/*
 * Drives portrait matting detection for video clips through the shared MattingEffectHelper.
 * checkMatting scans a timeline for clips whose AI Portrait effect needs detection and are not yet
 * cached; startMatting then runs those clips one after another on the main thread from a
 * background Observable, blocking between clips until each one finishes or stops. A separately
 * registered internal listener tracks the current clip, progress and start time, forwards events
 * to an optional outer listener, and records finished clips as MattingInfo keys for
 * hasCachedMatting. abortCheck and mattingWorking are shared by the batch loop, disposal and
 * callers to stop a run and to refuse overlapping ones.
 */
package com.coloros.videoeditor.editor.pojo.matting;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.portrait.DetectParams;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.portrait.OnBytebufferFetchListener;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.ClipStatistics;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class MattingExecutor {

    /**
     * Main-looper handler onto which startMatting posts each clip's detection task.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True while a startMatting batch is inside its loop; a new subscription fails with an error
     * while it is set.
     */
    private AtomicBoolean mattingWorking = new AtomicBoolean(false);

    private OnBytebufferFetchListener fetchListener;

    /**
     * Set by startDetectMatting and cleared when the helper reports finish or stop; volatile so
     * that a read on another thread sees the latest value.
     */
    private volatile IVideoClip processingClip;

    /**
     * Keys of clips whose detection finished while the internal listener was registered, compared
     * by MattingInfo.equals.
     */
    private List<MattingInfo> mattingInfos = new ArrayList<>();

    /**
     * True means no batch should run; startMatting sets it false before its loop, and setting it
     * true through setAbortCheck or disposal stops that loop before the next clip.
     */
    private AtomicBoolean abortCheck = new AtomicBoolean(true);

    /**
     * Last progress the helper reported; reset to 0 on start and set to 100 on finish.
     */
    private int progress = 0;

    /**
     * Time in milliseconds of the last onStarted, or -1 before any start and after reset.
     */
    private long startTime = -1;

    /**
     * Receives events only after registerFetchListener adds it to the helper, and stays registered
     * until unregisterFetchListener removes it.
     */
    private OnBytebufferFetchListener internalListener = new OnBytebufferFetchListener() {
        @Override
        public void onStarted(IVideoClip mattingClip) {
            startTime = System.currentTimeMillis();
            progress = 0;
            if (null != fetchListener) {
                fetchListener.onStarted(mattingClip);
            }
        }

        @Override
        public void onProgress(IVideoClip mattingClip, long time, int progress) {
            MattingExecutor.this.progress = progress;
            if (null != fetchListener) {
                // Forwards the helper's current matting clip rather than the clip passed to this
                // callback.
                IVideoClip clip = MattingEffectHelper.getInstance().getMattingClip();
                fetchListener.onProgress(clip, time, progress);
            }
        }

        @Override
        public void onFinished(IVideoClip clip, DetectType detectType) {
            Debugger.logDebug("MattingExecutor", "onFetchFinish");
            processingClip = null;
            progress = 100;
            if (null != fetchListener) {
                fetchListener.onFinished(clip, detectType);
            }
            // A null clip is still forwarded to the outer listener but is not recorded.
            if (clip != null) {
                MattingInfo info = getMattingInfo(clip, detectType);
                // The contains check keeps a clip that is detected twice with the same settings
                // from being listed twice.
                if (!mattingInfos.contains(info)) {
                    mattingInfos.add(info);
                }
            }
        }

        @Override
        public void onStopped(IVideoClip mattingClip) {
            if (null != fetchListener) {
                fetchListener.onStopped(mattingClip);
            }
            processingClip = null;
        }
    };

    /**
     * Builds the key for the cache list from the clip's track and clip index, source path and trim
     * range. Images always get trim 0 and 0, and a null detect type leaves the type at -1.
     */
    public static MattingInfo getMattingInfo(IVideoClip clip, DetectType detectType) {
        MattingInfo mattingInfo = new MattingInfo();
        mattingInfo.mClipIndex = clip.getClipIndex();
        mattingInfo.mTrackIndex = clip.getTrackIndex();
        mattingInfo.mMattingPath = clip.getSrcFilePath();
        if (!clip.isImage()) {
            mattingInfo.mTrimIn = clip.getTrimIn();
            mattingInfo.mTrimOut = clip.getTrimOut();
        } else {
            mattingInfo.mTrimIn = 0;
            mattingInfo.mTrimOut = 0;
        }
        if (detectType != null) {
            mattingInfo.mMattingType = detectType.getId();
        }
        Debugger.logDebug("MattingExecutor", "getMattingInfo,mattingInfo:" + mattingInfo.toString());
        return mattingInfo;
    }

    public int getProgress() {
        return progress;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Sends one "keying" event when statistics are available. For "start" and "complete" it adds
     * media detail and load duration; for example a video trimmed from 1000 to 5000 gives
     * "video*4000" and any image gives "image*0". Track index 0 is reported as "main", any other
     * as "pip".
     */
    public static void reportStatistics(ClipStatistics clipStatistics, IVideoClip clip, String operType,
                                        String keyingType,
                                        String loadResult, String loadPercent, String loadDuration) {
        if (clipStatistics != null) {
            StatisticsEvent statisticsEvent = clipStatistics.createEvent("keying");
            statisticsEvent.putParam("load_result", loadResult);
            if ("start".equals(operType) || "complete".equals(operType)) {
                if (clip != null) {
                    statisticsEvent.putParam("media_detail", (clip.isImage() ? "image" : "video") + "*"
                            + (clip.isImage() ? String.valueOf(0) : String.valueOf(clip.getTrimOut() - clip.getTrimIn())));
                }
                statisticsEvent.putParam("load_duration", loadDuration);
            }
            if ("cancel".equals(loadResult)) {
                statisticsEvent.putParam("load_result", loadResult);
            }
            if (clip != null) {
                statisticsEvent.putParam("keying_track", clip.getTrackIndex() == 0 ? "main" : "pip");
            }
            clipStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent.putParam("oper_type", operType)
                    .putParam("load_percent", loadPercent)
                    .putParam("keying_type", keyingType)));
        }
    }

    public void setAbortCheck(boolean isAbortCheck) {
        Debugger.logDebug("MattingExecutor", "setAbortCheck ,isAbortCheck:" + isAbortCheck);
        this.abortCheck.set(isAbortCheck);
    }

    public boolean isMattingWorking() {
        return mattingWorking.get();
    }

    public void setFetchListener(OnBytebufferFetchListener fetchListener) {
        this.fetchListener = fetchListener;
    }

    public void registerFetchListener() {
        MattingEffectHelper.getInstance().addListener(internalListener);
    }

    /**
     * True only for a clip with an AI Portrait effect whose current key matches one the internal
     * listener recorded, so a clip that has moved or been retrimmed no longer matches.
     */
    public boolean hasCachedMatting(IVideoClip clip) {
        if (clip == null) {
            return false;
        }
        if (!MattingUtil.hasPortraitEffect(clip)) {
            return false;
        }
        DetectType type = MattingUtil.getDetectType(clip);
        MattingInfo mattingInfo = getMattingInfo(clip, type);
        return mattingInfos.contains(mattingInfo);
    }

    /**
     * Result of checkMatting: the clips still needing detection, their summed duration, how many
     * qualifying clips were already cached, and how many qualified in all.
     */
    public static class MattingCheckInfo {
        public final List<IVideoClip> clips = new ArrayList<>();
        public long totalDuration = 0;
        public int cachedCount = 0;
        public int totalCount = 0;
    }

    public IVideoClip getProcessingClip() {
        return processingClip;
    }

    /**
     * Makes sure the clip's AI Portrait effect has the given type. A missing effect is added; an
     * existing effect of type 5 or 6 (the types MattingUtil maps to Matting and HeadAi) with a
     * different type is removed first, and addPortraitEffect then inserts or replaces it. An
     * effect that already matches is returned as is.
     */
    public BaseVideoClipEffect ensurePortraitEffect(IVideoClip currentClip, int effectType) {
        if (currentClip == null) {
            return null;
        }
        BaseVideoClipEffect portraitEffect = currentClip.getRawEffect("AI Portrait");
        if (portraitEffect == null) {
            portraitEffect = MattingUtil.addPortraitEffect(currentClip, effectType);
        } else if (portraitEffect.getEffectType() != effectType) {
            if (portraitEffect.getEffectType() == 6
                    || 5 == portraitEffect.getEffectType()) {
                currentClip.removeRawEffect(portraitEffect);
            }
            portraitEffect = MattingUtil.addPortraitEffect(currentClip, effectType);
        }
        return portraitEffect;
    }

    /**
     * Returns a cold Observable: subscribing runs the batch on a new thread, so its blocking loop
     * stays off the main thread, which must stay free to run the posted tasks, while onNext and
     * onComplete are delivered on the main thread.
     */
    public Observable<Integer> startMatting(MattingCheckInfo checkInfo) {
        final int[] result = new int[1];
        result[0] = 0;
        Debugger.logDebug("MattingExecutor", "startMatting");
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                Debugger.logDebug("MattingExecutor", "startMatting,subscribe");
                // Rejects a second subscription while a batch is running instead of starting a
                // parallel one.
                if (isMattingWorking()) {
                    e.tryOnError(new Throwable("matting working"));
                    return;
                }
                // Nothing to detect: the flags are reset and the stream completes without emitting
                // an item.
                if (checkInfo == null || checkInfo.clips.isEmpty()) {
                    Debugger.logDebug("MattingExecutor", "startMatting,mattingCheckInfo empty");
                    abortCheck.set(true);
                    mattingWorking.set(false);
                    e.onComplete();
                    return;
                }
                final ConditionVariable conditionVariable = new ConditionVariable();
                final List<Runnable> runnables = new Vector<>();
                // Listens to the helper for this batch only; each finish or stop opens the
                // condition so the loop can post the next clip.
                OnBytebufferFetchListener checkListener = new OnBytebufferFetchListener() {
                    @Override
                    public void onStarted(IVideoClip mattingClip) {
                    }

                    @Override
                    public void onProgress(IVideoClip mattingClip, long duration, int progress) {

                    }

                    @Override
                    public void onFinished(IVideoClip mattingClip, DetectType type) {
                        // Post-increment, so three finished clips emit 0, 1 and 2.
                        e.onNext(result[0]++);
                        // The loop removes each task right before posting it, so an empty list here
                        // means the last clip finished.
                        if (runnables.isEmpty()) {
                            Debugger.logDebug("MattingExecutor", "onFetchFinish check finish task over");
                            MattingEffectHelper.getInstance().removeListener(this);
                            e.onComplete();
                            mattingWorking.set(false);
                        }
                        conditionVariable.open();
                    }

                    @Override
                    public void onStopped(IVideoClip mattingClip) {
                        Debugger.logDebug("MattingExecutor", "onFetchStop check stop");
                        conditionVariable.open();
                    }
                };
                for (final IVideoClip clip : checkInfo.clips) {
                    // Null clips get no task.
                    if (clip == null) {
                        continue;
                    }
                    runnables.add(new Runnable() {
                        @Override
                        public void run() {
                            DetectType type = MattingUtil.getDetectType(clip);
                            if (type != null && type != DetectType.NONE) {
                                startDetectMatting(clip, type);
                            } else {
                                // A clip whose detect type is NONE opens the condition directly,
                                // so it is passed over without an onNext.
                                conditionVariable.open();
                            }
                        }
                    });
                }
                Debugger.logDebug("MattingExecutor", "startMatting size:" + checkInfo.clips.size());
                // Reached when every clip in the list was null.
                if (runnables.isEmpty()) {
                    abortCheck.set(true);
                    mattingWorking.set(false);
                    e.onComplete();
                    return;
                }
                // Clearing abortCheck must happen before the loop, which runs only while it stays
                // false.
                setAbortCheck(false);
                MattingEffectHelper.getInstance().addListener(checkListener);
                Iterator<Runnable> iterator = runnables.iterator();
                Debugger.logDebug("MattingExecutor", "start task");
                // Runs one detection at a time on the main thread and waits for it to finish or stop
                while (iterator.hasNext() && !abortCheck.get()) {
                    mattingWorking.set(true);
                    Runnable runnable = iterator.next();
                    // Closing before the post keeps an open from the previous clip from letting
                    // block return at once; removing the task before posting keeps the list empty
                    // exactly while the last clip is in flight.
                    conditionVariable.close();
                    iterator.remove();
                    mainHandler.post(runnable);
                    // Blocks this background thread until the posted task finishes or stops
                    // detection, or skips its clip.
                    conditionVariable.block();
                }
                Debugger.logDebug("MattingExecutor", "start finish");
                // On abort the remaining tasks are dropped and the listener removed, and the
                // emitter gets no onComplete on this path.
                if (abortCheck.get()) {
                    mattingWorking.set(false);
                    while (iterator.hasNext()) {
                        iterator.remove();
                    }
                    MattingEffectHelper.getInstance().removeListener(checkListener);
                } else {
                    // Normal end of the loop, reached for instance when the last clip had type
                    // NONE and so never completed the stream in onFinished.
                    MattingEffectHelper.getInstance().removeListener(checkListener);
                    mattingWorking.set(false);
                    e.onComplete();
                }

            }
        }).doOnDispose(new Action() {
            // Disposing sets abortCheck, so the loop stops before the next clip; the clip already
            // in progress is not stopped here.
            @Override
            public void run() throws Exception {
                Debugger.logDebug("MattingExecutor", " doOnDispose");
                setAbortCheck(true);
                mattingWorking.set(false);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Counts qualifying clips on every video track. A clip qualifies when it has an AI Portrait
     * effect whose detect type is in the requested list, which defaults to Matting and HeadAi when
     * null or empty. Example: three qualifying clips, one already cached, one video trimmed 0 to
     * 3000 and one image, give totalCount 3, cachedCount 1 and totalDuration 3001.
     */
    public MattingCheckInfo checkMatting(ITimeline timeline, ArrayList<DetectType> types) {
        Debugger.logDebug("MattingExecutor", "startCheck");
        boolean isVideoTrackEmpty = TimelineUtil.isVideoTrackEmpty(timeline);
        MattingCheckInfo checkInfo = new MattingCheckInfo();
        // An empty video track returns a result with every count at 0.
        if (isVideoTrackEmpty) {
            return checkInfo;
        }
        if (types == null || types.isEmpty()) {
            // A fresh list is built, so a caller's empty list is left unchanged.
            types = new ArrayList<>();
            types.add(DetectType.Matting);
            types.add(DetectType.HeadAi);
        }
        for (IVideoTrack videoTrack : timeline.getVideoTrackList()) {
            for (IVideoClip clip : videoTrack.getClipList()) {
                if (clip == null) {
                    continue;
                }
                if (!MattingUtil.hasPortraitEffect(clip)) {
                    continue;
                }
                DetectType detectType = MattingUtil.getDetectType(clip);
                Debugger.logDebug("MattingExecutor", "startCheck, detectType:" + detectType);
                if (detectType == null || detectType == DetectType.NONE) {
                    continue;
                }
                if (!types.contains(detectType)) {
                    Debugger.logDebug("MattingExecutor", "startCheck, not contains detectType:" + detectType);
                    continue;
                }
                checkInfo.totalCount++;
                DetectParams params = MattingEffectHelper.buildParams(clip);
                if (MattingEffectHelper.getInstance().isCached(params, detectType)) {
                    Debugger.logDebug("MattingExecutor", "startCheck, isCache:" + detectType + clip.getFilePath());
                    checkInfo.cachedCount++;
                    continue;
                }
                checkInfo.clips.add(clip);
                Debugger.logDebug("MattingExecutor", "startCheck, clip:" + clip.getFilePath());
                long duration;
                if (!clip.isImage()) {
                    duration = clip.getTrimOut() - clip.getTrimIn();
                } else {
                    // An image adds 1 to the total duration whatever its length.
                    duration = 1;
                }
                checkInfo.totalDuration += duration;
            }
        }
        Debugger.logDebug("MattingExecutor", "startCheck, matting size: " + checkInfo.clips.size());
        return checkInfo;
    }

    public void startDetectMatting(IVideoClip clip, DetectType detectType) {
        if (clip == null || detectType == null) {
            Debugger.logError("MattingExecutor", "startDetectMatting, param error");
            return;
        }
        // Set before detection starts; the internal listener clears it on finish or stop.
        processingClip = clip;
        DetectParams params = MattingEffectHelper.buildParams(clip);
        MattingEffectHelper.getInstance().startDetect(clip, params, detectType);
    }

    /**
     * Stops the helper's matting and returns the tracking fields to their initial values; the
     * cache list and the abort and working flags are left as they are.
     */
    public void reset() {
        MattingEffectHelper.getInstance().stopMatting();
        processingClip = null;
        progress = 0;
        startTime = -1;
    }

    public void unregisterFetchListener() {
        MattingEffectHelper.getInstance().removeListener(internalListener);
    }
}
