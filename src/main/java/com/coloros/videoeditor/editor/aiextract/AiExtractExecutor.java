/*
 * Runs highlight extraction for a video track: the summary engine analyzes eligible clips, the
 * returned segments are cached per source file and trimmed length, and a RollExtractStrategy
 * re-trims a track from them. startExtract is the entry point; it cancels any running analysis and
 * lets the strategy check for edits. It then either starts analysis, reports that nothing can be
 * analyzed, or rebuilds from the cache. Results reach the caller only through the listener. The
 * result map is passed to the strategy by reference, so later additions are visible to it.
 */
package com.coloros.videoeditor.editor.aiextract;

import android.util.LongSparseArray;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.heytap.mediascanner.engine.VideoSummaryEngine;
import com.heytap.mediascanner.engine.summary.Interface.IVideoSummary;
import com.heytap.mediascanner.engine.summary.Interface.VideoSummaryResultCallback;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;
import com.heytap.mediascanner.engine.summary.data.SummaryVideoRequest;
import com.heytap.mediascanner.engine.summary.data.SummaryVideoResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AiExtractExecutor {
    /**
     * Every callback fires only when a listener is set; onStatusChanged gets 1 when the track has
     * no clip of video type 0, and 2 when nothing is left to analyze or analysis returned no
     * result.
     */
    public interface AiExtractExecutorListener {
        /**
         * 片段提取状态变化
         */
        void onStatusChanged(int status);

        /**
         * 片段提取进度，阶段回调
         *
         * @param stage      int
         * @param percentage int
         */
        void onProgress(int stage, int percentage);

        /**
         * 片段提取结果回调
         *
         * @param videoTrack  IVideoTrack
         * @param isTrackReset boolean
         */
        void onExtractFinished(IVideoTrack videoTrack, boolean isTrackReset);

        /**
         * 视频解析完成
         */
        void onSummaryReady();
    }

    private AiExtractExecutorListener mListener;

    /**
     * 设置回调监听器
     *
     * @param listener AiExtractExecutorListener
     */
    public void setListener(AiExtractExecutorListener listener) {
        mListener = listener;
    }

    /**
     * 设置是否打开debug模式
     *
     * @param enable true 打开
     */
    public void setDebugEnabled(boolean enable) {
        // The flag is static in AiExtractStrategy, so it applies to every strategy instance, not
        // only this executor's.
        AiExtractStrategy.setDebugEnabled(enable);
    }

    // 0: idle, 1: summary, 2: finish, 3: cancel
    private int mState = 0;
    private IVideoSummary mSummary;
    /**
     * Keyed by source path, then by trimmed length (trimOut - trimIn). Nothing in this class
     * removes entries, so results for every length analyzed accumulate.
     */
    private ConcurrentHashMap<String, LongSparseArray<List<SummaryResultClip>>> mVideoSummaryResult;
    private AiExtractStrategy mStrategy;

    public AiExtractExecutor() {
        mSummary = new VideoSummaryEngine();
        mStrategy = new RollExtractStrategy();
        mVideoSummaryResult = new ConcurrentHashMap<>();
    }

    /**
     * Clip是否需要解析：该文件在当前时长下尚无解析结果（key：filePath，duration）
     *
     * @param targetClip 单段视频Clip
     * @return true需要解析
     */
    public boolean needsSummary(IVideoClip targetClip) {
        LongSparseArray<List<SummaryResultClip>> resultList = mVideoSummaryResult.get(targetClip.getSrcFilePath());
        // The cache key is the trimmed length; trimIn 1,000,000 and trimOut 6,000,000 give key
        // 5,000,000, so re-trimming a file to a new length needs a new analysis.
        long targetClipDuration = targetClip.getTrimOut() - targetClip.getTrimIn();
        if (resultList == null || resultList.get(targetClipDuration) == null
                || resultList.get(targetClipDuration).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Requests analysis only for candidate clips without a cached result, then on finish hands the
     * whole cache to the strategy and delivers the built track with isTrackReset true.
     */
    private void startVideoSummary(IVideoTrack videoTrack) {
        if (videoTrack == null || videoTrack.getClipCount() <= 0) {
            Debugger.logDebug(TAG, "startVideoSummary,videoTrack is empty");
            return;
        }
        SummaryVideoRequest.SummaryRequestBuilder summaryRequestBuilder = SummaryVideoRequest.builder();
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        for (int i = 0; i < videoClipList.size(); i++) {
            IVideoClip videoClip = videoClipList.get(i);
            if (isSummaryCandidate(videoClip) && needsSummary(videoClip)) {
                summaryRequestBuilder.addRequest(videoClip.getSrcFilePath(), (videoClip.getTrimOut() - videoClip.getTrimIn()));
            }
        }
        List<SummaryVideoRequest> summaryVideos = summaryRequestBuilder.getRequests();
        // When every candidate is already cached, or none exists, status 2 is reported and the
        // engine is never started.
        if (summaryVideos == null || summaryVideos.isEmpty()) {
            notifyState(2);
            return;
        }
        // The engine is initialized on first use and reused for later runs.
        if (!mSummary.isInitialized()) {
            mSummary.init();
        }
        setState(1);
        mSummary.runSummary(summaryRequestBuilder.getRequests(), new VideoSummaryResultCallback() {
            @Override
            public void setTotalCount(int totalSize) {
                Debugger.logDebug(TAG, "onStartSummary,totalSize: " + totalSize);
                if (mListener != null) {
                    // Stage 1 carries the total request count, not a percentage.
                    mListener.onProgress(1, totalSize);
                }
            }

            @Override
            public void onResult(int currentIndex, int currentSize, SummaryVideoResult currentResult) {
                Debugger.logDebug(TAG, "onVideosSummaryNotify,index: " + currentIndex + ", mState: " + getState());
                // Get-or-create the per-file array so a new trimmed length is stored beside
                // lengths already cached for that file.
                LongSparseArray<List<SummaryResultClip>> summaryResult = mVideoSummaryResult
                        .get(currentResult.getFilePath());
                if (summaryResult == null) {
                    summaryResult = new LongSparseArray<>();
                }
                Debugger.logDebug(TAG, "onVideosSummaryNotify,add:"
                        + "currentResult.getDuration:"
                        + currentResult.getDuration() + ", size: " + currentResult.getResultClipList().size());
                summaryResult.put(currentResult.getDuration(), currentResult.getResultClipList());
                mVideoSummaryResult.put(currentResult.getFilePath(), summaryResult);
                if (mListener != null) {
                    // Later stages are the result index plus 2, so the first result (index 0)
                    // reports stage 2.
                    mListener.onProgress(currentIndex + 2, currentSize);
                }
            }

            @Override
            public void onFinish() {
                Debugger.logDebug(TAG, "onVideosSummaryFinish");
                // Checks the whole cache, not just this run, so a run that returned nothing still
                // proceeds when earlier results exist.
                if (mVideoSummaryResult.isEmpty()) {
                    //   解析结果为空
                    if (mListener != null) {
                        mListener.onStatusChanged(2);
                    }
                    return;
                }
                setState(2);
                // attachSummary sets the strategy's baseline and calls initState, so it must run
                // before buildExtractTrack.
                mStrategy.attachSummary(videoTrack, mVideoSummaryResult);
                if (mListener != null) {
                    mListener.onSummaryReady();
                    mListener.onExtractFinished(mStrategy.buildExtractTrack(videoTrack), true);
                }
            }
        });
    }

    /**
     * 启动精彩片段提取
     *
     * @param targetVideoTrack 工程信息
     */
    public void startExtract(IVideoTrack targetVideoTrack) {
        if (targetVideoTrack == null || targetVideoTrack.getClipCount() <= 0) {
            Debugger.logError(TAG, "startExtract, videoTrack empty");
            return;
        }
        // A track with no clip of video type 0 reports status 1 without touching the state or any
        // running analysis.
        if (!hasVideoClip(targetVideoTrack)) {
            notifyState(1);
            return;
        }
        setState(0);
        mSummary.cancel();
        // Runs before checkTrackResult because it may reset the strategy (dropping its baseline
        // and roll positions) or adopt this track as its baseline, which the later build relies
        // on.
        mStrategy.checkTrackChanged(targetVideoTrack);
        int checkResult = checkTrackResult(targetVideoTrack);
        Debugger.logDebug(TAG, "startExtract checkResult:" + checkResult);
        switch (checkResult) {
        case 3:
            // 需要解析
            startVideoSummary(targetVideoTrack);
            break;
        case 1:
            // 无需解析
            notifyState(2);
            break;
        case 2:
            // 使用已有解析结果
            mStrategy.setCachedTrack(targetVideoTrack);
            mStrategy.setSummaryCache(mVideoSummaryResult);
            if (mListener != null) {
                mListener.onExtractFinished(mStrategy.buildExtractTrack(targetVideoTrack), false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 检查工程是否需要解析
     * 1- 工程是否经过解析
     * 2- 内部是否有Clip更改
     *
     * @return 1 无需解析，2 使用已有解析结果，3 需要解析
     */
    private int checkTrackResult(IVideoTrack targetVideoTrack) {
        if (targetVideoTrack == null || targetVideoTrack.getClipCount() <= 0) {
            Debugger.logError(TAG, "checkVideoTrack, cacheVideoTrack empty");
            return 1;
        }
        // An empty cache forces analysis even when no clip is a candidate; startVideoSummary then
        // finds no requests and reports status 2.
        if (mVideoSummaryResult == null || mVideoSummaryResult.isEmpty()) {
            return 3;
        }

        int nonClipCount = 0;
        boolean needReSummary = false;
        // Returns 3 at the first candidate lacking a cached result; non-candidates are only
        // counted.
        for (int i = 0; i < targetVideoTrack.getClipCount(); i++) {
            IVideoClip targetClip = (IVideoClip) targetVideoTrack.getClip(i);
            if (!isSummaryCandidate(targetClip)) {
                //  isSummaryCandidate return false, there is no AI Extract operation
                nonClipCount++;
                continue;
            }
            needReSummary = needsSummary(targetClip);
            Debugger.logDebug(TAG, "needReSummary result:" + needReSummary);
            if (needReSummary) {
                return 3;
            }
        }
        // Example: three clips, none a candidate, give nonClipCount 3 and result 1; with one
        // cached candidate the result is 2.
        if (nonClipCount == targetVideoTrack.getClipCount()) {
            //  所有Clip都不满足解析条件
            return 1;
        }
        return 2;
    }

    private synchronized void setState(int state) {
        mState = state;
    }

    public synchronized int getState() {
        return mState;
    }

    private boolean hasVideoClip(IVideoTrack trackInfo) {
        boolean hasVideoClip = false;
        for (int index = 0; index < trackInfo.getClipCount(); index++) {
            if (((IVideoClip) trackInfo.getClip(index)).getVideoType() == 0) {
                hasVideoClip = true;
                break;
            }
        }
        return hasVideoClip;
    }

    /**
     * The file must be longer than the trimmed length, so an untrimmed clip is excluded; a
     * 10,000,000 file trimmed to 4,000,000 qualifies, a 2,000,000 file never does.
     */
    public static boolean isSummaryCandidate(IVideoClip targetClip) {
        //  1- clipType、videoType均为0，文件时长大于当前片段时长
        //  2- 文件时长在3s到60s之间
        return targetClip != null && targetClip.getVideoType() == 0
                && targetClip.getClipType() == 0
                && targetClip.getFileDuration() > (targetClip.getTrimOut() - targetClip.getTrimIn())
                && isDurationInRange(targetClip.getFileDuration());
    }

    /**
     * 停止Summary
     */
    public void stopSummary() {
        // Cancels the engine but keeps cached results, so a later startExtract can reuse them.
        setState(3);
        if (mSummary != null) {
            mSummary.cancel();
        }
    }

    /**
     * 获取到的解析结果数量
     */
    public int getResultCount() {
        int count = 0;
        if (mVideoSummaryResult.isEmpty()) {
            return count;
        }
        // Counts segments over every file and every cached length, so a file analyzed at two
        // lengths contributes both lists.
        for (Map.Entry<String, LongSparseArray<List<SummaryResultClip>>> entry : mVideoSummaryResult.entrySet()) {
            LongSparseArray<List<SummaryResultClip>> summaryResult = entry.getValue();
            for (int index = 0; index < summaryResult.size(); index++) {
                List<SummaryResultClip> summaryClipList = summaryResult.valueAt(index);
                if (summaryClipList != null) {
                    count = count + summaryClipList.size();
                }
            }
        }
        return count;
    }

    /**
     * 获取解析结果
     */
    public List<SummaryResultClip> getSummaryResult(String path, long duration) {
        List<SummaryResultClip> summaryResultClip = null;
        Debugger.logDebug(TAG, "summaryVideoResult,filePath:" +
                path + ", duration: " + duration + ", mState: " + getState());
        if (mVideoSummaryResult.get(path) != null) {
            summaryResultClip = mVideoSummaryResult.get(path).get(duration);
        }
        return summaryResultClip;
    }

    /**
     * Only informs the listener; unlike setState it leaves mState unchanged.
     */
    private void notifyState(int newState) {
        if (mListener != null) {
            mListener.onStatusChanged(newState);
        }
    }

    private static final String TAG = "AiExtractExecutor";

    /**
     * True when every candidate clip of the track already has a result for its current length.
     */
    public boolean isExtracted(IVideoTrack videoTrack) {
        // Also false when the cache is empty (result 3) or no clip is a candidate (result 1).
        return checkTrackResult(videoTrack) == 2;
    }

    public boolean isTrackChanged(IVideoTrack videoTrack) {
        // Not read-only: the strategy may reset itself or adopt this track as its baseline.
        return mStrategy.checkTrackChanged(videoTrack);
    }

    //   时长是否在3s到60s之间
    public static boolean isDurationInRange(long duration) {
        // Both bounds are inclusive and share the units of the clip trim values, so 3,000,000 and
        // 60,000,000 both pass.
        return (3000000L <= duration)
                && (duration <= 60000000L);
    }

}
