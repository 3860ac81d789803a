/*
 * Wraps the OuaVideoSummaryV2 native engine and follows the same lifecycle as the first engine.
 * init creates the HandlerThread whose handler runSummary registers with the listener, runSummary
 * flattens the requests and starts the engine, and cancel stops it. Unlike the first engine,
 * sources are always passed as Uri objects together with the application Context, so no setting
 * chooses between paths and uri strings. Indexed notifications are mapped back to the path and
 * duration lists built during the same call.
 */
package com.heytap.mediascanner.engine.summary;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.UriUtils;
import com.heytap.mediascanner.engine.summary.Interface.IVideoSummary;
import com.heytap.mediascanner.engine.summary.Interface.VideoSummaryResultCallback;
import com.heytap.mediascanner.engine.summary.data.SummaryVideoRequest;
import com.heytap.mediascanner.engine.summary.data.SummaryVideoResult;
import com.dorderex.videosummary.OuaVideoSummaryV2;
import com.dorderex.videosummary.SummaryResultClip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OuaVideoSummaryEngineV2 implements IVideoSummary {
    static {
        try {
            System.loadLibrary("oua_VideoSummary");
            System.loadLibrary("opencv_java4");
        } catch (Exception | UnsatisfiedLinkError e) {
            Debugger.e("OuaVideoSummaryEngineV2", "load so error" + e.getMessage());
        }
    }
    private OuaVideoSummaryV2 videoSummary;
    private HandlerThread handlerThread;
    private Handler handler;
    private boolean initialized;

    public OuaVideoSummaryEngineV2() {
        videoSummary = new OuaVideoSummaryV2();
        initialized = false;
    }

    /**
     * Only logs, but calling any static method initialises the class, so this triggers the static
     * library loading early.
     */
    public static void staticInit() {
        Debugger.debug("OuaVideoSummaryEngineV2", "staticInit ");
    }

    @Override
    public void init() {
        Debugger.debug("OuaVideoSummaryEngineV2", "init");
        // Replaces any worker thread left by an earlier init rather than running two loopers.
        releaseHandlerThread();
        handlerThread = new HandlerThread("OuaVideoSummary");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void runSummary(List<SummaryVideoRequest> requests, VideoSummaryResultCallback callback) {
        // Empty or null input returns before any callback method is called, including onFinish.
        if (requests == null || requests.isEmpty()) {
            Debugger.e("OuaVideoSummaryEngineV2", "runVideoSummary, request empty");
            return;
        }

        final ArrayList<String> videoPathList = new ArrayList<>();
        final ArrayList<Uri> videoUriList = new ArrayList<>();
        final ArrayList<Long> videoDurationList = new ArrayList<>();

        // One entry is added per duration, so path p with durations [15000, 30000] appears twice
        // in the path list. Index i then names the same job in the path and duration lists.
        for (SummaryVideoRequest request : requests) {
            if (request.isValid()) {
                for (Long duration : request.getDurations()) {
                    Debugger.debug("OuaVideoSummaryEngineV2",
                            "runVideoSummary path:" + request.getPath());
                    videoPathList.add(request.getPath());
                    if (UriUtils.isContentUri(request.getPath())) {
                        Uri uri = Uri.parse(request.getPath());
                        if(uri != null) {
                            videoUriList.add(uri);
                        }
                    } else {
                        videoUriList.add(Uri.fromFile(new File(request.getPath())));
                    }
                    videoDurationList.add(duration);
                    Debugger.debug("OuaVideoSummaryEngineV2",
                            "runVideoSummary,request: " + "duration:" + duration);
                }
            }
        }
        // Counts flattened duration entries rather than requests, and may be 0 when every request
        // is invalid.
        final int totalRequestSize = videoDurationList.size();
        if (callback != null) {
            callback.setTotalCount(totalRequestSize);
        }
        Debugger.debug("OuaVideoSummaryEngineV2", "runVideoSummary,totalRequestSize: " +
                totalRequestSize);
        // Registered afresh on each run, replacing the previous listener; the engine's index is
        // used directly into videoPathList and videoDurationList.
        videoSummary.setVideoSummaryCallback(new OuaVideoSummaryV2.VideoSummaryCallback() {
            @Override
            public void onVideosSummaryNotify(ArrayList<SummaryResultClip> resultClips, int index) {
                // Null or empty clip lists produce no onResult, so results can number fewer than
                // the total count.
                if (resultClips == null || resultClips.isEmpty()) {
                    Debugger.e("OuaVideoSummaryEngineV2", "runVideoSummary, empty result," +
                            "index: " + index);
                } else {
                    if (callback != null) {
                        // The fully qualified name is needed because the engine's own
                        // SummaryResultClip is imported under the same simple name.
                        final List<com.heytap.mediascanner.engine.summary.data.SummaryResultClip> result =
                                new ArrayList<>();
                        for (SummaryResultClip resultClip : resultClips) {
                            result.add(new com.heytap.mediascanner.engine.summary.data.SummaryResultClip(
                                    resultClip.start, resultClip.end));
                            Debugger.debug("OuaVideoSummaryEngineV2",
                                    "runVideoSummary, " + "result:" +
                                            new com.heytap.mediascanner.engine.summary.data.SummaryResultClip(
                                                    resultClip.start, resultClip.end).toString());
                        }
                        SummaryVideoResult videoResult = new SummaryVideoResult(videoPathList.get(index),
                                videoDurationList.get(index), result);
                        callback.onResult(index, totalRequestSize, videoResult);
                    }
                    Debugger.debug("OuaVideoSummaryEngineV2", "runVideoSummary,index:" + index);
                }
            }

            @Override
            public void onVideosSummaryCancel() {

            }

            @Override
            public void onVideosSummaryFinish(ArrayList<ArrayList<SummaryResultClip>> resultClips) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, handler);

        // The Context comes from the app global at call time and goes to the engine with the uri
        // and duration lists.
        videoSummary.runVideoSummary(AppUtil.getInstance().getAppGlobal().getContext(), videoUriList,
                videoDurationList);
    }

    @Override
    public void cancel() {
        // Stops the engine, then detaches the listener and handler set in runSummary.
        videoSummary.cancel();
        videoSummary.setVideoSummaryCallback(null, null);
    }

    /**
     * Lets messages already due finish before the looper stops, drops all pending handler work,
     * and leaves both fields null until init runs again.
     */
    private void releaseHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
