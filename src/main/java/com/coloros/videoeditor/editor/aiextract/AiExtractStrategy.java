/*
 * Abstract base for strategies that turn cached summary results into a re-trimmed track. It keeps
 * a baseline track and the per-file, per-length result map; attachSummary sets both and then calls
 * initState, while reset clears both and then calls resetState for subclass state. The debug flag
 * is static and shared by every instance.
 */
package com.coloros.videoeditor.editor.aiextract;

import android.util.LongSparseArray;

import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;

import java.util.List;
import java.util.Map;

public abstract class AiExtractStrategy {
    protected IVideoTrack         mCacheVideoTrack;
    protected Map<String,LongSparseArray<List<SummaryResultClip>>> mVideoSummaryResult;
    protected static boolean   mIsDebugEnabled;
    public static void setDebugEnabled(boolean enable) {
        mIsDebugEnabled = enable;
    }

    /**
     * 附加当前track及视频解析结果
     */
    public void attachSummary(IVideoTrack videoTrack,Map<String,LongSparseArray<List<SummaryResultClip>>> summaryResult) {
        if (videoTrack != null) {
            // Stores a clone, whereas setCachedTrack keeps the passed reference itself.
            mCacheVideoTrack = videoTrack.clone();
        }
        mVideoSummaryResult = summaryResult;
        // Runs after the baseline is set, so a subclass can size its state from it.
        initState();
    }

    public void setSummaryCache(Map<String,LongSparseArray<List<SummaryResultClip>>> summaryResult) {
        mVideoSummaryResult = summaryResult;
    }

    public void setCachedTrack(IVideoTrack videoTrack) {
        mCacheVideoTrack = videoTrack;
    }

    /**
     * 根据解析结果构建提取后的track
     * @param targetVideoTrack 当事工程
     * @return 装填后结果
     */
    public abstract IVideoTrack buildExtractTrack(IVideoTrack targetVideoTrack);

    public abstract void initState();

    /**
     * 释放Track结果, 释放策略
     */
    public void reset() {
        // Drops only the references; the map object is not cleared, so the executor's cache keeps
        // its entries.
        mCacheVideoTrack = null;
        mVideoSummaryResult = null;
        resetState();
    }

    public abstract void resetState();

    /**
     * 工程发生修改 true, nothing happen false
     */
    public abstract boolean checkTrackChanged(IVideoTrack targetVideoTrack) ;

}
