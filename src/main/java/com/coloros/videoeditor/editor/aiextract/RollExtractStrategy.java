/*
 * Picks one analyzed segment for each candidate clip and re-trims a clone of the track to it,
 * rotating to the next segment on each build so repeated calls cycle through alternatives.
 * mRollArray holds the segment index per clip; the first round also skips segments overlapping
 * earlier clips of the same file. When a later build leaves every index unchanged, outputs
 * alternate between the extracted track and a baseline clone. checkTrackChanged keeps this state
 * in step with edits, resetting it on a length or count change.
 */
package com.coloros.videoeditor.editor.aiextract;

import android.util.LongSparseArray;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;

import java.util.Arrays;
import java.util.List;

public class RollExtractStrategy extends AiExtractStrategy {
    /**
     * Index i is the next segment to use for clip i of the track.
     */
    private int[] mRollArray;
    /**
     * Snapshot taken at the start of a build and compared afterwards to see whether any index
     * moved.
     */
    private int[] mLastRollArray;
    /**
     * Counts builds; 0 means the first round, the only one with overlap avoidance.
     */
    private int               mCurrentRoundTime;
    private int               mLastRound;
    /**
     * True when the last unchanged build returned the baseline, so the next unchanged build
     * returns the extracted track.
     */
    private boolean     mLastUseOriginal = true;

    @Override
    public void initState() {
        // Allocates only when no arrays exist, so positions survive a repeated attachSummary.
        if (mRollArray == null && mCacheVideoTrack != null) {
            mRollArray = new int[mCacheVideoTrack.getClipCount()];
            mLastRollArray = new int[mCacheVideoTrack.getClipCount()];
            Arrays.fill(mRollArray,0);
            Arrays.fill(mLastRollArray,0);
        }
    }

    @Override
    public IVideoTrack buildExtractTrack(IVideoTrack sourceVideoTrack) {
        if (mIsDebugEnabled) {
            Debugger.logDebug(TAG,
                "buildAiExtractVideoTrack, start mRollArray:" + Utils.intArrayToString(mRollArray)
                    + ", mCurrentRoundTime: " + mCurrentRoundTime);
        }
        if (sourceVideoTrack == null) {
            Debugger.logError(TAG, "buildAiExtractVideoTrack sourceVideoTrack == null");
            return null;
        }
        Debugger.logDebug(TAG, "buildAiExtractVideoTrack mRollArray is null "
            + (mRollArray == null));
        // Positions are reused only while the array matches the clip count; otherwise every clip
        // restarts at segment 0 in round 0.
        if (mRollArray != null && mRollArray.length == sourceVideoTrack.getClipCount()) {
            mLastRollArray = Arrays.copyOf(mRollArray, mRollArray.length);
        } else {
            mRollArray = new int[sourceVideoTrack.getClipCount()];
            mLastRollArray = new int[sourceVideoTrack.getClipCount()];
            mCurrentRoundTime = 0;
            Arrays.fill(mRollArray,0);
            Arrays.fill(mLastRollArray,0);
        }
        IVideoTrack currentVideoTrack = sourceVideoTrack.clone();
        for (int index = 0; index < currentVideoTrack.getClipCount(); index++) {
            IVideoClip videoClip = (IVideoClip) currentVideoTrack.getClip(index);
            if (!AiExtractExecutor.isSummaryCandidate(videoClip)) {
                continue;
            }
            // Clips with no results for their path and current trimmed length keep their trim and
            // roll position.
            LongSparseArray<List<SummaryResultClip>> summaryResult = null;
            if (mVideoSummaryResult != null) {
                summaryResult = mVideoSummaryResult.get(videoClip.getSrcFilePath());
            }
            if (summaryResult == null) {
                Debugger.logError(TAG, "buildAiExtractVideoTrack, all result null, file:"
                    + videoClip.getSrcFilePath());
                continue;
            }
            long duration = videoClip.getTrimOut() - videoClip.getTrimIn();
            List<SummaryResultClip> summaryResultClipList = summaryResult.get(duration);
            Debugger.logDebug(TAG, "buildAiExtractVideoTrack,videoClip.getSrcFilePath: "
                + videoClip.getSrcFilePath() + ",videoClip.getDuration: " + duration);
            if (summaryResultClipList == null) {
                Debugger.logError(TAG, "buildAiExtractVideoTrack,summaryResultClipList null, duration:" + duration);
                continue;
            }
            Debugger.logDebug(TAG, "buildAiExtractVideoTrack,summaryResultClip size:" +
                summaryResultClipList.size());
            // In round 0 only, search cyclically from the current index for a segment not
            // overlapping an earlier clip of the same file; it stops at the first such segment or
            // after wrapping back. With 3 segments from 0 where 0 and 1 overlap, it stops at 2; if
            // all overlap it ends at 0 and uses it anyway.
            int firstValue = mRollArray[index];
            boolean isChangeByRepeat = false;
            boolean isFirst = true;
            while (isFirstRound() && (isFirst || mRollArray[index] != firstValue)) {
                isFirst = false;
                SummaryResultClip summaryResultClip = summaryResultClipList.get(mRollArray[index]);
                // Skipping a null entry does not set isChangeByRepeat, so the segment finally
                // chosen is still advanced afterwards.
                if (summaryResultClip == null) {
                    Debugger.logDebug(TAG, "buildAiExtractVideoTrack,"
                        + "resultClip null " + " index: " + index + ", rollArray value: "
                        + mRollArray[index]);
                    increaseRollValue(index, summaryResultClipList.size());
                    continue;
                }
                if (!isOverlapping(currentVideoTrack, index, summaryResultClip)) {
                    Debugger.logDebug(TAG,
                        "buildAiExtractVideoTrack, break,current index:" + index + ", rollArray value: " + mRollArray[index]);
                    break;
                } else {
                    isChangeByRepeat = true;
                    increaseRollValue(index, summaryResultClipList.size());
                }
            }
            Debugger.logDebug(TAG, "buildAiExtractVideoTrack,index: " +
                    index + ", rollArray.value:" + mRollArray[index]);
            if (mIsDebugEnabled) {
                Debugger.logDebug(TAG,"buildAiExtractVideoTrack, start set trimIn:" +
                    videoClip.getTrimIn() +",and trimOut:" + videoClip.getTrimOut());
            }
            SummaryResultClip resultClip = summaryResultClipList.get(mRollArray[index]);
            // Maps the segment into reversed file time: file 10,000,000 and segment 2,000,000 to
            // 5,000,000 give trimIn 5,000,000 and trimOut 8,000,000; trimIn is clamped to 0 when
            // the segment ends at or past the file length.
            if (videoClip.isReversePlay()) {
                long setTrimIn = videoClip.getFileDuration() <= resultClip.endTime
                    ? 0
                    : (videoClip.getFileDuration()
                    - resultClip.endTime);
                videoClip.setTrimOutPoint(videoClip.getFileDuration() - resultClip.startTime, true);
                videoClip.setTrimInPoint(setTrimIn, true);
            } else {
                long setTrimOut = resultClip.endTime;
                long setTrimIn = resultClip.startTime;
                videoClip.setTrimOutPoint(setTrimOut, true);
                videoClip.setTrimInPoint(setTrimIn, true);
            }

            if (mIsDebugEnabled) {
                Debugger.logDebug(TAG, "buildAiExtractVideoTrack, after set trimIn:" +
                    videoClip.getTrimIn() + ",and trimOut:" +
                    videoClip.getTrimOut() + ", currentIndex:" + mRollArray[index]);
            }
            Debugger.logDebug(TAG,  "buildAiExtractVideoTrack,"
                + "isChangeByRepeat:" + isChangeByRepeat);
            // A segment chosen after overlaps is not advanced, so the next build uses it again;
            // otherwise the next build moves on.
            if (!isChangeByRepeat) {
                increaseRollValue(index, summaryResultClipList.size());
            }
        }

        // Round 0 always counts as an update; later rounds do only if some index moved since the
        // snapshot.
        boolean isUpdate = !(mCurrentRoundTime != 0 && Arrays.equals(mRollArray, mLastRollArray));
        // When nothing moved, one call returns the extracted clone and counts a round, the next
        // returns a baseline clone without counting. This happens, for example, when every
        // candidate has a single segment, whose index wraps back to 0.
        if (isUpdate || mLastUseOriginal) {
            mCurrentRoundTime++;
            mLastUseOriginal = false;
        } else {
            mLastUseOriginal = mCurrentRoundTime != 0;
            currentVideoTrack = mCacheVideoTrack.clone();
        }
        Debugger.logDebug(TAG, "buildAiExtractVideoTrack, isUpdate:" + isUpdate
            + ",mLastUseOriginal:" + mLastUseOriginal + ",mCurrentRoundTime:" + mCurrentRoundTime);
        if (mIsDebugEnabled) {
            Debugger.logDebug(TAG, "buildAiExtractVideoTrack, end mRollArray: " + Utils.intArrayToString(mRollArray));
        }
        return currentVideoTrack;
    }

    /**
     * Cyclic advance; with length 3, index 2 wraps to 0.
     */
    private void increaseRollValue(int index, int length) {
        mRollArray[index] += 1;
        if (mRollArray[index] >= length) {
            mRollArray[index] = 0;
        }
        Debugger.logDebug(TAG, "safeIncreaseRollValue,reset mRollArray index: " + index +",mRollValue:" + mRollArray[index]);
    }

    /**
     * 判断与之前同一文件的片段是否有重叠
     */
    private boolean isOverlapping(IVideoTrack currentVideoTrack, int currentIndex,
        SummaryResultClip currentResultClip) {
        // Only clips before currentIndex are compared, and in a build these are already
        // re-trimmed. Ranges are closed: an earlier 1,000,000 to 4,000,000 and a segment 4,000,000
        // to 6,000,000 share 4,000,000 and count as overlapping.
        boolean isContain = false;
        if (currentVideoTrack == null || currentVideoTrack.getClipCount() <= currentIndex
            || currentResultClip == null) {
            return false;
        }
        IVideoClip currentVideoClip = (IVideoClip) currentVideoTrack.getClip(currentIndex);
        for (int i = 0; i < currentIndex; i++) {
            IVideoClip other = (IVideoClip) currentVideoTrack.getClip(i);
            if (other.getSrcFilePath().equals(currentVideoClip.getSrcFilePath())) {
                long startTime = Math.max(other.getTrimIn(), currentResultClip.startTime);
                long endTime = Math.min(other.getTrimOut(), currentResultClip.endTime);
                if (startTime <= endTime) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    private boolean isFirstRound() {
        return mCurrentRoundTime == 0;
    }

    private static final String TAG = "RollExtractStrategy";

    @Override
    public void resetState() {
        // Arrays are reallocated by the next initState or buildExtractTrack.
        mLastUseOriginal = true;
        mRollArray = null;
        mLastRollArray = null;
        mLastRound = 0;
        mCurrentRoundTime = 0;
    }

    //       工程发生修改 true, nothing happen false
    @Override
    public boolean checkTrackChanged(IVideoTrack targetVideoTrack) {
        // With no baseline, as after reset, the track always counts as changed and everything is
        // reset again.
        if (mCacheVideoTrack == null || mCacheVideoTrack.getClipCount() <= 0) {
            Debugger.logError(TAG, "checkVideoTrack, cacheVideoTrack empty");
            reset();
            return true;
        }
        if (targetVideoTrack == null || targetVideoTrack.getClipCount() <= 0) {
            Debugger.logError(TAG, "checkVideoTrack, targetVideoTrack empty");
            reset();
            return true;
        }
        if (targetVideoTrack.getClipCount() != mCacheVideoTrack.getClipCount()) {
            Debugger.logError(TAG, "checkVideoTrack, videoTrack count different");
            reset();
            return true;
        }
        boolean isReset = false;
        for (int index = 0; index < mCacheVideoTrack.getClipCount(); index++) {
            IVideoClip targetVideoClip = (IVideoClip) targetVideoTrack.getClip(index);
            IVideoClip cacheVideoClip = (IVideoClip) mCacheVideoTrack.getClip(index);
            long targetDuration = targetVideoClip.getTrimOut() - targetVideoClip.getTrimIn();
            long cacheDuration = cacheVideoClip.getTrimOut() - cacheVideoClip.getTrimIn();
            // A length change resets everything and stops checking, since roll indices point into
            // the segment list of the old length.
            if (cacheDuration != targetDuration) {
                Debugger.logDebug(TAG, "checkVideoTrack,index:" + index +",duration change");
                isReset = true;
                break;
            }
            // A different file of the same length only restarts that clip at segment 0 and returns
            // to round 0, so overlap avoidance reruns; it is not reported as a change.
            if (!cacheVideoClip.getSrcFilePath().equals(targetVideoClip.getSrcFilePath())) {
                Debugger.logDebug(TAG, "checkVideoTrack,index:" + index + ",cacheClip filePath: "
                    + cacheVideoClip.getSrcFilePath()
                    + ",targetClip filePath: " + targetVideoClip.getSrcFilePath());
                if (mRollArray != null && mRollArray.length >= mCacheVideoTrack.getClipCount()) {
                    mRollArray[index] = 0;
                    mCurrentRoundTime = 0;
                }
            }
        }
        Debugger.logDebug(TAG, "checkVideoTrack,isReset:" +
                isReset + ",mCurrentRoundTime: " + mCurrentRoundTime);
        if (isReset) {
            reset();
        } else {
            // Only in round 0 is the baseline replaced, by the target itself rather than a clone;
            // later rounds keep the old baseline for the alternation in buildExtractTrack.
            if (mCurrentRoundTime == 0) {
                mCacheVideoTrack = targetVideoTrack;
            }
        }
        return isReset;
    }
}
