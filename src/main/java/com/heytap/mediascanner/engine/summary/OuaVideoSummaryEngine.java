/*
 * Wraps the OuaVideoSummary native engine behind IVideoSummary. init must run before runSummary,
 * because it creates the HandlerThread whose handler is registered together with the result
 * listener. runSummary flattens each valid request into parallel path, uri and duration lists with
 * one entry per duration. It passes one list of sources plus the durations to the engine, then
 * turns each indexed notification back into a SummaryVideoResult using those same lists. cancel
 * stops the engine and detaches the listener.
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
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;
import com.heytap.mediascanner.engine.summary.data.SummaryVideoRequest;
import com.heytap.mediascanner.engine.summary.data.SummaryVideoResult;
import com.dorderex.videosummary.OuaVideoSummary;

import java.util.ArrayList;
import java.util.List;

public class OuaVideoSummaryEngine implements IVideoSummary {

    static {
        try {
            System.loadLibrary("VideoSummary");
            System.loadLibrary("opencv_java4");
        } catch (Exception | UnsatisfiedLinkError e) {
            Debugger.e("OuaVideoSummaryEngine", "load so error" + e.getMessage());
        }
    }
    private OuaVideoSummary videoSummary;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Set by init and never cleared in this class, so it does not show whether the handler thread
     * is still running.
     */
    private boolean initialized;

    public OuaVideoSummaryEngine() {
        videoSummary = new OuaVideoSummary();
        initialized = false;
    }

    @Override
    public void init() {
        Debugger.debug("OuaVideoSummaryEngine", "init");
        // Quits any worker from an earlier init first, so calling init twice replaces the thread
        // instead of leaving an old looper running.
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
        // Null or empty input returns without touching the callback, so neither setTotalCount nor
        // onFinish is called for it.
        if (requests == null || requests.isEmpty()) {
            Debugger.e("OuaVideoSummaryEngine", "runVideoSummary, request empty");
            return;
        }

        ArrayList<String> videoUriList = new ArrayList<>();
        ArrayList<String> videoPathList = new ArrayList<>();
        ArrayList<Long> videoDurationList = new ArrayList<>();

        // Invalid requests are skipped. A request expands to one entry per duration: path p with
        // durations [15000, 30000] adds p twice to the path list, its uri twice, and 15000 then
        // 30000, so index i means the same job in all three lists.
        for (SummaryVideoRequest request : requests) {
            if (request.isValid()) {
                for (Long duration : request.getDurations()) {
                    videoPathList.add(request.getPath());
                    if (UriUtils.isContentUri(request.getPath())) {
                        videoUriList.add(request.getPath());
                    } else {
                        Uri uri = UriUtils.getMediaUriByPath(AppUtil.getInstance().getAppGlobal().getContext(),
                                request.getPath());
                        // Falls back to the plain path so the uri list stays aligned with the
                        // path and duration lists.
                        videoUriList.add(uri != null ? uri.toString() : request.getPath());
                    }
                    videoDurationList.add(duration);
                    Debugger.debug("OuaVideoSummaryEngine",
                            "runVideoSummary,request: " + "duration:" + duration);
                }
            }
        }
        // Counts flattened entries, not requests; for the example above this is 2. It is 0 when
        // every request is invalid, and the engine is still started.
        final int totalRequestSize = videoDurationList.size();
        if (callback != null) {
            callback.setTotalCount(totalRequestSize);
        }
        Debugger.debug("OuaVideoSummaryEngine", "runVideoSummary,totalRequestSize: " + totalRequestSize);
        // A new listener is registered on every run, replacing the previous one, and it maps the
        // engine's index straight back into the lists captured here.
        videoSummary.setVideoSummaryCallback(new OuaVideoSummary.VideoSummaryCallback() {
            @Override
            public void onVideosSummaryNotify(ArrayList<OuaVideoSummary.ResultClip> resultClips, int index) {
                // A null or empty clip list produces no onResult for that index, so the caller may
                // receive fewer results than the total count.
                if (resultClips == null || resultClips.isEmpty()) {
                    Debugger.e("OuaVideoSummaryEngine", "runVideoSummary, empty result,index: " +
                            index);
                } else {
                    if (callback != null) {
                        final List<SummaryResultClip> result = new ArrayList<>();
                        for (OuaVideoSummary.ResultClip resultClip : resultClips) {
                            result.add(new SummaryResultClip(resultClip.start, resultClip.end));
                            Debugger.debug("OuaVideoSummaryEngine",
                                    "runVideoSummary, " + "result:" +
                                    new SummaryResultClip(resultClip.start, resultClip.end).toString());
                        }
                        SummaryVideoResult result1 = new SummaryVideoResult(
                                videoPathList.get(index),
                                videoDurationList.get(index), result);
                        callback.onResult(index, totalRequestSize, result1);
                    }
                    Debugger.debug("OuaVideoSummaryEngine", "runVideoSummary,index:" + index);
                }
            }

            @Override
            public void onVideosSummaryCancel() {

            }

            @Override
            public void onVideosSummaryFinish(ArrayList<ArrayList<OuaVideoSummary.ResultClip>> resultClips) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, handler);

        // The engine is fed either uri strings or plain file paths, depending on the app setting
        final ArrayList<String> videos;
        if (AppUtil.getInstance().getAppGlobal().useContentUri()) {
            videos = videoUriList;
        } else {
            videos = videoPathList;
        }
        videoSummary.runVideoSummary(videos, videoDurationList);
    }

    @Override
    public void cancel() {
        // Stops the engine, then detaches the listener and handler that runSummary registered.
        videoSummary.cancel();
        videoSummary.setVideoSummaryCallback(null, null);
    }

    /**
     * quitSafely ends the looper once messages already due are handled, and any remaining
     * callbacks are then removed from the handler; both fields stay null until the next init.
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
