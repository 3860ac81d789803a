/*
 * Cuts a picked item into equal segments and appends clips to a track, one per music point gap,
 * each clip spanning whole segments. Subclasses give the number of parts and each part's length;
 * prepareItem splits the current part and appendSegment consumes its segments, moving on when a
 * part is used up. Pictures are one unbounded segment and count as done after one clip.
 */
package com.coloros.videoeditor.template.clip;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.util.PickerUtils;

public abstract class MusicPointAppender {

    /**
     * A part shorter than threshold i gets splitCounts[i] segments; parts of 40s or more get 8.
     * Example: a 12s part falls under 20s and gets 4 segments of 3s.
     */
    private static final long[] durationThresholds = {
            3 * 1000 * 1000, 5 * 1000 * 1000, 10 * 1000 * 1000, 20 * 1000 * 1000, 40 * 1000 * 1000};
    private static final int[] splitCounts = {1, 2, 3, 4, 6, 8};

    protected PickerUtils.PickerItemInfo itemInfo;

    /**
     * Index of the part being cut; -1 until the first appendSegment prepares part 0.
     */
    private int currentIndex = -1;
    private int segmentIndex = 0;
    private int segmentCount = 0;

    private long segmentDuration = 0;
    //用于统计picture素材也就是图片下添加了多少个video clip，msc limit
    private int appendedCount = 0;

    protected abstract int getRepeatCount();

    protected abstract long getDurationAt(int index);

    protected abstract void appendClip(IVideoTrack videoTrack, int index, long start, long end);

    public MusicPointAppender(PickerUtils.PickerItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    /**
     * 判断是否有剩余的clip可以添加
     */
    public boolean hasRemaining() {
        // For videos this is true until currentIndex passes the last part, including the -1 start
        // before anything is appended.
        return itemInfo.isPicture() ? appendedCount == 0 : currentIndex < getRepeatCount();
    }

    public long getCurrentDuration() {
        // While parts remain, reports how far into the current part the segments have been used;
        // once done, the item's full duration.
        return hasRemaining() ? segmentIndex * segmentDuration : itemInfo.duration;
    }

    public PickerUtils.PickerItemInfo getItemInfo() {
        return itemInfo;
    }

    public void appendSegment(long pointDistance, IVideoTrack videoTrack) {
        if (currentIndex < 0) {
            prepareItem(0);
        }
        // A zero-length part has no segments, so it is skipped without appending and the next part
        // is prepared.
        if (segmentDuration == 0) {
            Debugger.logError("MusicPointAppender", "mInnerClipDuration is 0, so skip, index = "
                    + segmentIndex + ",count = " + getRepeatCount());
            prepareItem(currentIndex + 1);
            return;
        }
        /*
            segmentIndex             segmentCount
          +---+---+---+---+---+---+---+---+
          |   |   |   |   |   |   |   |   |
          +---+---+---+---+---+---+---+---+
                  |                       |
            startTime                  endTime
                  |                       |
                  |   +---+---+---+---+   |
                  |   |   |   |   |   |...|
                  |   +---+---+---+---+   |
         */
        long startTime = segmentIndex * segmentDuration;
        // Example: a 12s part in 4 segments of 3s, at segment 0 with a 4s gap: the clip runs 0s to
        // 4s and uses 2 segments, so the next clip starts at 6s, not 4s.
        long endTime = startTime + pointDistance;

        //segmentCount表示素材总共可以划分多少段
        int restSegmentCount = segmentCount - segmentIndex;
        //该素材的这段时间需要占用多少段
        int useSegmentCount = (int) (pointDistance / segmentDuration)
                + (pointDistance % segmentDuration > 0 ? 1 : 0);

        // If fewer segments remain than needed, the clip is shortened to end at the part's end.
        if (restSegmentCount < useSegmentCount) {
            endTime = startTime + (restSegmentCount * segmentDuration);
            segmentIndex = segmentCount;
        } else {
            segmentIndex = segmentIndex + useSegmentCount;
        }

        appendClip(videoTrack, currentIndex, startTime, endTime);
        appendedCount++;
        // A used-up part moves on to the next one; past the last part hasRemaining turns false for
        // videos.
        if (segmentIndex >= segmentCount) {
            prepareItem(currentIndex + 1);
        }
    }

    protected void prepareItem(int index) {
        currentIndex = index;
        if (currentIndex >= getRepeatCount()) {
            return;
        }
        long clipDuration = getDurationAt(currentIndex);
        if (clipDuration == 0) {
            Debugger.logError("MusicPointAppender", "labelClipDuration is 0, index = "
                    + segmentIndex + ",count = " + getRepeatCount());
            segmentCount = 0;
            segmentDuration = 0;
            return;
        }
        segmentCount = itemInfo.isPicture() ? 1 : getSplitCountFor(clipDuration);
        // Long.MAX_VALUE makes any gap fit in the single picture segment, which starts at 0.
        segmentDuration = itemInfo.isPicture() ? Long.MAX_VALUE : clipDuration / segmentCount;
        segmentIndex = 0;
    }

    protected int getSplitCountFor(long clipDuration) {
        int length = durationThresholds.length;
        for (int i = 0; i < length; i++) {
            if (clipDuration < durationThresholds[i]) {
                return splitCounts[i];
            }
        }
        return splitCounts[splitCounts.length - 1];
    }


}
