/*
 * Drives the streaming SDK for a video editor. One main streaming context renders a single SDK
 * timeline into a live window, and a MeicamTimeline holds the editable model; setTimeline,
 * loadTimeline and prepareTimeline rebuild the model into that SDK timeline. The frameRate, width
 * and height fields flow from the model into createNvsTimeline and are changed by setCropRegion
 * and play, so the order of these calls decides the format of the next SDK timeline. A separate
 * auxiliary context, with its own timeline and SurfaceTexture, plays one clip through playClip
 * until destroy tears it down. SDK callbacks reach the base engine's listener lists through inner
 * classes, and extractAudio converts clip audio to files, then cuts them into pieces at reported
 * mute ranges.
 */
package com.coloros.videoeditor.engine.meicam;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.HypnusHelper;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.AudioFromVideoData;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IHardwareErrorListener;
import com.coloros.videoeditor.engine.base.interfaces.IImageGrabListener;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.ITimelineCompileListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFilterManager;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFrameRetriever;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.engine.meicam.data.MeicamAVFileInfo;
import com.coloros.videoeditor.engine.meicam.data.MeicamAssetManager;
import com.coloros.videoeditor.engine.meicam.data.MeicamTimeline;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoFrameRetriever;
import com.coloros.videoeditor.engine.utils.MaskHelper;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFrameRetriever;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVideoTransition;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MeicamEditorEngine extends EditorEngine {
    private static final String TAG = "MeicamEditorEngine";
    /**
     * Hash of the Context last passed to initialize or bindContext. It is static and read and
     * written only under the class lock, so releaseContext can tell whether the context being
     * released is still the bound one.
     */
    private static int contextHashCode = 0;
    /**
     * Largest gap between two trimmed ranges of one source file that getAudioDataFromClips still
     * merges into a single range: 10 s, which is 10,000,000 µs.
     */
    private static final long audioMergeGapMicros = TimeUnit.SECONDS.toMicros(10);
    /**
     * Lower bound on the wait in extractAudio, 5,000,000 µs, so short inputs still get at least 5
     * s for their conversions to finish.
     */
    private static final long minAwaitMicros = TimeUnit.SECONDS.toMicros(5);

    /**
     * Process-wide SDK context from NvsStreamingContext.getInstance(); every preview, seek,
     * playback and export call goes through it, and each of them returns early or returns a
     * default while it is null.
     */
    private NvsStreamingContext streamingContext;
    private NvsLiveWindowExt liveWindow;
    /**
     * The one SDK timeline the main context owns. createNvsTimeline removes any earlier one before
     * making a new one, and the current MeicamTimeline is bound to it.
     */
    private NvsTimeline nvsTimeline;

    /**
     * Used only by playClip and destroy. The context is created once and reused, while a new
     * auxiliary timeline is made on each playClip call.
     */
    private NvsStreamingContext auxiliaryStreamingContext;
    private NvsTimeline auxiliaryTimeline;
    /**
     * Posts image-grab results to the main looper when the SDK delivers them on another thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Editable model bound to nvsTimeline. Null until getTimeline, createMeicamTimeline(true) or a
     * successful setTimeline or loadTimeline sets it; play clears it again.
     */
    private MeicamTimeline timeline;
    /**
     * Fill mode for the live window. Null means none has been set yet, so setPreviewView leaves
     * the window's own mode alone.
     */
    private Integer fillMode;
    /**
     * Last clip a performance hint was sent for. getCurrentVideoClip compares against it so one
     * clip triggers at most one hint, and the stop and EOF callbacks reset it.
     */
    private NvsVideoClip currentVideoClip = null;
    private SurfaceTexture surfaceTexture;
    private MeicamVideoFilterManager videoFilterManager;
    private Context context;
    /**
     * One-shot flag. applyTimeline sets it, and the next rebuild in loadTimeline or
     * prepareTimeline reads it and then clears it.
     */
    private boolean forceRebuild = false;

    @Override
    public ITimeline createTimeline(boolean attachToEngine) {
        return createMeicamTimeline(attachToEngine);
    }

    @Override
    public ITimeline getTimeline() {
        // Lazily creates and attaches a model with the current format, which may also create the
        // SDK timeline if none exists.
        if (timeline == null) {
            timeline = createMeicamTimeline(true);
        }
        return timeline;
    }

    @Override
    public ITimeline getCurrentTimeline() {
        // Returns a clone, so changes the caller makes do not reach the model bound to the SDK
        // timeline.
        return timeline != null ? timeline.clone() : null;
    }

    @Override
    public ITimeline setTimeline(ITimeline t) {
        // A non-Meicam ITimeline here fails the cast with a ClassCastException. Null is accepted
        // and replaced by a fresh, unattached model that uses the engine's current format.
        timeline = (MeicamTimeline) t;
        if (timeline == null) {
            timeline = createMeicamTimeline(false);
        }
        if (timeline == null) {
            return null;
        }

        // The model's format becomes the engine's format before the SDK timeline is recreated from
        // it, so the new SDK timeline matches the model.
        frameRate = timeline.getFps();
        width = timeline.getWidth();
        height = timeline.getHeight();

        // createNvsTimeline removes the existing SDK timeline first. If creation fails,
        // nvsTimeline is left null as well as the model.
        if (!createNvsTimeline(frameRate, width, height)) {
            // rollback
            timeline = null;
            return null;
        }

        timeline.bindNvsObject(nvsTimeline);
        // Rebuilds the SDK timeline's contents from the model and notifies listeners. On success,
        // loadTimeline may put the model's format into the engine again.
        loadTimeline(timeline, true);
        return timeline;
    }

    @Override
    public ITimeline applyTimeline(ITimeline t, boolean forceRebuild) {
        // Set before setTimeline because loadTimeline reads this flag and then clears it. The
        // flag therefore affects exactly one rebuild.
        this.forceRebuild = forceRebuild;
        return setTimeline(t);
    }

    @Override
    public void play() {
        // Drops the SDK timeline and resets the format to 30 fps, 1920×1080. These values are what
        // the next createMeicamTimeline call uses.
        if (streamingContext != null) {
            streamingContext.removeTimeline(nvsTimeline);
        }
        nvsTimeline = null;
        timeline = null;
        frameRate = 30;
        width = 1920;
        height = 1080;
    }

    @Override
    public void setDisplayMode(int mode) {
        // The mode is passed through as the second argument of clearCachedResources; the first
        // argument, false, is fixed.
        if (streamingContext != null) {
            streamingContext.clearCachedResources(false, mode);
        }
    }

    @Override
    public void setPreviewView(View view) {
        // A container gets a new live window inserted as its first child at full size; -1 is
        // ViewGroup.LayoutParams.MATCH_PARENT. Any other view must itself be an NvsLiveWindowExt,
        // or the cast throws.
        if (view instanceof ViewGroup) {
            NvsLiveWindowExt extView = new NvsLiveWindowExt(view.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
            ((ViewGroup) view).addView(extView, 0, lp);
            liveWindow = extView;
        } else {
            liveWindow = (NvsLiveWindowExt) view;
        }
        // Reapplies a fill mode stored by setSpeed before a window existed, so the order of
        // setSpeed and setPreviewView does not matter.
        if (fillMode != null) {
            Debugger.logDebug(TAG, "setPreviewWindow, mFillMode:" + fillMode);
            liveWindow.setFillMode(fillMode);
        }
        // Connects now only if a timeline already exists; otherwise createNvsTimeline connects the
        // window when it creates one.
        if (nvsTimeline != null) {
            connectWindowAndTimeline();
        }
    }

    @Override
    public void setSpeed(int newSpeed) {
        Debugger.logDebug(TAG, "setFillMode, fillMode:" + newSpeed);
        // The value is kept as the fill mode, applied to the current live window and reapplied to
        // any window set later.
        this.fillMode = newSpeed;
        if (liveWindow != null) {
            liveWindow.setFillMode(fillMode);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "enableBlurToTimeLine mNvsTimeline == null");
            return;
        }
        Debugger.logDebug(TAG, "enableBlurToTimeLine:" + looping);
        NvsTimelineVideoFx fx;
        // Walks the timeline's video-effect chain until it finds a built-in effect named "Fast
        // Blur". The loop body is empty because the loop header does all the work; fx ends as that
        // effect or as null.
        for (fx = nvsTimeline.getFirstTimelineVideoFx(); fx != null && (
                fx.getBuiltinTimelineVideoFxName() == null || !fx.getBuiltinTimelineVideoFxName().equals("Fast Blur")
        );
             fx = nvsTimeline.getNextTimelineVideoFx(fx)) {
            ;
        }
        // An existing blur is removed when the flag is false and kept as is when it is true, so
        // repeated calls with true never stack a second blur.
        if (fx != null) {
            if (!looping) {
                nvsTimeline.removeTimelineVideoFx(fx);
            }
            return;
        }
        if (looping) {
            // The new blur spans 0 to the duration at this moment, so clips added later extend
            // past it. Radius is set to 48 only if the SDK returned an effect.
            fx = nvsTimeline.addBuiltinTimelineVideoFx(0, nvsTimeline.getDuration(), "Fast Blur");
            if (fx != null) {
                fx.setFloatVal("Radius", 48);
            }
        }
    }

    @Override
    public void pause() {
        if (liveWindow != null) {
            // Only redraws the current frame in the live window; the streaming context is not told
            // to stop.
            liveWindow.repaintVideoFrame();
        }
    }

    @Override
    public Bitmap grabImage() {
        if (liveWindow != null) {
            return liveWindow.takeScreenshot();
        }
        return null;
    }

    /**
     * Builds a model with the engine's current width, height and frame rate. With attachToEngine
     * it binds the model to the SDK timeline and makes it the engine's current model; without it,
     * the model is returned alone and nothing else changes.
     */
    public MeicamTimeline createMeicamTimeline(boolean attachToEngine) {
        MeicamTimeline t = new MeicamTimeline();
        t.setVideoSize(width, height);
        t.setFps(frameRate);
        if (attachToEngine) {
            // Reuses the existing SDK timeline if there is one and creates one otherwise. Returns
            // null only when creation fails, which happens for example before initialize has set
            // streamingContext.
            if (nvsTimeline != null || createNvsTimeline(frameRate, width, height)) {
                t.bindNvsObject(nvsTimeline);
                timeline = t;
            } else {
                return null;
            }
        }
        return t;
    }

    @Override
    public void initialize(Context context) {
        if (context == null) {
            Debugger.logError(TAG, "init context is null!");
            return;
        }
        this.context = context;
        // A null context or a null SDK instance returns early and leaves streamingContext null.
        // Every method that needs the context then does nothing or returns its default value.
        streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            Debugger.logError(TAG, "init mNvsStreamingContext is null!");
            return;
        }
        // Records which Context owns the callbacks before they are registered, so a later
        // releaseContext from a different Context leaves them in place.
        setContextHashCode(context.hashCode());
        streamingContext.setDefaultCaptionFade(false);
        NvsStreamingContext.SdkVersion version = streamingContext.getSdkVersion();
        Debugger.logDebug(TAG, "meicam version is " + version.majorVersion + "." + version.minorVersion + "." + version.revisionNumber);
        addListeners();
    }

    @Override
    public void playClip(IVideoClip videoClip, long startTimeMillis, long endTimeMillis, IVideoPlayerListener listener) {
        // Fetches the SDK instance again rather than relying on initialize having run, then
        // creates the auxiliary context once and reuses it on later calls.
        streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            Debugger.logError(TAG, "createAuxiliaryStreamingContextToPlay mNvsStreamingContext is null!");
            return;
        }
        if (auxiliaryStreamingContext == null) {
            auxiliaryStreamingContext = streamingContext.createAuxiliaryStreamingContext(1);
        }
        if (auxiliaryStreamingContext == null) {
            Debugger.logError(TAG, "createAuxiliaryStreamingContext failed ");
            return;
        }

        // Scales the clip's frame so its longer side is at most 720. For 1920×1080: height =
        // 1080×720/1920 = 405, width = 720. For 1080×1920: width = 405, height = 720.
        Size size = videoClip.getFileVideoSize();
        int width = size.getWidth();
        int height = size.getHeight();

        Debugger.logDebug(TAG, "createAuxiliaryStreamingContext width*height1=" + width + "*" + height);
        if (width > 0 && height > 0) {
            int maxSize = 720;
            if (width >= height) {
                if (width > maxSize) {
                    height = height * maxSize / width;
                    width = maxSize;
                }
            } else {
                if (height > maxSize) {
                    width = width * maxSize / height;
                    height = maxSize;
                }
            }
        }
        Debugger.logDebug(TAG, "createAuxiliaryStreamingContext width*height2=" + width + "*" + height);
        // Width is rounded up to a multiple of 4 and height to an even number, and a non-positive
        // size falls back to the engine's own field. 720×405 becomes 720×406, and 405×720 becomes
        // 408×720.
        if (width <= 0) {
            width = this.width;
        } else if (width % 4 != 0) {
            width += 4 - width % 4;
        }
        if (height <= 0) {
            height = this.height;
        } else if (height % 2 != 0) {
            height += height % 2;
        }
        Debugger.logDebug(TAG, "createAuxiliaryStreamingContext width*height3=" + width + "*" + height);
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = width;
        videoEditRes.imageHeight = height;
        // Square pixels and 44,100 Hz stereo audio, the same settings createNvsTimeline uses for
        // the main timeline.
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = 44100;
        audioRes.channelCount = 2;
        NvsRational videoFps = new NvsRational(frameRate, 1);
        auxiliaryTimeline = auxiliaryStreamingContext.createTimeline(videoEditRes, videoFps, audioRes);
        if (auxiliaryTimeline == null) {
            Debugger.logError(TAG, "createAuxiliaryStreamingContext failed mAuxiliarynvsTimeline null");
            return;
        }
        // The wrapper model is created at 30 fps, while the SDK timeline it is bound to uses
        // frameRate. Binding means clips appended through the model go into auxiliaryTimeline.
        ITimeline tl2 = EditorEngineGlobalContext.getInstance().createTimeline(videoEditRes.imageWidth, videoEditRes.imageHeight, 30);
        if (tl2 == null) {
            Debugger.logError(TAG, "createAuxiliaryStreamingContext failed cloneCurrentTimeline null");
            return;
        }
        ((MeicamTimeline) tl2).bindNvsObject(auxiliaryTimeline);
        IVideoTrack videoTrack = tl2.appendVideoTrack();
        videoTrack.appendVideoClip(videoClip);
        // The single clip is appended to its own track, and that track is muted.
        videoTrack.setMuted(true);

        // The SurfaceTexture is kept between calls and only resized here, so frames render
        // offscreen at the scaled size and not into the live window.
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(false);
        }
        surfaceTexture.setDefaultBufferSize(videoEditRes.imageWidth, videoEditRes.imageHeight);

        boolean bindTimelineWithSurfaceTextureResult = auxiliaryStreamingContext.connectTimelineWithSurfaceTexture(auxiliaryTimeline, surfaceTexture, videoFps);
        Debugger.logDebug(TAG, "createAuxiliaryStreamingContext connectWindowAndTimeline,result=" + bindTimelineWithSurfaceTextureResult);

        // These callbacks go only to the listener passed to this call, not to the engine's
        // videoPlayerListeners, so main-timeline listeners never see auxiliary playback.
        auxiliaryStreamingContext.setPlaybackCallback(new NvsStreamingContext.PlaybackCallback() {
            @Override
            public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
                if (listener != null) {
                    listener.onPlayComplete();
                }
            }

            @Override
            public void onPlaybackStopped(NvsTimeline nvsTimeline) {
                if (listener != null) {
                    listener.onPlayPause();
                }
            }

            @Override
            public void onPlaybackEOF(NvsTimeline nvsTimeline) {
                if (listener != null) {
                    listener.initStatistics();
                }
            }
        });

        // Playback runs on the auxiliary context with flag 32, while setTrimRange uses 136 on the
        // main context. Failure is only logged.
        boolean result = auxiliaryStreamingContext.playbackTimeline(auxiliaryTimeline, startTimeMillis,
                endTimeMillis, 1, true, 32);
        if (!result) {
            Debugger.logError(TAG, "createAuxiliaryStreamingContext play failed, startTimeMillis = " + startTimeMillis +
                    ",endTime = " + endTimeMillis + ",duration = " + auxiliaryTimeline.getDuration());
        } else {
            Debugger.logDebug(TAG, "createAuxiliaryStreamingContext play success, startTimeMillis = " + startTimeMillis +
                    ",endTime = " + endTimeMillis + ",duration = " + auxiliaryTimeline.getDuration());
        }
    }

    @Override
    public boolean isHardwareAccelerated() {
        // Compares the auxiliary context's engine state with the same value isPlaying tests on the
        // main context. It is false whenever no auxiliary context exists.
        return auxiliaryStreamingContext != null && auxiliaryStreamingContext.getStreamingEngineState() == 3;
    }

    @Override
    public void destroy() {
        Debugger.logDebug(TAG, "destroyAuxiliaryStreamingContext called");
        // Teardown runs only when both contexts exist. An exception there is logged, and the
        // fields below are still cleared so the next playClip starts fresh.
        if (streamingContext != null && auxiliaryStreamingContext != null) {
            try {
                if (auxiliaryTimeline != null) {
                    streamingContext.removeTimeline(auxiliaryTimeline);
                }
                streamingContext.destoryAuxiliaryStreamingContext(auxiliaryStreamingContext);
                auxiliaryStreamingContext.setPlaybackCallback(null);
            } catch (Exception e) {
                Debugger.logError(TAG, "destroyAuxiliaryStreamingContext exception " + e);
            }
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // Cleared unconditionally, so the next playClip creates a new auxiliary context.
        auxiliaryStreamingContext = null;
        auxiliaryTimeline = null;
    }

    private static void setContextHashCode(int hashCode) {
        synchronized (MeicamEditorEngine.class) {
            contextHashCode = hashCode;
        }
    }

    private static boolean isContextHashCode(int hashCode) {
        synchronized (MeicamEditorEngine.class) {
            if (contextHashCode == hashCode) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void releaseContext(Context context) {
        // Listeners are removed only when this Context is the one last bound. Releasing an older
        // Context after a newer one was bound therefore leaves the newer one's callbacks working.
        if (isContextHashCode(context.hashCode())) {
            removeListeners();
        }
    }

    @Override
    public void bindContext(Context context) {
        if (streamingContext == null) {
            Debugger.logError(TAG, "restoreListener mNvsStreamingContext is null!");
            return;
        }
        // Takes ownership for the new Context and registers fresh listener objects. This requires
        // that initialize has already obtained the SDK context.
        setContextHashCode(context.hashCode());
        addListeners();
    }

    @Override
    public void setTrimRange(long startTimeMillis, long endTimeMillis) {
        if (streamingContext == null) {
            Debugger.logError(TAG, "startPlayer mNvsStreamingContext is null!");
            return;
        }
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "startPlayer failed, mNvsTimeline == null");
            return;
        }
        // Plays the main timeline over the given range with flag 136. Each registered player
        // listener is told whether the start succeeded, on failure as well as on success.
        boolean result = streamingContext.playbackTimeline(nvsTimeline, startTimeMillis,
                endTimeMillis, 1, true, 136);
        if (videoPlayerListeners != null) {
            for (IVideoPlayerListener listener : videoPlayerListeners) {
                listener.onPlaybackStarted(result);
            }
        }
        if (!result) {
            Debugger.logError(TAG, "playbackTimeline failed, startTimeMillis = " + startTimeMillis +
                    ",endTime = " + endTimeMillis + ",duration = " + nvsTimeline.getDuration());
        }
    }

    @Override
    public void stop() {
        Debugger.logDebug(TAG, "stopPlayer " + streamingContext);
        if (streamingContext != null) {
            // Stops the main context with flag 4. The auxiliary context started by playClip is not
            // touched.
            streamingContext.stop(4);
        }
    }

    @Override
    public boolean isPlaying() {
        // Playing means the main context's engine state equals 3; isHardwareAccelerated checks the
        // same value on the auxiliary context.
        return streamingContext != null && streamingContext.getStreamingEngineState() == 3;
    }

    @Override
    public void seekTo(long timestamp, int mode) {
        // Uses a timebase of 1 for the SDK seek.
        seekTo(timestamp, 1, mode);
    }

    public void seekTo(long timestamp, int timebase, int mode) {
        if (streamingContext == null) {
            Debugger.logError(TAG, "seekTo mNvsStreamingContext is null!");
            return;
        }
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "seekTo mNvsTimeline is null!");
            return;
        }
        // Clamps the position into [0, duration − 1]. With a duration of 10,000,000, a request of
        // 12,000,000 becomes 9,999,999, and −5 becomes 0.
        long time = timestamp;
        if (time < 0) {
            time = 0;
        } else if (time > nvsTimeline.getDuration() - 1) {
            time = nvsTimeline.getDuration() - 1;
        }
        // No seek is issued while the engine state is 5. Otherwise the SDK seeks and the model's
        // position is updated to the same clamped time.
        if (streamingContext.getStreamingEngineState() != 5) {
            streamingContext.seekTimeline(nvsTimeline, time, timebase, mode);
            if (timeline == null) {
                return;
            }
            timeline.seekTo(time);
            return;
        }
    }

    @Override
    public boolean exportVideo(long startTime, long endTime, int previewHeight, String outputFilePath, int flag) {
        Debugger.logDebug(TAG, "compileVideo,height:" + previewHeight);
        if (streamingContext != null) {
            // The compile height and the network-use option are set on the shared context right
            // before compiling, so they apply to this export. Progress and results arrive through
            // TimelineCompileListener.
            streamingContext.setCustomCompileVideoHeight(previewHeight);
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("optimize-for-network-use", true);
            streamingContext.setCompileConfigurations(hashtable);
            boolean result = streamingContext.compileTimeline(nvsTimeline, startTime, endTime, outputFilePath, 256, 2, flag);
            if (!result) {
                Debugger.logError(TAG, "compileTimeline failed, " + "startTime = " + startTime + ",endTime = " +
                        endTime + ",outputFilePath = " + outputFilePath);
            }
            return result;
        }
        return false;
    }

    @Override
    public void loadTimeline(ITimeline result, boolean notifyChanged) {
        if (!(result instanceof MeicamTimeline)) {
            Debugger.logError(TAG, "restoreByTimeline, type error:" + result);
            return;
        }
        MeicamTimeline newTimeline = (MeicamTimeline) result;
        // Rebuilds the SDK timeline from the given model, using the model's own needPicMove and
        // the one-shot forceRebuild flag. The flag is cleared right after, whatever the outcome.
        boolean rebuildResult = newTimeline.rebuildTimeline(context, nvsTimeline, newTimeline.isNeedPicMove(), forceRebuild);
        forceRebuild = false;
        Debugger.logDebug(TAG, "restoreByTimeline:" + rebuildResult);
        // On success the given model becomes current, and the engine's format and listeners are
        // updated from it.
        if (rebuildResult) {
            timeline = newTimeline;
            setVideoFormat(timeline.getFps(), timeline.getWidth(), timeline.getHeight());
            notifyTimelineChanged(notifyChanged);
        } else {
            // On failure the previous model is rebuilt into the SDK timeline so the preview shows
            // the state from before. forceRebuild is already false at this point, and getTimeline
            // creates and attaches an empty model if there was none.
            MeicamTimeline currentTimeline = (MeicamTimeline) getTimeline();
            if (currentTimeline != null) {
                currentTimeline.rebuildTimeline(context, nvsTimeline, newTimeline.isNeedPicMove(), forceRebuild);
            }
        }
    }

    @Override
    public void prepareTimeline(ITimeline result, boolean notifyChanged, boolean needPicMove) {
        if (!(result instanceof MeicamTimeline)) {
            Debugger.logError(TAG, "restoreByTimeline, type error:" + result);
            return;
        }
        MeicamTimeline newTimeline = (MeicamTimeline) result;
        // Same flow as loadTimeline, except the first rebuild uses the caller's needPicMove. The
        // fallback rebuild uses the model's own value.
        boolean rebuildResult = newTimeline.rebuildTimeline(context, nvsTimeline, needPicMove, forceRebuild);
        forceRebuild = false;
        Debugger.logDebug(TAG, "restoreByTimeline:" + rebuildResult);
        if (rebuildResult) {
            timeline = newTimeline;
            setVideoFormat(timeline.getFps(), timeline.getWidth(), timeline.getHeight());
            notifyTimelineChanged(notifyChanged);
        } else {
            MeicamTimeline currentTimeline = (MeicamTimeline) getTimeline();
            if (currentTimeline != null) {
                currentTimeline.rebuildTimeline(context, nvsTimeline, newTimeline.isNeedPicMove(), forceRebuild);
            }
        }
    }

    @Override
    public void setPreviewSize(int width, int height) {
        if (timeline != null && context != null) {
            // Needs both a current model and the Context from initialize; otherwise the call does
            // nothing.
            timeline.rebuildVideoClip(context, width, height);
        }
    }

    @Override
    public IAVFileInfo getFileInfo(String srcFile) {
        return new MeicamAVFileInfo(srcFile);
    }

    @Override
    public void setCropRegion(int width, int height) {
        if (nvsTimeline == null || timeline == null) {
            Debugger.logError(TAG, "videoAspectRatioAdjust current timeline is invalid!");
            return;
        }
        // Skips the resize when the size is unchanged, and needs both the model and the SDK
        // timeline.
        int currentWidth = timeline.getWidth();
        int currentHeight = timeline.getHeight();
        if (width == currentWidth && height == currentHeight) {
            return;
        }
        if (!timeline.setVideoSize(width, height)) {
            Debugger.logError(TAG, "videoAspectRatioAdjust change timeline video size failed!");
            return;
        }
        // The engine takes the size the model reports after the change, which may differ from the
        // arguments. Timelines created later use that size.
        this.width = timeline.getWidth();
        this.height = timeline.getHeight();
    }

    @Override
    public long getCurrentPosition() {
        if (streamingContext == null) {
            Debugger.logError(TAG, "getTimelineCurrentPosition mNvsStreamingContext is null!");
            return 0;
        }
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "getTimelineCurrentPosition mNvsTimeline is null!");
            return 0;
        }
        // Returns 0 when either the context or the timeline is missing, which is the same value as
        // a real position at the start.
        return streamingContext.getTimelineCurrentPosition(nvsTimeline);
    }

    @Override
    public long getDuration() {
        // Zero with no SDK timeline, so callers cannot tell an empty timeline from a missing one.
        return nvsTimeline == null ? 0 : nvsTimeline.getDuration();
    }

    @Override
    public void prepare() {
        // Fetches the shared filter manager from the global context; getFilterManager does the
        // same lazily if this has not run.
        videoFilterManager = (MeicamVideoFilterManager) EditorEngineGlobalContext.getInstance().getVideoFilterManager();
    }

    @Override
    public IVideoFilterManager getFilterManager() {
        if (null == videoFilterManager) {
            videoFilterManager = (MeicamVideoFilterManager) EditorEngineGlobalContext.getInstance().getVideoFilterManager();
        }
        return videoFilterManager;
    }

    @Override
    public PointF scalePoint(PointF pointF) {
        // These three mappers convert points between the SDK's canonical, view and normalized
        // coordinate spaces through the live window, and return null without a window.
        return liveWindow != null ? liveWindow.mapCanonicalToView(pointF) : null;
    }

    @Override
    public PointF unscalePoint(PointF pointF) {
        return liveWindow != null ? liveWindow.mapViewToCanonical(pointF) : null;
    }

    @Override
    public View getPreviewView() {
        return liveWindow;
    }

    @Override
    public int getVideoWidth() {
        // Width and height here are the live window's on-screen size in pixels, not the timeline's
        // video size.
        return liveWindow != null ? liveWindow.getWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return liveWindow != null ? liveWindow.getHeight() : 0;
    }

    @Override
    public void selectTracks(int[] rectLocation) {
        if (liveWindow != null && rectLocation != null) {
            // Fills the array with the window's screen x and y, so it needs at least two elements.
            liveWindow.getLocationOnScreen(rectLocation);
        }
    }

    @Override
    public PointF clampPoint(PointF pointF) {
        return liveWindow != null ? liveWindow.mapViewToNormalized(pointF) : null;
    }

    @Override
    public BaseCaption addCaption(String text, long inPoint, long outPoint, String styleId, int withStyle,
                                  long captionExInfo, float zValue) {
        return timeline != null ? timeline.createCaption(text, inPoint, outPoint, styleId, withStyle, captionExInfo,
                zValue) : null;
    }

    @Override
    public BaseCaption addStyledCaption(String text, long inPoint, long outPoint, String styleId,
                                        int withStyle, long captionExInfo, float zValue, String fontFamilly,
                                        String fontId, String textColor) {
        if (timeline == null) {
            return null;
        }

        // Styles whose asset is of type 7 become compound captions; every other style goes through
        // CaptionParams as a plain caption carrying the font and colour arguments.
        if (MeicamAssetManager.isRequiredAssetType(styleId, 7)) {
            return timeline.appendCompoundCaption(0, text, inPoint, outPoint, styleId, withStyle, captionExInfo,
                    zValue, 0);
        } else {
            CaptionParams params = new CaptionParams(inPoint, outPoint);
            params.withText(text).withCaptionStyleId(styleId).withCaptionType(withStyle);
            params.withSubtitleId(captionExInfo).withZValue(zValue).withFontFamily(fontFamilly);
            params.withFontId(fontId).withTextColor(textColor);
            return timeline.appendCaption(params);
        }
    }

    @Override
    public void removeCaption(BaseCaption caption) {
        if (timeline != null) {
            timeline.removeCaption(caption);
        }
    }

    @Override
    public boolean isSeeking() {
        // Returns whether the current model shows AI captions, and false with no model.
        return timeline != null && timeline.getAiCaptionsVisible();
    }

    @Override
    public List<BaseCaption> getCaptionsAt(long currentPosition) {
        // Collects captions whose range [in, out) contains the position. A caption from 1,000 to
        // 3,000 is included at 1,000 but not at 3,000. Null entries are skipped, and the result is
        // empty with no model.
        List<BaseCaption> captionLists = new ArrayList<>();
        if (timeline != null) {
            List<BaseCaption> allCaptions = timeline.getCaptionList();
            for (int i = 0; i < allCaptions.size(); i++) {
                if (allCaptions.get(i) != null && allCaptions.get(i).getInTime() <= currentPosition &&
                        allCaptions.get(i).getOutTime() > currentPosition) {
                    captionLists.add(allCaptions.get(i));
                }
            }
        }
        return captionLists;
    }

    @Override
    public List<AudioFromVideoData> extractAudio(long startTimeMicros, long endTimeMicros, int numChannels,
                                                 long samplesPerSecond, String destFileSuffix, List<IVideoClip> videoClips)
            throws Exception {
        long mStartTime = System.currentTimeMillis();
        final Object lock = new Object();
        // Step one: reduce the clips to per-file audio ranges. Null means no clips were given; an
        // empty list means none had usable audio, and then the wait below is skipped.
        List<AudioFromVideoData> audioDatas = getAudioDataFromClips(videoClips);
        if (audioDatas == null) {
            Debugger.logWarn(TAG, "getAudiosByClips: audioDatas is null");
            return null;
        }
        // One count per conversion task. onFinish counts down once per success and drains the rest
        // on the first error, so the wait ends as soon as any task fails.
        final CountDownLatch countDownLatch = new CountDownLatch(audioDatas.size());
        final AtomicBoolean isError = new AtomicBoolean(false);
        final NvsMediaFileConvertor nvsMediaFileConvertor = new NvsMediaFileConvertor();

        // Task id → flat list of mute ranges [start0, end0, start1, end1, …] reported by the
        // convertor. Both maps are synchronized because callbacks may run on another thread.
        final Map<Long, List<Long>> audioMuteRangesMap = Collections.synchronizedMap(new HashMap<Long, List<Long>>());
        final Map<String, Long> taskIdMap = Collections.synchronizedMap(new HashMap<String, Long>());

        nvsMediaFileConvertor.setMeidaFileConvertorCallback(
                new NvsMediaFileConvertor.MeidaFileConvertorCallback() {
                    // Number of tasks that finished without error, read and written only while
                    // holding lock.
                    int convertSuccess = 0;

                    @Override
                    public void onProgress(long taskId, float progress) {
                        Debugger.logDebug(TAG, "getAudiosByClips: progress:" + taskId + "/" + progress);
                    }

                    @Override
                    public void onFinish(long taskId, String srcFilePath, String dstFilePath, int errorCode) {
                        Debugger.logError(TAG, "getAudiosByClips: Finish. taskId : " + taskId + ",errorCode:" + errorCode);
                        synchronized (lock) {
                            if (errorCode != 0) {
                                isError.set(true);
                                // On an error, counts down for every task not yet counted as a
                                // success. With 3 tasks and 1 success, the loop runs 2 times and
                                // the latch reaches zero.
                                for (int i = 0; i < audioDatas.size() - convertSuccess; i++) {
                                    countDownLatch.countDown();
                                }
                            } else {
                                convertSuccess++;
                                countDownLatch.countDown();
                            }
                        }
                    }

                    @Override
                    public void notifyAudioMuteRage(long taskId, long startTime, long endTime) {
                        Debugger.logDebug(TAG, "getAudiosByClips:notifyAudioMuteRage:" + taskId + ",vadStartPosition:" + startTime +
                                ",vadEndPosition:" + endTime);
                        // Creates the list on the first range of a task and then appends the start
                        // and end in order, which gives the pairs that getAudioListFromMap reads.
                        List<Long> audioMuteDetectData = audioMuteRangesMap.get(taskId);
                        if (null == audioMuteDetectData) {
                            audioMuteDetectData = new ArrayList<>();
                            audioMuteRangesMap.put(taskId, audioMuteDetectData);
                        }
                        audioMuteDetectData.add(startTime);
                        audioMuteDetectData.add(endTime);
                    }
                }, null);

        // Output files go under the external cache in aiCaptionsCache. Without that directory
        // nothing is converted and null is returned.
        String targetPath = getAiCaptionsCachePath();
        if (TextUtils.isEmpty(targetPath)) {
            return null;
        }

        final List<Long> taskIdList = new ArrayList<>();

        // Holding lock while submitting means an onFinish delivered on another thread cannot touch
        // convertSuccess or the latch until every task is queued and its path is in taskIdMap.
        synchronized (lock) {
            Hashtable<String, Object> customVideoSize = new Hashtable<>();
            customVideoSize.put("convertor-no-video", true);
            customVideoSize.put("custom-audio-sample-rate", samplesPerSecond);
            customVideoSize.put("custom-audio-channel", numChannels);
            customVideoSize.put("custom-audio-pcm-file", true);
            customVideoSize.put("detected_audio_mute", -90);

            Debugger.logDebug(TAG, "getAudiosByClips: video clips size is :" + audioDatas.size());
            int index = 0;
            for (AudioFromVideoData data : audioDatas) {
                // File names join the current time in milliseconds with the loop index. Each
                // entry's audioFilePath is changed to this target, and the target is later used to
                // look up the task id and its mute ranges.
                String cropAudioTarget = targetPath + File.SEPARATOR + System.currentTimeMillis() + index + "." +
                        destFileSuffix;
                Debugger.logDebug(TAG, "getAudiosByClips: path" + cropAudioTarget + ",trimIn:" + data.getTrimIn() +
                        ",trimOut:" + data.getTrimOut());
                data.setAudioFilePath(cropAudioTarget);
                Long taskId = nvsMediaFileConvertor.convertMeidaFile(data.getSrcFilePath(), cropAudioTarget,
                        false, data.getTrimIn(), data.getTrimOut(),
                        customVideoSize);
                taskIdList.add(taskId);
                taskIdMap.put(cropAudioTarget, taskId);
                index++;
            }
        }
        // wait for convertor callback
        try {
            // Waits one tenth of the total trimmed length, but at least minAwaitMicros, in
            // microseconds. 120,000,000 µs of audio waits 12,000,000 µs (12 s); 20,000,000 µs
            // waits 5 s. On a timeout, null is returned.
            long totalSize = totalAudioDuration(audioDatas);
            long averageTime = totalSize / 10;
            Debugger.logDebug(TAG, "getAudiosByClips: countDownLatch is wait. time is :" + averageTime);
            int size = audioDatas.size();
            if (size > 0 && !countDownLatch.await(Math.max(averageTime, minAwaitMicros), TimeUnit.MICROSECONDS)) {
                Debugger.logError(TAG, "getAudiosByClips: await not true. Will return null:" + countDownLatch.getCount());
                return null;
            }
            Debugger.logDebug(TAG, "getAudiosByClips: countDownLatch is release. use time is :" +
                    Debugger.formatElapsed(mStartTime));
            // Any failed task makes the whole call return null. Otherwise the two range arguments
            // are treated as milliseconds, multiplied by 1000 to microseconds, and passed on as
            // the largest piece length and the small-remainder threshold.
            if (isError.get()) {
                return null;
            }
            // handle mute ranges
            List<AudioFromVideoData> result = getAudioListFromMap(audioDatas, audioMuteRangesMap, taskIdMap,
                    TimeUnit.MILLISECONDS.toMicros(startTimeMicros),
                    TimeUnit.MILLISECONDS.toMicros(endTimeMicros),
                    targetPath, destFileSuffix);
            return result;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            //任务取消，同时会去释放资源
            for (Long taskId : taskIdList) {
                nvsMediaFileConvertor.cancelTask(taskId);
            }
            throw e;
        } finally {
            // Releases the convertor on every exit path, including the early null returns and the
            // interrupted case.
            if (!nvsMediaFileConvertor.isReleased()) {
                nvsMediaFileConvertor.release();
            }
            Debugger.logDebug(TAG, "getAudiosByClips: isReleased :" + nvsMediaFileConvertor.isReleased());
        }
    }

    /**
     * Sum of trimOut − trimIn over all entries, in the trim units (microseconds), which sizes the
     * wait in extractAudio.
     */
    private long totalAudioDuration(List<AudioFromVideoData> audioDatas) {
        long size = 0;
        for (AudioFromVideoData data : audioDatas) {
            size += data.getTrimOut() - data.getTrimIn();
        }
        return size;
    }

    private List<AudioFromVideoData> getAudioDataFromClips(List<IVideoClip> clips) {
        // Null or empty input gives null, which extractAudio turns into a null result.
        if (clips == null || clips.size() == 0) {
            Debugger.logError(TAG, "getAudioFromVideoData failed!");
            return null;
        }

        List<AudioFromVideoData> audioList = new ArrayList<>();
        for (IVideoClip videoClip : clips) {
            String videoFilePath = videoClip.getSrcFilePath();
            NvsAVFileInfo fileInfo = NvsStreamingContext.getAVInfoFromFile(videoFilePath, 0);
            // Only clips of video type 0 whose file reports at least one audio stream are kept;
            // all other clips add no audio.
            if (videoClip.getVideoType() == 0 && fileInfo != null &&
                    fileInfo.getAudioStreamCount() > 0) {
                AudioFromVideoData audioFromVideoData = new AudioFromVideoData();
                audioFromVideoData.setSrcFilePath(videoFilePath);
                audioFromVideoData.setAudioFilePath(videoFilePath);
                audioFromVideoData.setTrimIn(videoClip.getTrimIn());
                audioFromVideoData.setTrimOut(videoClip.getTrimOut());
                audioFromVideoData.setFileType(String.valueOf(fileInfo.getAVFileType()));
                audioFromVideoData.setSampleRate(String.valueOf(fileInfo.getAudioStreamSampleRate(0)));
                audioFromVideoData.setAudioStreamCount(String.valueOf(fileInfo.getAudioStreamCount()));
                audioList.add(audioFromVideoData);
            }
        }

        // The merge below only compares each entry with the last result, so it relies on this sort
        // placing entries of the same file next to each other in ascending trim order.
        Collections.sort(audioList);
        List<AudioFromVideoData> result = new ArrayList<>();
        for (AudioFromVideoData clip : audioList) {
            // A new source file starts a new range. Only the paths and trims are copied into the
            // new entry.
            if (result.isEmpty() || !result.get(result.size() - 1).getSrcFilePath().equals(clip.getSrcFilePath())) {
                AudioFromVideoData data = new AudioFromVideoData();
                data.setSrcFilePath(clip.getSrcFilePath());
                data.setAudioFilePath(clip.getAudioFilePath());
                data.setTrimIn(clip.getTrimIn());
                data.setTrimOut(clip.getTrimOut());
                result.add(data);
                continue;
            }
            AudioFromVideoData item = result.get(result.size() - 1);
            // Overlapping ranges, or ranges separated by at most 10 s, are merged into one. For A
            // = 0–4 s and B = 12–20 s of one file, the gap is 8 s, so they become 0–20 s. A later
            // C at 35–40 s has a gap of 15 s and starts a new range.
            if (clip.getTrimIn() <= item.getTrimOut()) {
                item.setTrimOut(Math.max(item.getTrimOut(), clip.getTrimOut()));
            } else if (clip.getTrimIn() - item.getTrimOut() <= audioMergeGapMicros) {
                item.setTrimOut(Math.max(item.getTrimOut(), clip.getTrimOut()));
            } else {
                AudioFromVideoData data = new AudioFromVideoData();
                data.setSrcFilePath(clip.getSrcFilePath());
                data.setAudioFilePath(clip.getAudioFilePath());
                data.setTrimIn(clip.getTrimIn());
                data.setTrimOut(clip.getTrimOut());
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Cuts each converted file into pieces of at most minAudioClipDuration, trying to end pieces
     * at mute positions first. Entries no longer than that limit are passed through whole, with
     * the converted file path.
     */
    private List<AudioFromVideoData> getAudioListFromMap(List<AudioFromVideoData> audioDatas,
                                                         Map<Long, List<Long>> audioMuteRangesMap,
                                                         Map<String, Long> taskIdMap,
                                                         long minAudioClipDuration,
                                                         long leastClipDuration,
                                                         String targetPath,
                                                         String destFileSuffix) {
        List<AudioFromVideoData> result = new ArrayList<>();
        int pieceIndex = 0;
        for (AudioFromVideoData data : audioDatas) {
            if (data.getTrimOut() - data.getTrimIn() <= minAudioClipDuration) {
                result.add(data);
                continue;
            }

            long start = data.getTrimIn();
            long end = -1;
            // Finds the mute ranges by the converted path set in extractAudio. An entry with no
            // reported ranges skips the loop, and the tail loop cuts it by length alone.
            List<Long> audioMuteDetectData = audioMuteRangesMap.get(taskIdMap.get(data.getAudioFilePath()));
            for (int i = 0; audioMuteDetectData != null && i < audioMuteDetectData.size(); i++) {
                // A cut is made at index i when it is the last value, or when the next value lies
                // more than one piece length past the current start. The cut point is the mute
                // value at i if getVadTrim accepts it, and a length-based limit otherwise.
                if (i + 1 == audioMuteDetectData.size() ||
                        audioMuteDetectData.get(i + 1) > start + minAudioClipDuration) {
                    // split audio
                    Long vadTrim = getVadTrim(data, audioMuteDetectData, i, leastClipDuration);
                    String cropAudioTarget = targetPath + File.SEPARATOR + System.currentTimeMillis() + "_" +
                            pieceIndex++ + "." + destFileSuffix;
                    end = (null == vadTrim) ? limitTrimOut(start, data.getTrimOut(), minAudioClipDuration, leastClipDuration) :
                            vadTrim;
                    // Writes the cut to a new file. A piece whose write failed is left out of the
                    // result, but start still moves forward past it.
                    String s = splitFileByLimit(data.getAudioFilePath(), cropAudioTarget, start, end);
                    Debugger.logDebug(TAG, "getAudioListFromMap: split file 1 trimIn:" + start + ",trimOut:" + end);
                    if (!TextUtils.isEmpty(s)) {
                        result.add(new AudioFromVideoData(start, end, s, data.getSrcFilePath(), data.getFileType(),
                                data.getSampleRate(), data.getAudioStreamCount()));
                    }
                    start = end;
                }
            }

            // Cuts whatever remains from start to trimOut into length-limited pieces. end is −1
            // when no mute-based cut was made, so the loop then runs at least once. It stops when
            // limitTrimOut returns trimOut itself.
            while (end != data.getTrimOut()) {
                long endLimited = data.getTrimOut();
                long startatom = start;
                start = limitTrimOut(start, endLimited, minAudioClipDuration, leastClipDuration);
                String cropAudioTarget = targetPath + File.SEPARATOR + System.currentTimeMillis() + "_" + pieceIndex++ +
                        "." + destFileSuffix;
                String s = splitFileByLimit(data.getAudioFilePath(), cropAudioTarget, startatom, start);
                Debugger.logDebug(TAG, "getAudioListFromMap: split file 2 trimIn:" + startatom + ",trimOut:" + start +
                        ",fileByLimit:" + s);
                if (!TextUtils.isEmpty(s)) {
                    result.add(new AudioFromVideoData(startatom, start, s, data.getSrcFilePath(), data.getFileType(),
                            data.getSampleRate(), data.getAudioStreamCount()));
                }
                end = start;
            }
        }
        return result;
    }

    /**
     * Returns the end of the next piece. A remainder shorter than minLength is taken whole;
     * otherwise the piece ends at trimIn + minLength, or is pushed later when that would leave
     * less than avoidTinyThr. With min 30 s and threshold 5 s: from 0 to 70 s, the cuts are 30,
     * 60, 70. From 30 to 62 s, the cut is (60 + 62 − 5)/2 = 58.5 s, and then 62.
     */
    private long limitTrimOut(long trimIn, long originOut, long minLength, long avoidTinyThr) {
        if (originOut - trimIn < minLength) {
            return originOut;
        }
        long limitOut = trimIn + minLength;
        return (originOut - limitOut) < avoidTinyThr ? (limitOut + originOut - avoidTinyThr) / 2 : limitOut;
    }

    /**
     * Accepts the mute value at index only when it lies at least leastClipDuration from both
     * trimIn and trimOut of the entry. Otherwise it returns null, and the caller falls back to a
     * length-based cut.
     */
    private Long getVadTrim(AudioFromVideoData avdData, List<Long> audioMuteDetectData, int index, long leastClipDuration) {
        if (index < 0) {
            return null;
        }
        long vadTrimOut = audioMuteDetectData.get(index);
        if (avdData.getTrimOut() - vadTrimOut < leastClipDuration ||
                vadTrimOut - avdData.getTrimIn() < leastClipDuration) {
            // The recursive call with index − 1 only feeds this log line; its result is not
            // returned.
            Debugger.logDebug(TAG, "getVadTrim, " + " vadTrim: "
                    + getVadTrim(avdData, audioMuteDetectData, index - 1, leastClipDuration));
            return null;
        }
        return audioMuteDetectData.get(index);
    }

    /**
     * Copies a byte range of the converted file into a new file and returns the new path, or null
     * on any exception. Microsecond positions are turned into byte offsets through toSampleOffset.
     */
    private String splitFileByLimit(String originFile, String splitFileName, long startPadding, long endPadding) {
        RandomAccessFile ra = null;
        FileOutputStream fo = null;
        try {
            ra = new RandomAccessFile(originFile, "r");
            fo = new FileOutputStream(splitFileName);
            ra.seek(toSampleOffset(TimeUnit.MICROSECONDS.toMillis(startPadding)));
            Debugger.logDebug(TAG, "splitFileByLimit: origin file length:" + new File(originFile).length() +
                    ",seek to :" + (toSampleOffset(TimeUnit.MICROSECONDS.toMillis(startPadding))));
            // Byte count between the two offsets. For 1,000,000 to 3,000,000 µs, that is 1,000 ms
            // and 3,000 ms, which gives offsets 32,000 and 96,000 and copies 64,000 bytes.
            long fileSize = toSampleOffset(TimeUnit.MICROSECONDS.toMillis(endPadding)) -
                    toSampleOffset(TimeUnit.MICROSECONDS.toMillis(startPadding));
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB steps until the byte budget set from the padding range reaches zero or
            // the file ends.
            while ((len = ra.read(buffer, 0, (int) Math.min(buffer.length, fileSize))) > 0) {
                fo.write(buffer, 0, len);
                fileSize -= len;
            }
            fo.flush();
            Debugger.logDebug(TAG, "splitFileByLimit: file length :" + new File(splitFileName).length());
            return splitFileName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Utils.closeQuietly(ra);
            Utils.closeQuietly(fo);
        }
    }

    /**
     * Converts milliseconds to a byte offset by multiplying by 32, so 10 ms maps to 320 bytes.
     */
    public static long toSampleOffset(long milliseconds) {
        return 16 * 2 * milliseconds;
    }

    private String getAiCaptionsCachePath() {
        Application context = AppUtil.getInstance().getAppGlobal().getApplication();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return null;
        }
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(context.getExternalCacheDir().getAbsolutePath()).append(File.SEPARATOR).append("aiCaptionsCache");
        File file = new File(sBuilder.toString());
        // Returns the path only if the directory exists or could be created; otherwise it returns
        // null, which makes extractAudio return null.
        if (FileUtil.ensureDirectory(file)) {
            return sBuilder.toString();
        }
        return null;
    }

    @Override
    public int getRotation() {
        // Returns the main context's raw engine state, and −1 when there is no context.
        if (streamingContext == null) {
            Debugger.logError(TAG, "getCurrentEngineState mNvsStreamingContext is null!");
            return -1;
        }
        return streamingContext.getStreamingEngineState();
    }

    @Override
    public void setAudioEnabled(boolean audible, int seekMode) {
        // Applies masks with no per-clip info, so every clip gets null for its
        // EditableVideoClipInfo.
        applyMaskToClips(audible, null, seekMode);
    }

    private void applyMaskToClips(boolean audible, ArrayList<EditableVideoClipInfo> editableVideoClipInfoList,
                                  int seekMode) {
        if (timeline == null) {
            return;
        }
        List videoTrackList = timeline.getVideoTrackList();
        if (videoTrackList == null) {
            return;
        }
        // Tracks are visited from last to first and clips in index order, and each clip gets
        // MaskHelper.applyMaskRegion. When several entries match a clip by track and clip index,
        // the last one in the list wins.
        for (int i = videoTrackList.size() - 1; i >= 0; i--) {
            IVideoTrack videoTrack = (IVideoTrack) videoTrackList.get(i);
            if (videoTrack == null) {
                continue;
            }
            for (int j = 0; j < videoTrack.getClipCount(); j++) {
                IVideoClip clip = (IVideoClip) videoTrack.getClip(j);
                EditableVideoClipInfo info = null;
                if (editableVideoClipInfoList != null) {
                    for (EditableVideoClipInfo tmpinfo : editableVideoClipInfoList) {
                        if (tmpinfo.getTrackIndex() == clip.getTrackIndex()
                                && tmpinfo.getClipIndex() == clip.getClipIndex()) {
                            info = tmpinfo;
                        }
                    }
                }
                MaskHelper.applyMaskRegion(this, clip, audible, info);
            }
        }
        // While nothing is playing, seeks to the current position with seekMode so the shown frame
        // is rendered again after the mask change.
        if (!isPlaying()) {
            seekTo(getCurrentPosition(),seekMode);
        }
    }

    private void connectWindowAndTimeline() {
        if (streamingContext == null) {
            Debugger.logError(TAG, "connectWindowAndTimeline, mNvsStreamingContext == null");
            return;
        }
        // Links the SDK timeline to the live window. Both setPreviewView and createNvsTimeline
        // call this, so the link holds whichever of the two is set first.
        boolean connectTimelineWithLiveWindowResult = streamingContext.connectTimelineWithLiveWindowExt(nvsTimeline, liveWindow);
        if (!connectTimelineWithLiveWindowResult) {
            Debugger.logError(TAG, "connectWindowAndTimeline failed");
        }
    }

    private void addListeners() {
        if (streamingContext == null) {
            Debugger.logError(TAG, "addListeners mNvsStreamingContext is null!");
            return;
        }
        // One PlayBackListener object serves three playback callback slots, and one
        // TimelineCompileListener serves three compile slots. Each call registers new objects in
        // place of the earlier ones.
        PlayBackListener mPlaybackCallback = new PlayBackListener();
        streamingContext.setPlaybackCallback(mPlaybackCallback);
        streamingContext.setPlaybackCallback2(mPlaybackCallback);
        streamingContext.setPlaybackExceptionCallback(mPlaybackCallback);
        TimelineCompileListener mTimelineCompileListener = new TimelineCompileListener();
        streamingContext.setCompileCallback(mTimelineCompileListener);
        streamingContext.setCompileCallback2(mTimelineCompileListener);
        streamingContext.setCompileFloatProgressCallback(mTimelineCompileListener);
        streamingContext.setStreamingEngineCallback(new StreamingEngineListener());
        streamingContext.setSeekingCallback(new SeekingListener());
        streamingContext.setHardwareErrorCallback(new HardwareErrorListener());
        streamingContext.setImageGrabberCallback(new ImageGrabListener());
    }

    /**
     * Clears every slot that addListeners set, leaving the SDK with no callbacks into this engine
     * until bindContext runs.
     */
    private void removeListeners() {
        if (streamingContext != null) {
            streamingContext.setPlaybackCallback(null);
            streamingContext.setPlaybackCallback2(null);
            streamingContext.setPlaybackExceptionCallback(null);
            streamingContext.setCompileCallback(null);
            streamingContext.setCompileCallback2(null);
            streamingContext.setCompileFloatProgressCallback(null);
            streamingContext.setStreamingEngineCallback(null);
            streamingContext.setSeekingCallback(null);
            streamingContext.setHardwareErrorCallback(null);
            streamingContext.setImageGrabberCallback(null);
        }
    }

    /**
     * Builds the main SDK timeline at the given size and fps with square pixels and 44,100 Hz
     * stereo audio. Returns false without a context or when the SDK returns null.
     */
    private boolean createNvsTimeline(int frameRate, int width, int height) {
        if (streamingContext == null) {
            Debugger.logError(TAG, "createNvsTimeline mNvsStreamingContext is null!");
            return false;
        }
        Debugger.logDebug(TAG, "createNvsTimeline input fps = " + frameRate + ", width = " + width + ", height = " + height);
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = width;
        videoEditRes.imageHeight = height;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = 44100;
        audioRes.channelCount = 2;
        NvsRational videoFps = new NvsRational(frameRate, 1);
        // Removes the previous SDK timeline first. If the new one then fails to be created,
        // nvsTimeline is left null.
        if (nvsTimeline != null) {
            streamingContext.removeTimeline(nvsTimeline);
        }
        nvsTimeline = streamingContext.createTimeline(videoEditRes, videoFps, audioRes);
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "failed to create timeline!");
            return false;
        }
        // Enables z-value render order and actual-mode caption bounds, and sets the audio fade-out
        // to 1,000,000, for every main timeline created here.
        nvsTimeline.enableRenderOrderByZValue(true);
        nvsTimeline.setCaptionBoundingRectInActualMode(true);
        nvsTimeline.setAudioFadeOutDuration(1000000L);
        if (liveWindow != null) {
            connectWindowAndTimeline();
        }
        return true;
    }

    /**
     * While the hint flag is on, looks up the clip under the playhead on each video track and
     * sends a HypnusHelper hint at most once per clip. Returns the clip found on the last track
     * looked at, or null.
     */
    private NvsVideoClip getCurrentVideoClip(NvsTimeline nvsTimeline, long currentPosition) {
        NvsVideoClip videoClip = null;
        if (nvsTimeline != null && currentPosition >= 0 && currentPosition < nvsTimeline.getDuration()) {
            for (int i = 0; i < nvsTimeline.videoTrackCount(); i++) {
                NvsVideoTrack nvsVideoTrack = nvsTimeline.getVideoTrackByIndex(i);
                if (nvsVideoTrack != null) {
                    videoClip = nvsVideoTrack.getClipByTimelinePosition(currentPosition);
                    if (videoClip != null && currentVideoClip != videoClip) {
                        // The default timeout is twice the clip's timeline length divided by 1000.
                        // For a clip from 0 to 5,000,000, that is 10,000.
                        long timeout = (videoClip.getOutPoint() - videoClip.getInPoint()) * 2 / 1000;
                        NvsVideoTransition transition = nvsVideoTrack.getTransitionBySourceClipIndex(videoClip.getIndex());
                        // Clips at speed 2 or more get the hint at once with the whole-clip
                        // timeout.
                        if (videoClip.getSpeed() >= 2) {
                            Debugger.logDebug(TAG, "getCurrentVideoClip------>speed timeOut = " + timeout + ", speed = " +
                                    videoClip.getSpeed() + ", index = " + videoClip.getIndex()
                                    + ", position = " + currentPosition + ", inPoint = " + videoClip.getInPoint() +
                                    ", outPoint = " + videoClip.getOutPoint());
                            HypnusHelper.setSignatureAction(15, (int) timeout);
                            currentVideoClip = videoClip;
                        } else if (transition != null) {
                            // Slower clips with a transition get the hint only within 3,000,000 of
                            // their end, with twice the remaining length divided by 1000 as the
                            // timeout. 2,500,000 remaining gives 5,000. Further from the end, no
                            // hint is sent and the clip is checked again on the next position
                            // callback.
                            if (videoClip.getOutPoint() - currentPosition <= 3000000) {
                                timeout = (videoClip.getOutPoint() - currentPosition) * 2 / 1000;
                                Debugger.logDebug(TAG, "getCurrentVideoClip------>transition timeOut = " + timeout +
                                        ", index = " + videoClip.getIndex() + ", position = " + currentPosition +
                                        ", inPoint = " + videoClip.getInPoint() + ", outPoint = " + videoClip.getOutPoint());
                                HypnusHelper.setSignatureAction(15, (int) timeout);
                                currentVideoClip = videoClip;
                            }
                        }
                    }
                }
            }
        }
        return videoClip;
    }

    /**
     * Forwards main-context playback events to every registered IVideoPlayerListener, and sends or
     * resets the HypnusHelper hint when Debugger.HYPNUS_ENABLED is set.
     */
    private class PlayBackListener
            implements NvsStreamingContext.HardwareErrorCallback, NvsStreamingContext.PlaybackCallback,
            NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.PlaybackDelayCallback,
            NvsStreamingContext.PlaybackExceptionCallback {

        @Override
        public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long position) {
            for (IVideoPlayerListener listener : videoPlayerListeners) {
                listener.onPlayProgress(position);
            }
            // The clip lookup is wrapped in a try so that an exception there is logged and does
            // not reach the SDK callback; listeners have already had the position by then.
            if (Debugger.HYPNUS_ENABLED) {
                try {
                    getCurrentVideoClip(nvsTimeline, position);
                } catch (Exception e) {
                    Debugger.logErrorWithThrowable(TAG, "getCurrentVideoClip, e:", e);
                }
            }
        }

        @Override
        public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
            for (IVideoPlayerListener listener : videoPlayerListeners) {
                listener.onPlayComplete();
            }
        }

        @Override
        public void onPlaybackStopped(NvsTimeline nvsTimeline) {
            Debugger.logDebug(TAG, "onPlaybackStopped");
            // The finally block makes sure listeners hear about the stop even if resetting the
            // hint throws.
            try {
                if (Debugger.HYPNUS_ENABLED) {
                    HypnusHelper.setSignatureAction(15, 0);
                    currentVideoClip = null;
                }
            } finally {
                if (videoPlayerListeners != null) {
                    for (IVideoPlayerListener listener : videoPlayerListeners) {
                        listener.onPlayPause();
                    }
                }
            }
        }

        @Override
        public void onPlaybackEOF(NvsTimeline nvsTimeline) {
            Debugger.logDebug(TAG, "onPlaybackEOF");
            // Sends action 15 with 0 and clears the remembered clip, as on stop, so the first clip
            // of the next playback can trigger a hint again.
            if (Debugger.HYPNUS_ENABLED) {
                HypnusHelper.setSignatureAction(15, 0);
                currentVideoClip = null;
            }
            for (IVideoPlayerListener listener : videoPlayerListeners) {
                listener.initStatistics();
            }
        }

        @Override
        public void onPlaybackException(NvsTimeline timeline, int errorType, String errorMsg) {
            Debugger.logError(TAG, "onPlaybackException " + errorType + ";msg=" + errorMsg);
            for (IVideoPlayerListener listener : videoPlayerListeners) {
                listener.onPlayerError(errorType, errorMsg);
            }
        }

        @Override
        public void onHardwareError(int errorCode, String errorMsg) {
            Debugger.logError(TAG, "onHardwareError " + errorCode + ";msg=" + errorMsg);
            for (IVideoPlayerListener listener : videoPlayerListeners) {
                listener.onPlayerInfo(errorCode, errorMsg);
            }
        }

        @Override
        public void onPlaybackDelayed(NvsTimeline timeline, long currentTimeStamp, boolean isSeek) {
            for (IVideoPlayerListener listener : videoPlayerListeners) {
                listener.onPlayPositionChanged(currentTimeStamp, isSeek);
            }
        }
    }

    /**
     * Forwards SDK compile events from exportVideo to every registered ITimelineCompileListener.
     * Float progress goes to onCompileProgress, and the completion flag goes to onCompileResult.
     */
    private class TimelineCompileListener implements NvsStreamingContext.CompileCallback,
            NvsStreamingContext.CompileCallback2, NvsStreamingContext.CompileFloatProgressCallback {
        @Override
        public void onCompileProgress(NvsTimeline timeline, int progress) {
            for (ITimelineCompileListener listener : timelineCompileListeners) {
                listener.onCompileError(progress);
            }
        }

        @Override
        public void onCompileFinished(NvsTimeline timeline) {
            for (ITimelineCompileListener listener : timelineCompileListeners) {
                listener.onCompileStart();
            }
        }

        @Override
        public void onCompileFailed(NvsTimeline timeline) {
            for (ITimelineCompileListener listener : timelineCompileListeners) {
                listener.onCompileCancel();
            }
        }

        @Override
        public void onCompileCompleted(NvsTimeline timeline, boolean result) {
            for (ITimelineCompileListener listener : timelineCompileListeners) {
                listener.onCompileResult(result);
            }
        }

        @Override
        public void onCompileFloatProgress(NvsTimeline nvsTimeline, float progress) {
            for (ITimelineCompileListener listener : timelineCompileListeners) {
                listener.onCompileProgress(progress);
            }
        }
    }

    /**
     * Forwards main-context state changes and first-frame events to every registered
     * IStreamingEngineListener.
     */
    private class StreamingEngineListener implements NvsStreamingContext.StreamingEngineCallback {
        @Override
        public void onStreamingEngineStateChanged(int state) {
            for (IStreamingEngineListener listener : streamingEngineListeners) {
                listener.onStateChanged(state);
            }
        }

        @Override
        public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {
            for (IStreamingEngineListener listener : streamingEngineListeners) {
                listener.onEngineReady();
            }
        }
    }

    private class SeekingListener implements NvsStreamingContext.SeekingCallback {
        @Override
        public void onSeekingTimelinePosition(NvsTimeline nvsTimeline, long position) {
            // Seek positions are forwarded only while the base engine's needSeekCallback flag is
            // set, and are dropped otherwise.
            if (!needSeekCallback) {
                return;
            }
            for (ISeekingListener listener : seekingListeners) {
                listener.onSeeking(position);
            }
        }
    }

    /**
     * Forwards hardware errors to the engine's IHardwareErrorListener list. Note that addListeners
     * registers this class, not PlayBackListener, for the hardware error slot.
     */
    private class HardwareErrorListener implements NvsStreamingContext.HardwareErrorCallback {
        @Override
        public void onHardwareError(int errorType, String errorInfo) {
            for (IHardwareErrorListener listener : hardwareErrorListeners) {
                listener.onHardwareError(errorType, errorInfo);
            }
        }
    }

    private class ImageGrabListener implements NvsStreamingContext.ImageGrabberCallback {
        @Override
        public void onImageGrabbedArrived(final Bitmap bitmap, final long time) {
            for (final IImageGrabListener listener : imageGrabListeners) {
                // deliver on the main thread
                if (!Utils.isMainThread()) {
                    // A frame grabbed off the main thread is posted to mainHandler for each
                    // listener; on the main thread it is delivered right away.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageGrabbed(bitmap, time);
                        }
                    });
                } else {
                    listener.onImageGrabbed(bitmap, time);
                }
            }
        }
    }

    /**
     * Wraps an SDK frame retriever for the given file. Returns null when there is no context or
     * the SDK cannot open a retriever.
     */
    @Override
    public IVideoFrameRetriever createFrameRetriever(String filePath) {
        if (streamingContext == null) {
            Debugger.logError(TAG, "createVideoFrameRetriever, mNvsStreamingContext == null");
            return null;
        }
        NvsVideoFrameRetriever nvsVideoFrameRetriever = streamingContext.createVideoFrameRetriever(filePath);
        if (nvsVideoFrameRetriever == null) {
            Debugger.logError(TAG, "createVideoFrameRetriever, nvsVideoFrameRetriever == null");
            return null;
        }
        MeicamVideoFrameRetriever meicamVideoFrameRetriever = new MeicamVideoFrameRetriever();
        meicamVideoFrameRetriever.bindNvsObject(nvsVideoFrameRetriever);
        return meicamVideoFrameRetriever;
    }
}
