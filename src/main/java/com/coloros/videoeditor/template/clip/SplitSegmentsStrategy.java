/*
 * Rebuilds a video track from the sources already on it so that segment boundaries follow a list
 * of cut points, aiming at the template's recommended duration. selectClips turns the track's
 * clips into picker items. It then either repeats a lone item through appendSingleItem or runs
 * appendClipsWithNormalRules, which round-robins appenders over highlight clips and whole items.
 * If the track ends up short, it is cleared and refilled by repeated appendClipsWithEasyRules
 * passes. Each step sizes its segment as the gap between the track's duration and the next cut
 * point, and the cut point index is passed along as a return value.
 */
package com.coloros.videoeditor.template.clip;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.story.data.LabelClip;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.PickerUtils.PickerItemInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplitSegmentsStrategy extends SegmentsSelectStrategy<SegmentsSelectStrategy.SegmentsSelectStatistic> {
    private static final String TAG = "SplitSegmentsStrategy";

    public SplitSegmentsStrategy(ArrayList<PickerItemInfo> list) {
        super(list);
    }

    /**
     * Collects one picker item per track clip, taken from pickerItems when PickerUtils finds a
     * match and otherwise built from the clip by UserSegmentSelector. Null clips are skipped. Only
     * matched paths are recorded, so a matched source is listed once, while an unmatched source is
     * added again for every clip that uses it. An empty result makes selectClips stop without
     * changing the track.
     */
    private List<PickerItemInfo> buildPickerItems(IVideoTrack videoTrack) {
        List<PickerItemInfo> infoList = new ArrayList<>();
        Set<String> pathCache = new HashSet<>();
        for (int i = 0, count = videoTrack.getClipCount(); i < count; i++) {
            IVideoClip videoClip = (IVideoClip) videoTrack.getClip(i);
            if (videoClip == null || pathCache.contains(videoClip.getSrcFilePath())) {
                continue;
            }
            PickerItemInfo info = PickerUtils.findPickerItemForClip(videoClip, pickerItems);
            if (info == null){
                infoList.add(UserSegmentSelector.getPickerItemByClip(videoClip));
            } else {
                infoList.add(info);
                pathCache.add(videoClip.getSrcFilePath());
            }
        }
        return infoList;
    }
    /**
     * Rebuilds the track in place; every path returns null, so callers see the result only in
     * videoTrack. clipPointList must be non-empty whenever segments are sized, because
     * getCutPointTime reads its last element.
     */
    @Override
    public SegmentsSelectStrategy.SegmentsSelectStatistic selectClips(IVideoTrack videoTrack,
                                                                      Template template,
                                                                      List<Long> clipPointList,
                                                                      boolean forMusic) {
        List<PickerUtils.PickerItemInfo> pickerItemInfoList = buildPickerItems(videoTrack);
        if (pickerItemInfoList.isEmpty()) {
            Debugger.logError(TAG, "reselectClipsForTemplate pickerItemInfoList is empty");
            return null;
        }
        // A missing recommend info counts as 0. A non-positive target is only logged, and
        // processing continues with it.
        long recommendTime = (template.getRecommendInfo() == null) ? 0
                : template.getRecommendInfo().getDuration();
        if (recommendTime <= 0) {
            Debugger.logError(TAG, "reselectClipsForTemplate recommendTime <= 0:"
                    + template.getName() + ",id = " + template.getTemplateId());
        }
        // With one item, the track is refilled from it alone and filling repeats until the
        // recommended duration or 200 clips is reached. A picture is appended only once. With a recommended
        // duration of 0 or less, the body runs once.
        if (pickerItemInfoList.size() == 1) {
            Debugger.logError(TAG, "reselectClipsForTemplate pickerItemInfoList is empty");
            videoTrack.removeAllClips();
            int pointIndex = 0;
            PickerItemInfo info = pickerItemInfoList.get(0);
            do {
                pointIndex = appendSingleItem(0, videoTrack, info, clipPointList, pointIndex,
                        forMusic, recommendTime);
            } while (!info.isPicture() && videoTrack.getDuration() < recommendTime
                    && videoTrack.getClipCount() < 200);
            return null;
        }
        // Normal pass: clears the track and fills it from highlight clips and whole items, without
        // checking the target while more than one appender is left.
        appendClipsWithNormalRules(videoTrack, pickerItemInfoList, clipPointList, forMusic,
                recommendTime);
        long normalDuration = videoTrack.getDuration();
        // If the normal pass ran out of material below the target, the track is rebuilt from
        // scratch. Each easy pass recreates whole-item appenders from the full list, so items are
        // reused until the target is met, with the cut point index starting at 0 and carried
        // across passes.
        if (normalDuration < recommendTime) {
            Debugger.logDebug(TAG, "appendClipsWithEasyRules,normalDuration = " + normalDuration);
            videoTrack.removeAllClips();
            int pointIndex = 0;
            while (videoTrack.getDuration() < recommendTime) {
                pointIndex = appendClipsWithEasyRules(videoTrack, pickerItemInfoList, clipPointList, forMusic,
                        pointIndex, recommendTime);
            }
        }
        Debugger.logDebug(TAG, "reselectClipsForTemplate end");
        return null;
    }

    @Override
    public SegmentsSelectStrategy.SegmentsSelectStatistic getStatistic() {
        return null;
    }

    /**
     * Wraps each non-null item in an UnscannedPointAppender, ignoring its highlight clips, so
     * every item is offered whole; a null list gives an empty list.
     */
    private List<MusicPointAppender> createAppenders(List<PickerItemInfo> pickerItemInfoList) {
        List<MusicPointAppender> result = new ArrayList<>();
        if (pickerItemInfoList == null) {
            return result;
        }
        int scanedCount = 0;
        for (PickerItemInfo pickerItemInfo : pickerItemInfoList) {
            if (pickerItemInfo == null) {
                continue;
            }
            result.add(new UnscannedPointAppender(pickerItemInfo));
        }
        Debugger.logDebug(TAG, "getMusicProviders,result size,result.size = " + result.size()
                + ",scanedCount = " + scanedCount);
        return result;
    }

    /**
     * Round-robins over whole-item appenders while at least two remain and the track is below
     * recommendTime, giving each appender that has material left a segment sized to the next cut
     * point. Exhausted appenders are removed, and the pass stops once the track holds more than
     * 200 clips. If exactly one appender is left, a video item is finished by appendSingleItem
     * from the appender's current duration, while a last picture gets nothing more. Returns the
     * cut point index for the next pass.
     */
    private int appendClipsWithEasyRules(IVideoTrack videoTrack,
                                         List<PickerItemInfo> pickerItemInfoList,
                                         List<Long> clipPointList,
                                         boolean forMusic,
                                         int nextPointIndex,
                                         long recommendTime) {
        List<MusicPointAppender> pointProviderList = createAppenders(pickerItemInfoList);
        // Holds the appender that added the latest segment; it is skipped on its next visit, so
        // one appender never supplies two segments in a row.
        MusicPointAppender skipProvider = null;
        boolean moreThanMaxClipCount = false;
        while (pointProviderList.size() > 1 && videoTrack.getDuration() < recommendTime) {
            for (int i = 0; i < pointProviderList.size(); i++) {
                MusicPointAppender appendClipsWithEasyRules = pointProviderList.get(i);
                if (appendClipsWithEasyRules == skipProvider) {
                    continue;
                }
                if (appendClipsWithEasyRules.hasRemaining()) {
                    appendClipsWithEasyRules.appendSegment(getNeededDuration(videoTrack,
                            nextPointIndex, clipPointList, forMusic), videoTrack);
                    nextPointIndex = advanceNextPointIndex(clipPointList, videoTrack, forMusic,
                            nextPointIndex);
                    skipProvider = appendClipsWithEasyRules;
                }
                // Removing shifts the later appenders down one slot, so i is stepped back to visit
                // the one that moved into position i.
                if (!appendClipsWithEasyRules.hasRemaining()) {
                    pointProviderList.remove(i);
                    i--;
                }
                // This pass stops only above 200 clips, whereas the normal pass stops at 200.
                moreThanMaxClipCount = videoTrack.getClipCount() > 200;
                if (!moreThanMaxClipCount) {
                    continue;
                }
                Debugger.logDebug(TAG, "moreThanMaxClipCount got true, count = " + videoTrack.getClipCount());
                break;
            }
            if (moreThanMaxClipCount) {
                break;
            }
        }
        if (pointProviderList.size() == 1 && !moreThanMaxClipCount) {
            MusicPointAppender appendClipsWithEasyRules2 = pointProviderList.get(0);
            Debugger.logDebug(TAG, "appendClipsWithEasyRules - appendSingleItem videoTrack size:"
                    + videoTrack.getClipList().size() + ",recommendDuration: " + recommendTime);
            if (!appendClipsWithEasyRules2.getItemInfo().isPicture()) {
                nextPointIndex = appendSingleItem(appendClipsWithEasyRules2.getCurrentDuration(), videoTrack,
                        appendClipsWithEasyRules2.getItemInfo(), clipPointList, nextPointIndex, forMusic,
                        recommendTime);
            }
        }
        Debugger.logDebug(TAG, "appendClipsWithEasyRules, end, nextPointIndex: " + nextPointIndex);
        return nextPointIndex;
    }

    /**
     * Clears the track and round-robins over highlight and whole-item appenders while at least two
     * remain, with the same skip and removal rules as the easy pass but no check against
     * recommendTime. It therefore runs until the material is used up or the track reaches 200
     * clips. A single remaining video appender is finished by appendSingleItem; the index it
     * returns is not kept, since selectClips reads only the resulting track duration.
     */
    private void appendClipsWithNormalRules(IVideoTrack videoTrack,
                                            List<PickerUtils.PickerItemInfo> pickerItemInfoList,
                                            List<Long> clipPointList,
                                            boolean forMusic,
                                            long recommendTime) {
        Debugger.logDebug(TAG, "appendClipsWithNormalRules start");
        videoTrack.removeAllClips();
        int nextPointIndex = 0;
        List<MusicPointAppender> pointProviderList = createAppendersWithHighlights(pickerItemInfoList);
        MusicPointAppender skipProvider = null;
        boolean moreThanMaxClipCount = false;
        while (pointProviderList.size() > 1) {
            for (int i = 0; i < pointProviderList.size(); i++) {
                MusicPointAppender appendClipsWithNormalRules = pointProviderList.get(i);
                //连续两段相同素材被选择的情况，上一段选择后直接跳过下一段
                if (appendClipsWithNormalRules == skipProvider) {
                    continue;
                }
                if (appendClipsWithNormalRules.hasRemaining()) {
                    appendClipsWithNormalRules.appendSegment(getNeededDuration(videoTrack, nextPointIndex,
                            clipPointList, forMusic), videoTrack);
                    nextPointIndex = advanceNextPointIndex(clipPointList, videoTrack, forMusic,
                            nextPointIndex);
                    skipProvider = appendClipsWithNormalRules;
                }
                if (!appendClipsWithNormalRules.hasRemaining()) {
                    pointProviderList.remove(i);
                    Debugger.logDebug(TAG, "appendClipsWithNormalRules, pointProviderList.remove,i:" + i);
                    i--;
                }
                moreThanMaxClipCount = videoTrack.getClipCount() >= 200;
                if (!moreThanMaxClipCount) {
                    continue;
                }
                Debugger.logDebug(TAG, "moreThanMaxClipCount got true, count = " + videoTrack.getClipCount());
                break;
            }
            if (moreThanMaxClipCount) {
                break;
            }
        }
        if (pointProviderList.size() == 1 && !moreThanMaxClipCount) {
            MusicPointAppender appendClipsWithNormalRules2 = pointProviderList.get(0);
            if (!appendClipsWithNormalRules2.getItemInfo().isPicture()) {
                appendSingleItem(appendClipsWithNormalRules2.getCurrentDuration(), videoTrack,
                        appendClipsWithNormalRules2.getItemInfo(), clipPointList, nextPointIndex, forMusic,
                        recommendTime);
            }
        }
        Debugger.logDebug(TAG, "appendClipsWithNormalRules end");
    }

    /**
     * Cuts one video item into segments sized to successive cut points, starting at start in the
     * item's own time, and returns the next cut point index. A picture is instead appended once
     * for 3 seconds, and the index is returned unchanged. Unlike advanceNextPointIndex, the index
     * here advances by exactly one per appended segment.
     */
    private int appendSingleItem(long start,
                                 IVideoTrack videoTrack,
                                 PickerItemInfo itemInfo,
                                 List<Long> clipPointList,
                                 int nextPointIndex,
                                 boolean forMusic,
                                 long recommendTime) {
        if (itemInfo.isPicture()) {
            // pictures are appended for 3 seconds (microseconds)
            appendPickerClip(itemInfo, videoTrack, 0, 3000000L);
            return nextPointIndex;
        }
        // A non-positive target would end the loop at once, so it is replaced by Long.MAX_VALUE
        // and cutting is limited only by the item's length and the clip cap.
        if (recommendTime <= 0L)  {
            Debugger.logError(TAG, "appendSingleItem recommendTime <= 0");
            recommendTime = Long.MAX_VALUE;
        }
        long duration = itemInfo.duration;
        long remainDuration = duration - start;
        // cut the item alternately from its front and from its back
        while (remainDuration >= 100000L
                && videoTrack.getClipCount() < 200
                && videoTrack.getDuration() < recommendTime) {
            long neededStart = getNeededDuration(videoTrack, nextPointIndex, clipPointList, forMusic);
            // A gap of zero or less means the track is already at or past the cut point, so
            // cutting stops rather than appending an empty or negative piece.
            if (neededStart <= 0) {
                break;
            }
            // Example: a 10,000,000 us item cut from 0 with a gap of 2,000,000 appends [0,
            // 2,000,000] and moves start to 2,000,000. A next gap of 3,000,000 then appends
            // [7,000,000, 10,000,000] and moves duration to 7,000,000, leaving 5,000,000 unused in
            // the middle.
            start = trimAndAppendAhead(neededStart, videoTrack, itemInfo, start, remainDuration);
            nextPointIndex++;
            remainDuration = duration - start;
            // The limits are rechecked between the front and back pieces, so the back piece is
            // skipped once the remainder drops below 100,000 us or the track is full or long
            // enough.
            if (remainDuration < 100000L
                    || videoTrack.getClipCount() >= 200
                    || videoTrack.getDuration() >= recommendTime) {
                Debugger.logDebug(TAG, "appendSingleItem,remainDuration: " + remainDuration
                        + ",videoTrack.getDuration(): " + videoTrack.getDuration()
                        + ",videoTrack.getClipCount: " + videoTrack.getClipCount());
                break;
            }
            long nextNeedDuration = getNeededDuration(videoTrack, nextPointIndex, clipPointList, forMusic);
            // The back piece moves the item's end inward, so the unused window is [start,
            // duration] and narrows from both sides.
            duration = trimAndAppendBehind(nextNeedDuration, videoTrack, itemInfo, duration, remainDuration);
            remainDuration = duration - start;
            nextPointIndex++;
            Debugger.logDebug(TAG, "appendSingleItem, addSingleBehind remainDuration: " + remainDuration
                    + ",videoTrack.getDuration(): " + videoTrack.getDuration()
                    + ",videoTrack.getClipCount: " + videoTrack.getClipCount());
        }
        return nextPointIndex;
    }

    /**
     * Returns the time still missing from the track to reach the cut point at nextPointIndex. A
     * zero or negative result is logged and returned as is, and forMusic is not used.
     */
    private long getNeededDuration(IVideoTrack videoTrack, int nextPointIndex,
                                   List<Long> clipPointList, boolean forMusic) {
        long current = videoTrack.getDuration();
        long neededDuration = getCutPointTime(nextPointIndex, clipPointList) - current;
        if (neededDuration <= 0) {
            Debugger.logError(TAG, "reselectClipsForTemplate needDuration <= 0" +
                    "nextPointIndex = " + nextPointIndex + "result = " + neededDuration
                    + ",current = " + current);
        }
        return neededDuration;
    }

    // Indexes past the end wrap around, shifted by the last point's time for each full cycle.
    private long getCutPointTime(int pointIndex, List<Long> clipPointList) {
        // clipPointList must not be empty. Example with points [1,000,000, 3,000,000, 5,000,000]:
        // index 4 is one full cycle plus index 1, giving 5,000,000 + 3,000,000 = 8,000,000.
        long duration = 0;
        int point = clipPointList.size();
        duration += clipPointList.get(point - 1) * (pointIndex / point);
        duration += clipPointList.get(pointIndex % point);
        return duration;
    }

    /**
     * Moves to the next cut point after a segment is appended, unless the track has not yet
     * reached the point just before the new one. Example with points [1,000,000, 3,000,000,
     * 5,000,000]: from index 2 the candidate is 3; if the track is at 2,500,000, which is below
     * point 1 at 3,000,000, the index stays at 2.
     */
    private int advanceNextPointIndex(List<Long> clipPointList,
                                      IVideoTrack videoTrack,
                                      boolean forMusic, int nextPointIndex) {
        long currentDuration = videoTrack.getDuration();
        nextPointIndex++;
        // stay behind if the track has not yet reached the previous cut point
        if (nextPointIndex >= 2) {
            if (currentDuration < getCutPointTime(nextPointIndex - 2, clipPointList)) {
                nextPointIndex--;
            }
        }
        return nextPointIndex;
    }

    /**
     * Builds the normal pass's appenders: one HighLightAppender per non-null highlight clip of an
     * item, or a whole-item UnscannedPointAppender when the item has no highlights. Several
     * appenders can therefore share one item. scanedCount counts the items that had highlights and
     * is used only in the log.
     */
    private List<MusicPointAppender> createAppendersWithHighlights(List<PickerUtils.PickerItemInfo> pickerItemInfoList) {
        List<MusicPointAppender> result = new ArrayList<>();
        if (pickerItemInfoList == null) {
            return result;
        }
        int scanedCount = 0;
        for (PickerUtils.PickerItemInfo pickerItemInfo : pickerItemInfoList) {
            if (pickerItemInfo == null) {
                continue;
            }
            if (pickerItemInfo.highlightClips != null && pickerItemInfo.highlightClips.size() > 0) {
                scanedCount++;
                for (LabelClip labelClip : pickerItemInfo.highlightClips) {
                    if (labelClip == null) {
                        continue;
                    }
                    result.add(new HighLightAppender(labelClip, pickerItemInfo));
                }
            } else {
                result.add(new UnscannedPointAppender(pickerItemInfo));
            }
        }
        Debugger.logDebug(TAG, "getMusicProviders,result size,result.size = " + result.size()
                + ",scanedCount = " + scanedCount);
        return result;
    }

    /**
     * Appends forward from start, taking the smaller of the gap and the remainder, and returns the
     * new front edge of the unused window. Example: start 2,000,000, gap 3,000,000 and remainder
     * 1,000,000 append [2,000,000, 3,000,000].
     */
    private long trimAndAppendAhead(long neededStart, IVideoTrack videoTrack, PickerItemInfo itemInfo,
                                    long start, long remainDuration) {
        long end;
        end = start + (remainDuration <= neededStart ? remainDuration : neededStart);
        appendPickerClip(itemInfo, videoTrack, start, end);
        return end;
    }

    /**
     * Mirror of trimAndAppendAhead: appends the piece that ends at end and returns its start as
     * the new back edge of the unused window.
     */
    private long trimAndAppendBehind(long neededStart, IVideoTrack videoTrack, PickerItemInfo itemInfo,
                                           long end, long remainDuration) {
        long start;
        start = end - (remainDuration <= neededStart ? remainDuration : neededStart);
        appendPickerClip(itemInfo, videoTrack, start, end);
        return start;
    }
}
