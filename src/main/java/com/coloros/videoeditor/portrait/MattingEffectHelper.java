/*
 * Runs one portrait matting or head-AI detection at a time by playing a prepared copy of a clip
 * through a private editor engine with an AI effect attached, and reports to registered listeners.
 * startDetect checks the cache, records the caller's clip in clips, sets mattingState to the type
 * id and inserts the effect. It then fetches the file's video size on an IO thread and plays the
 * chosen range on the main thread. Playback callbacks record the task in the cache and, on pause,
 * destroy the engine and reset shared state, while stopMatting aborts early. All of this state
 * lives in one singleton that every caller shares.
 */
package com.coloros.videoeditor.portrait;

import android.content.Context;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseArray;

import androidx.lifecycle.LifecycleObserver;

import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListenerImpl;
import com.coloros.videoeditor.portrait.base.CacheMattingInfo;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MattingEffectHelper implements LifecycleObserver {
    private static final Object LOCK = new Object();
    private EditorEngine engine;
    /**
     * 0 means idle; otherwise it holds the id of the running DetectType, which startDetect returns
     * while busy.
     */
    private AtomicInteger mattingState = new AtomicInteger(0);
    private AtomicBoolean matting = new AtomicBoolean(false);

    private static class Holder {
        static MattingEffectHelper instance = new MattingEffectHelper();
    }

    private MattingEffectHelper() {
    }

    public static MattingEffectHelper getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        MattingCacheManager.getInstance().init(context);
    }

    public boolean isMatting() {
        return matting.get();
    }

    /**
     * 当前任务是否已经有缓存
     */
    public boolean isCached(DetectParams params, DetectType detectType) {
        // Passes no section, so only the params and the type decide the answer.
        return MattingCacheManager.getInstance().isCached(params, null, detectType);
    }

    /**
     * 开启人像视频抠图分析
     */
    public int startDetect(IVideoClip clip, DetectParams detectParams, DetectType detectType) {
        // Returns 1 or 2, the id of the running type, instead of starting a second task.
        if (mattingState.get() != 0) {//当前分析任务忙不可打断
            Debugger.logError("MattingEffectHelper-ai", "startDetectMatting busy isMatting=" + mattingState.get());
            return mattingState.get();
        }
        // Works on a clone with speed, rotation, effects and ROI reset, so playback follows the
        // source file; the caller's clip is only stored.
        IVideoClip videoClip = prepareClip(clip, detectParams);
        Debugger.logDebug("MattingEffectHelper-ai", "startDetectMatting detectParams:" + detectParams.toString() + "; detectype=" + detectType);
        // Stored before the cache check so the finished callback on a hit can find the clip
        // through getMattingClip.
        clips.put(0, clip);
        CacheMattingInfo.SectionInfo section = new CacheMattingInfo.SectionInfo();
        // The section's start and end, as left by this call, set the play range further down.
        if (MattingCacheManager.getInstance().isCached(detectParams, section, detectType)) {
            // A cache hit reports finished at once and leaves no clip recorded.
            dispatchStatus(true, 0L, null, detectType);
            mattingState.set(0);
            clips.clear();
            return 0;
        }
        int effect_type = 5;
        // MD5 of the path plus the type id, so the same file with another type counts as a new
        // task.
        String newKey = MattingCacheManager.toCacheKey(detectParams.getFilePath()) + detectType.getId();
        if (!TextUtils.equals(lastKey, newKey)) {
            // A new task discards the previous clip, buffer and cache-processor resources;
            // resetState clears clips, hence the second put below.
            resetState();
        }
        clips.put(0, clip);
        if (detectType == DetectType.HeadAi) {
            mattingState.set(DetectType.HeadAi.getId());
            // HeadAi inserts effect type 6; every other type uses 5.
            effect_type = 6;
        } else {
            mattingState.set(DetectType.Matting.getId());
        }
        lastKey = newKey;
        long startPlayTime = section.start - videoClip.getTrimIn();
        long endPlayTime = section.end - videoClip.getTrimIn();
        // Guarantees at least 100000 units of play: with start 0 and end 0 the range becomes 0 to
        // 100000.
        endPlayTime = Math.max(startPlayTime + 100 * 1000, endPlayTime);
        if (engine == null) {
            // Reuses an engine left from earlier and creates one only when none exists; the pause
            // callback and stopEngine destroy it.
            engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        }
        long finalStartPlayTime = startPlayTime;
        long finalEndPlayTime = endPlayTime;
        Debugger.logDebug("MattingEffectHelper-ai", "startDetectMatting, start:"+finalStartPlayTime+", end:"+finalEndPlayTime);
        // Listeners get onStarted before playback begins.
        dispatchStatus(false, 0L, null, detectType);
        // The effect covers the whole prepared clip, from 0 to its duration.
        videoClip.insertEffect("AI Portrait", 2, 0L, videoClip.getDuration(), 0, true, effect_type, 0, 0);
        Observable
                .create((ObservableOnSubscribe<Size>) emitter -> {
                    Size size = clip.getFileVideoSize();
                    if (size != null) {
                        emitter.onNext(size);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable("size null."));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Size>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so stopMatting can cancel a size fetch that is still pending.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Size size) {
                        onSizeReady(size);
                    }

                    public void onSizeReady(Size size) {
                    }


                    // Plays the prepared clip, with the AI effect inserted above, over the
                    // computed range.
                    private void playClip() {
                        engine.playClip(videoClip, finalStartPlayTime, finalEndPlayTime, new IVideoPlayerListenerImpl() {
                            @Override
                            public void onPlayPause() {
                                Debugger.logDebug("MattingEffectHelper-ai", "addEffectToClip onPlaybackStopped");
                                // mattingState is cleared at once, while engine destruction, the
                                // finished callback and resetState follow 100 ms later on the
                                // handler.
                                MainSwitchHandler.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (engine != null) {
                                            engine.destroy();
                                            engine = null;
                                        }
                                        dispatchStatus(true, 0L, null, detectType);
                                        resetState();
                                    }
                                }, 100L);
                                mattingState.set(0);
                            }

                            @Override
                            public void initStatistics() {
                                Debugger.logDebug("MattingEffectHelper-ai", "addEffectToClip onPlaybackEOF");
                                // Records the params through the cache manager so later isCached
                                // calls can consult them.
                                MattingCacheManager.getInstance().cacheParams(detectParams);
                                mattingState.set(0);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed size fetch still plays the clip, so detection proceeds either
                        // way.
                        playClip();
                    }


                    @Override
                    public void onComplete() {
                        // Follows onNext after a size is emitted, so a successful fetch plays
                        // exactly once.
                        playClip();
                    }
                });
        return 0;
    }

    public int getMattingState() {
        return mattingState.get();
    }

    private boolean stopEngine() {
        boolean suc = false;
        if (engine != null) {
            // The flag returned is the engine's isHardwareAccelerated result, read before
            // destruction; stopMatting uses it to decide whether to send onStopped.
            suc = engine.isHardwareAccelerated();// 判断当前是否正在抠图
            engine.destroy();
            engine = null;
        }
        Debugger.logDebug("MattingEffectHelper-ai", "stop, isMatting:" + suc);
        // Runs even when there is no engine, so state and clips are always cleared.
        resetState();
        return suc;
    }

    /**
     * 停止人像视频抠图
     */
    public void stopMatting() {
        // Captured before stopEngine because resetState clears clips.
        IVideoClip mattingClip = getMattingClip();
        boolean isMatting = stopEngine();
        if (isMatting && mattingClip != null) {
            dispatchStop(mattingClip);
        }
        if (disposable != null) {
            // Cancelling the subscription prevents a late size fetch from starting playback after
            // the stop.
            if (!disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }
    }

    /**
     * 获取人像抠图的视频的时长
     */
    public long getMattingDuration() {
        IVideoClip clip = getMattingClip();
        Debugger.logDebug("MattingEffectHelper-ai", "getMattingDuration:" + (clip != null));
        if (clip != null) {
            Debugger.logDebug("MattingEffectHelper-ai", "getMattingDuration:" + JsonUtil.toJson(clip));
            return clip.getDuration();
        }
        return 0;
    }

    /**
     * 获取开启智能抠图的Clip
     */
    public IVideoClip getMattingClip() {
        Debugger.logDebug("MattingEffectHelper-ai", "getMattingClip:" + clips.size());
        // Only key 0 is used, so this is the current task's clip, or null when none is recorded.
        if (clips.size() > 0) {
            return clips.get(0);
        }
        return null;
    }


    public MattingMaskWrapper simpleProcess(ByteBuffer buffer, int width, int height) {
        Debugger.logDebug("MattingEffectHelper-ai", "SimpleProcess");
        return null;
    }

    private SparseArray<IVideoClip> clips = new SparseArray<>(1);
    /**
     * Key of the last started task, compared in startDetect to decide whether to reset state.
     */
    private String lastKey = null;
    private Disposable disposable;


    private List<OnBytebufferFetchListener> listeners = new LinkedList<>();

    public void addListener(OnBytebufferFetchListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (LOCK) {
            // Duplicates by equals are ignored.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(OnBytebufferFetchListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (LOCK) {
            Iterator<OnBytebufferFetchListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                OnBytebufferFetchListener entry = iterator.next();
                // Null entries met during the scan are dropped too, and the target is matched by
                // identity.
                if (entry == null) {
                    iterator.remove();
                }
                if (entry == listener) {
                    iterator.remove();
                }
            }
        }
    }

    private AtomicInteger frameCounter = new AtomicInteger(0);
    private void dispatchStatus(boolean finish, long framePts, Integer progress, DetectType lastType) {
        IVideoClip videoClip = getMattingClip();
        Debugger.logDebug("MattingEffectHelper-ai", "callBackStatus finish=" + finish + ";progress=" + progress);
        List<OnBytebufferFetchListener> snapshot;
        synchronized (LOCK) {
            // Copied under LOCK so callbacks run without holding it, and listeners may add or
            // remove themselves meanwhile.
            snapshot = new LinkedList<>(listeners);
        }
        Iterator<OnBytebufferFetchListener> iterator = null;
        iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            OnBytebufferFetchListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            Debugger.logDebug("MattingEffectHelper-ai", "videoClip =" + videoClip);
            // With no recorded clip no listener is called, but each one is still consumed from the
            // snapshot.
            if (videoClip != null) {
                // finish takes precedence; otherwise a non-null progress selects onProgress and a
                // null one selects onStarted.
                if (finish) {
                    Debugger.logDebug("MattingEffectHelper-ai", "callBackStatus, finish..");
                    listener.onFinished(videoClip, lastType);
                } else if (progress != null) {
                    listener.onProgress(videoClip, framePts, progress.intValue());
                } else {
                    listener.onStarted(videoClip);
                }
            }
            // Removes only from the snapshot, so the registered listeners stay subscribed for
            // later tasks.
            iterator.remove();
        }
    }

    private void dispatchStop(IVideoClip videoClip) {
        Debugger.logDebug("MattingEffectHelper-ai", "callBackStatus callBackStop");
        List<OnBytebufferFetchListener> snapshot;
        synchronized (LOCK) {
            snapshot = new LinkedList<>(listeners);
        }
        Iterator<OnBytebufferFetchListener> iterator = null;
        iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            OnBytebufferFetchListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            // Each non-null listener receives onStopped with the clip captured before the reset.
            listener.onStopped(videoClip);
            iterator.remove();
        }
    }

    public MattingMaskWrapper getMask(DetectParams detectParams, DetectType detectType) {
        // Delegates to the active processor; with the no-op processor this is always null.
        MattingMaskWrapper wrapper = MattingCacheManager.getInstance().fetchMask(detectParams, detectType);
        Debugger.logDebug("MattingEffectHelper-ai", "getEffectiveFrameTime detectType:" + detectType + ";wrapper=" + wrapper);
        return wrapper;
    }

    private ByteBuffer buffer;

    private void resetState() {
        Debugger.logDebug("MattingEffectHelper-ai", "resetVideoAV");
        // Clears the busy state, frame counter, recorded clip, buffer and avReady, then releases
        // the cache processor; this runs on task change, on stop and after the playback pause.
        mattingState.set(0);
        frameCounter.set(0);
        clips.clear();
        if (null != buffer) {
            buffer.clear();
            buffer = null;
        }
        avReady = null;
        MattingCacheManager.getInstance().release();
    }

    public void cleanCache() {
        Debugger.logDebug("MattingEffectHelper-ai", "cleanCacheIfNeed called");
        // Passes 15 as the day count to the processor's cleanup.
        MattingCacheManager.getInstance().cleanCache(15);
    }

    public static long applySpeed(IVideoClip videoClip, long origin) {
        // Scales by the clip speed and truncates toward zero: 2000 at speed 1.5 gives 3000.
        return (long) (origin * videoClip.getSpeed());
    }


    private Boolean avReady = null;

    private IVideoClip prepareClip(IVideoClip clip, DetectParams detectParams) {
        IVideoClip vc = clip.clone();
        vc.setInPoint(0);
        vc.setExtraVideoRotation(0);
        vc.setSpeed(1);
        vc.removeAllEffect();
        vc.setImageMotionROI(null, null);
        vc.setEnableVideoClipROI(false);
        vc.setFilePath(detectParams.getFilePath());
        // Cloud-effect tasks trim to 0..100000, the same range buildParams sets for them.
        if (detectParams.isCloudEffect()) {
            vc.setTrimInPoint(0L, false);
            vc.setTrimOutPoint(100000L, false);
        }
        vc.setSrcFilePath(detectParams.getFilePath());
        vc.setFileSystemPath(detectParams.getFilePath());
        vc.setInAuxiliaryStreamingContext(true);
        return vc;
    }

    /**
     * 获取传入Clip对象的原始文件路径
     * <p>
     * 倒放的Clip直接返回其文件路径；
     * 已添加云特效的获取CloudEffectInfo内getOrgPath对应的原始文件路径，
     * 否则获取其getSrcFilePath路径，为空时返回getFilePath路径
     * </p>
     *
     * @param clip 需要进行特效操作的Clip
     * @return 获取到的路径
     */
    public static String getSourcePath(IVideoClip clip) {
        if (clip == null) {
            return "";
        }
        if (clip.isReversePlay()) {
            return clip.getFilePath();
        }
        if (clip.hasCloudEffect()) {
            // Only the first cloud effect's original path is consulted, and an empty one falls
            // through to the source path.
            BaseCloudEffectInfo cloudEffectInfo = clip.getCloudEffectList().get(0);
            if (cloudEffectInfo != null && !TextUtils.isEmpty(cloudEffectInfo.getOrgPath())) {
                return cloudEffectInfo.getOrgPath();
            }
        }
        return TextUtils.isEmpty(clip.getSrcFilePath()) ? clip.getFilePath() : clip.getSrcFilePath();
    }

    public static DetectParams buildParams(IVideoClip clip) {
        //处理参数
        DetectParams detectParams = new DetectParams("");
        if (null != clip) {
            detectParams.setFilePath(getSourcePath(clip));
            detectParams.setRange(clip.getTrimIn(), clip.getTrimOut());
            int videoType = clip.getVideoType();
            detectParams.setVideoType(clip.hasCloudEffect() ? 1 : videoType);
            // Cloud-effect tasks always use 0 to 100000, overriding the clip's trim to match the
            // trim prepareClip applies.
            if (detectParams.isCloudEffect()) {
                detectParams.setRange(0L, 100 * 1000L);
            }
        }
        return detectParams;
    }
}
