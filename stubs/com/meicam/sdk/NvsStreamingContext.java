/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsStreamingContext (a renderer no registry
 * serves): the engine's entry point. It creates and keeps timelines, tracks the playback position and
 * engine state the app drives (play, seek, stop) and tells the app's callbacks of each change; no frame
 * is decoded, rendered or encoded: a grab (sync or async) answers a plain frame of the timeline's size (nothing
 * drawn on it), and a compile writes the bytes of the timeline's first clip as the output file (nothing
 * encoded) and then, on the main looper as the engine calls back, reports progress 100, finished and
 * completed (or completed as cancelled if stopped first). It makes no licence file and takes no licence
 * as valid. */
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_CAPTUREPREVIEW = 1;
    public static final int STREAMING_ENGINE_STATE_CAPTURERECORDING = 2;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

    private static NvsStreamingContext sInstance;
    private static Context sContext;
    private static int sMaxIconReader;
    private static int sMaxReaderCount;

    private final List<NvsTimeline> mTimelines = new ArrayList<>();
    private final List<NvsStreamingContext> mAuxiliaryContexts = new ArrayList<>();
    private final NvsAssetPackageManager mAssetPackageManager = new NvsAssetPackageManager();
    private final boolean mLicenseValid;
    private int mImageReaderCount;
    private int mState = STREAMING_ENGINE_STATE_STOPPED;
    private NvsTimeline mCurrentTimeline;
    private long mPosition;
    private Hashtable<String, Object> mCompileConfigurations;
    private int mCustomCompileVideoHeight;
    private boolean mDefaultCaptionFade = true;

    private PlaybackCallback mPlaybackCallback;
    private PlaybackCallback2 mPlaybackCallback2;
    private PlaybackExceptionCallback mPlaybackExceptionCallback;
    private HardwareErrorCallback mHardwareErrorCallback;
    private CompileCallback mCompileCallback;
    private CompileCallback2 mCompileCallback2;
    private CompileFloatProgressCallback mCompileFloatProgressCallback;
    private StreamingEngineCallback mStreamingEngineCallback;
    private SeekingCallback mSeekingCallback;
    private ImageGrabberCallback mImageGrabberCallback;

    private NvsStreamingContext(boolean licenseValid) {
        mLicenseValid = licenseValid;
    }

    /**
     * Creates the context once and returns it after. No licence file is checked or made; whatever the
     * path, the licence is taken as not valid.
     */
    public static NvsStreamingContext init(Context context, String licenseFilePath, int flags) {
        if (sInstance == null) {
            sContext = context == null ? null : context.getApplicationContext();
            sInstance = new NvsStreamingContext(false);
        }
        return sInstance;
    }

    /** The application context init was given (content URIs are read through it). */
    static Context getAppContext() {
        return sContext;
    }

    public static NvsStreamingContext getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void close() {
        sInstance = null;
    }

    public static void setMaxIconReader(int count) {
        sMaxIconReader = count;
    }

    public static void setMaxReaderCount(int count) {
        sMaxReaderCount = count;
    }

    /** The file's metadata, or null when the file is missing. */
    public static NvsAVFileInfo getAVInfoFromFile(String filePath, int flags) {
        return NvsAVFileInfo.read(filePath);
    }

    public void setImageReaderCount(int count) {
        mImageReaderCount = count;
    }

    public SdkVersion getSdkVersion() {
        return new SdkVersion();
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return mAssetPackageManager;
    }

    public NvsAVFileInfo getAVFileInfo(String filePath) {
        return NvsAVFileInfo.read(filePath);
    }

    public int getAudioStreamCountInMediaFile(String filePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        return info == null ? 0 : info.getAudioStreamCount();
    }

    /** The GOP size needs the stream decoded: unknown here, so -1. */
    public int detectVideoFileKeyframeInterval(String filePath) {
        return -1;
    }

    /** Font files register under their file name (the font's own tables are not read). */
    public String registerFontByFilePath(String fontFilePath) {
        if (fontFilePath == null || !new File(fontFilePath).isFile()) {
            return "";
        }
        String name = new File(fontFilePath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoEditRes, NvsRational videoFps,
            NvsAudioResolution audioEditRes) {
        if (videoEditRes == null || videoFps == null || audioEditRes == null || videoEditRes.imageWidth <= 0
                || videoEditRes.imageHeight <= 0) {
            return null;
        }
        NvsTimeline timeline = new NvsTimeline(videoEditRes, videoFps, audioEditRes);
        mTimelines.add(timeline);
        return timeline;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == mCurrentTimeline) {
            stop();
            mCurrentTimeline = null;
        }
        return mTimelines.remove(timeline);
    }

    public NvsStreamingContext createAuxiliaryStreamingContext(int flags) {
        NvsStreamingContext context = new NvsStreamingContext(mLicenseValid);
        mAuxiliaryContexts.add(context);
        return context;
    }

    public void destoryAuxiliaryStreamingContext(NvsStreamingContext auxiliaryContext) {
        if (auxiliaryContext != null) {
            auxiliaryContext.stop();
            mAuxiliaryContexts.remove(auxiliaryContext);
        }
    }

    public boolean connectTimelineWithLiveWindowExt(NvsTimeline timeline, NvsLiveWindowExt liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        liveWindow.mTimeline = timeline;
        return true;
    }

    public boolean connectTimelineWithSurfaceTexture(NvsTimeline timeline, SurfaceTexture surfaceTexture,
            NvsRational proxyScale) {
        // Only the null checks are made. The engine renders the timeline into the surface texture,
        // while nothing is ever drawn into it here.
        return timeline != null && surfaceTexture != null;
    }

    public NvsVideoFrameRetriever createVideoFrameRetriever(String videoFilePath) {
        return NvsAVFileInfo.read(videoFilePath) == null ? null : new NvsVideoFrameRetriever(videoFilePath);
    }

    public int getStreamingEngineState() {
        return mState;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == mCurrentTimeline ? mPosition : 0;
    }

    /** Starts playback state from startTime; no frame is shown, so the position stays until a seek or stop. */
    public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode,
            boolean preload, int flags) {
        if (timeline == null || startTime < 0 || (endTime >= 0 && endTime <= startTime)
                || startTime >= timeline.getDuration()) {
            return false;
        }
        mCurrentTimeline = timeline;
        mPosition = startTime;
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        if (mPlaybackCallback != null && preload) {
            mPlaybackCallback.onPlaybackPreloadingCompletion(timeline);
        }
        // This is the only position report. The engine keeps reporting the position as playback
        // runs and calls onPlaybackEOF at the end. Neither happens here, so the PLAYBACK state
        // lasts until stop or seekTimeline.
        if (mPlaybackCallback2 != null) {
            mPlaybackCallback2.onPlaybackTimelinePosition(timeline, mPosition);
        }
        return true;
    }

    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null || timestamp < 0 || timestamp > timeline.getDuration()) {
            return false;
        }
        if (mState != STREAMING_ENGINE_STATE_STOPPED) {
            stop();
        }
        mCurrentTimeline = timeline;
        mPosition = timestamp;
        if (mSeekingCallback != null) {
            mSeekingCallback.onSeekingTimelinePosition(timeline, timestamp);
        }
        return true;
    }

    public void stop() {
        stop(0);
    }

    public void stop(int flags) {
        int old = mState;
        if (old == STREAMING_ENGINE_STATE_STOPPED) {
            return;
        }
        setState(STREAMING_ENGINE_STATE_STOPPED);
        if (old == STREAMING_ENGINE_STATE_PLAYBACK && mPlaybackCallback != null) {
            mPlaybackCallback.onPlaybackStopped(mCurrentTimeline);
        }
    }

    /**
     * Writes the bytes of the timeline's first clip at outputFilePath (nothing is encoded; empty when
     * the timeline has no clip) and answers through the compile callbacks later on the main looper;
     * refused when the range is empty, or the clip can't be read or the file made.
     */
    public boolean compileTimeline(final NvsTimeline timeline, long startTime, long endTime, String outputFilePath,
            int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputFilePath == null || endTime <= startTime) {
            return false;
        }
        // The output does not depend on startTime or endTime beyond the empty-range check, on the
        // resolution and bitrate grades, on the flags, or on anything set through
        // setCompileConfigurations or setCustomCompileVideoHeight. The engine encodes that range
        // with them.
        try (OutputStream out = new FileOutputStream(outputFilePath)) {
            copyFirstClip(timeline, out);
        } catch (IOException e) {
            return false;
        }
        mCurrentTimeline = timeline;
        setState(STREAMING_ENGINE_STATE_COMPILE);
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean canceled = mState != STREAMING_ENGINE_STATE_COMPILE;
            if (!canceled) {
                if (mCompileCallback != null) {
                    mCompileCallback.onCompileProgress(timeline, 100);
                }
                if (mCompileFloatProgressCallback != null) {
                    mCompileFloatProgressCallback.onCompileFloatProgress(timeline, 100f);
                }
                setState(STREAMING_ENGINE_STATE_STOPPED);
                if (mCompileCallback != null) {
                    mCompileCallback.onCompileFinished(timeline);
                }
            }
            if (mCompileCallback2 != null) {
                mCompileCallback2.onCompileCompleted(timeline, canceled);
            }
        });
        return true;
    }

    private static void copyFirstClip(NvsTimeline timeline, OutputStream out) throws IOException {
        NvsVideoTrack track = timeline.videoTrackCount() > 0 ? timeline.getVideoTrackByIndex(0) : null;
        NvsClip clip = track == null ? null : track.getClipByIndex(0);
        if (clip == null) {
            return;
        }
        String path = clip.getFilePath();
        try (InputStream in = path.startsWith("content://")
                ? sContext.getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** No frame is rendered: a plain frame of the timeline's size times proxyScale (black, nothing drawn on it). */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        if (timeline == null) {
            return null;
        }
        NvsVideoResolution res = timeline.getVideoRes();
        double scale = proxyScale == null || proxyScale.num <= 0 || proxyScale.den <= 0
                ? 1 : (double) proxyScale.num / proxyScale.den;
        Bitmap frame = Bitmap.createBitmap(Math.max(1, (int) (res.imageWidth * scale)),
                Math.max(1, (int) (res.imageHeight * scale)), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }

    /**
     * Answers the image grabber callback on an engine thread, as the engine does, with a plain frame of
     * the timeline's size times proxyScale (black, nothing drawn on it); refused without a timeline.
     */
    public boolean grabImageFromTimelineAsync(NvsTimeline timeline, long timestamp, NvsRational proxyScale,
            int flags) {
        if (timeline == null) {
            return false;
        }
        final Bitmap frame = grabImageFromTimeline(timeline, timestamp, proxyScale);
        final ImageGrabberCallback callback = mImageGrabberCallback;
        if (callback != null) {
            new Thread(() -> callback.onImageGrabbedArrived(frame, timestamp), "NvsImageGrabber").start();
        }
        return true;
    }

    /**
     * The body is empty, while the engine frees its cached resources here. This context holds no
     * such cache.
     */
    public void clearCachedResources(boolean asynchronous, int flags) {
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        mCompileConfigurations = configurations;
    }

    public void setCustomCompileVideoHeight(int height) {
        mCustomCompileVideoHeight = height;
    }

    public void setDefaultCaptionFade(boolean fade) {
        mDefaultCaptionFade = fade;
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mStreamingEngineCallback != null) {
            mStreamingEngineCallback.onStreamingEngineStateChanged(state);
        }
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        mPlaybackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        mPlaybackCallback2 = callback;
    }

    public void setPlaybackExceptionCallback(PlaybackExceptionCallback callback) {
        mPlaybackExceptionCallback = callback;
    }

    public void setHardwareErrorCallback(HardwareErrorCallback callback) {
        mHardwareErrorCallback = callback;
    }

    public void setCompileCallback(CompileCallback callback) {
        mCompileCallback = callback;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        mCompileCallback2 = callback;
    }

    public void setCompileFloatProgressCallback(CompileFloatProgressCallback callback) {
        mCompileFloatProgressCallback = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        mStreamingEngineCallback = callback;
    }

    public void setSeekingCallback(SeekingCallback callback) {
        mSeekingCallback = callback;
    }

    public void setImageGrabberCallback(ImageGrabberCallback callback) {
        mImageGrabberCallback = callback;
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface PlaybackDelayCallback {
        void onPlaybackDelayed(NvsTimeline timeline, long timestamp, boolean isSeek);
    }

    public interface PlaybackExceptionCallback {
        void onPlaybackException(NvsTimeline timeline, int exceptionType, String exceptionString);
    }

    public interface HardwareErrorCallback {
        void onHardwareError(int errorType, String stringInfo);
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback2 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    public interface CompileFloatProgressCallback {
        void onCompileFloatProgress(NvsTimeline timeline, float progress);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    public interface SeekingCallback {
        void onSeekingTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface ImageGrabberCallback {
        void onImageGrabbedArrived(Bitmap bitmap, long time);
    }

    /** The stand-in's version: 0.0.0, so no caller mistakes it for a release of the engine. */
    public static class SdkVersion {
        public int majorVersion;
        public int minorVersion;
        public int revisionNumber;
    }
}
