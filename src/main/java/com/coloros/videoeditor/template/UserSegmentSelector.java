/*
 * Keeps the user's picked media list and uses it to rebuild or re-cut the first video track of a
 * timeline. The picker list and the flags derived from it are shared state; every add, append,
 * remove or set recomputes them. The resetClips path clears track 0 and refills it from a clone,
 * swapping clips that match a picker item for that item. The reselect paths pick a segment
 * strategy from the template, the draft flag, the fixed-duration settings, the picture count and
 * total durations, run it on track 0, and report or log its statistic. A picker list must be set
 * before reselecting, or the timeline is returned untouched.
 */
package com.coloros.videoeditor.template;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.template.clip.CompleteSegmentsStrategy;
import com.coloros.videoeditor.template.clip.FixedDurationSegmentSelectStrategy;
import com.coloros.videoeditor.template.clip.SegmentsSelectStrategy;
import com.coloros.videoeditor.template.clip.SplitSegmentsStrategy;
import com.coloros.videoeditor.template.data.MusicInfo;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.template.data.TemplateRecommendInfo;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackStageStatistics;

import java.util.ArrayList;
import java.util.List;

public class UserSegmentSelector {
    private static final String TAG = "UserSegmentSelector";

    /**
     * Duration buckets in the same units as picker item, music and template durations: index 0 is
     * the floor below which whole clips are kept, index 1 is the target for small all-picture
     * selections and the base of the per-picture estimate.
     */
    private static long[] DURATION_LEVELS = new long[]{
            10000000, 15000000, 20000000, 25000000, 30000000, 60000000};

    /**
     * Recomputed after each content change to the picker list; a move leaves content unchanged, so
     * it skips the recomputation.
     */
    private volatile boolean allPictures = false;
    /**
     * Updated only while allPictures is true, so it can hold an older count otherwise;
     * createSegmentStrategy reads it only when allPictures is true.
     */
    private int pictureItemCount = 0;
    private ITimeline currentTimeline;
    private ArrayList<PickerUtils.PickerItemInfo> mPickerItemList;
    /**
     * Fixed at construction; when true, createSegmentStrategy returns CompleteSegmentsStrategy,
     * selection is skipped in favour of reading the statistic, and the report's is_story is
     * "true".
     */
    private final boolean mIsDraftUpdate;
    /**
     * Consulted only by createSegmentStrategy, and only after the template checks and the draft
     * check pass and when mFixedDuration is positive.
     */
    private boolean mIsFixedSegmentEnabled = false;
    private long mFixedDuration = 15000000L;

    public UserSegmentSelector() {
        mIsDraftUpdate = false;
    }

    public UserSegmentSelector(boolean isDraftUpdate) {
        mIsDraftUpdate = isDraftUpdate;
    }

    public void setFixedDurationEnabled(boolean fixed) {
        mIsFixedSegmentEnabled = fixed;
    }

    public void setFixedDuration(long duration) {
        mFixedDuration = duration;
    }

    /**
     * The list is copied, so later edits to the caller's list do not reach this selector; a null
     * argument is ignored and keeps the previous list.
     */
    public synchronized void setPickerItemList(List<PickerUtils.PickerItemInfo> list) {
        if (list == null) {
            Debugger.logWarn(TAG, "setPickerItemList set null");
            return;
        }
        mPickerItemList = new ArrayList<>(list);
        allPictures = isAllPictures(mPickerItemList);
        if (allPictures) {
            pictureItemCount = mPickerItemList.size();
        }
    }

    /**
     * Null entries are skipped rather than counted as non-pictures, so a list like [null, picture]
     * yields true; an empty or null list yields false.
     */
    private boolean isAllPictures(List<PickerUtils.PickerItemInfo> files) {
        if (files == null || files.size() == 0) return false;
        for (int index = 0; index < files.size(); index++) {
            PickerUtils.PickerItemInfo itemInfo = files.get(index);
            if (itemInfo == null) continue;

            if (!itemInfo.isPicture()) {
                return false;
            }
        }
        return true;
    }

    /**
     * when timeline have not template, reset clips for make sure timeline's clips is correct
     *
     * @param timeline Input
     */
    public void resetClipsForNoTemplate(ITimeline timeline) {
        // A music point type of 2 turns on dropping of repeated source files in resetClips.
        if (timeline == null) {
            Debugger.logError(TAG, "resetClipsForNoTemplate(timeline) timeline is null");
            return;
        }
        Debugger.logDebug(TAG, "resetClipsForNoTemplate(timeline)");
        resetClips(timeline, timeline.getMusicPointType() == 2);
    }

    /**
     * reset clips for make sure timeline's clips is correct
     *
     * @param timeline input
     */
    public void resetClips(ITimeline timeline, boolean needMoveSame) {
        // Both null checks return before anything is removed, so on those paths the timeline stays
        // as it was.
        if (timeline == null) {
            Debugger.logError(TAG, "resetClipsForNoTemplate timeline is null");
            return;
        }

        if (timeline.getVideoTrack(0) == null) {
            Debugger.logError(TAG, "resetClipsForNoTemplate timeline.getVideoTrack(0) == null");
            return;
        }
        Debugger.logDebug(TAG, "resetClipsForNoTemplate: pre reset: " + timeline.getDuration()
                + ", removeRepeat = " + needMoveSame);
        // The clone must be taken before track 0 is cleared, because the clone's track is the only
        // remaining source of the old clips; if it has no track 0, the method returns with the
        // destination track left empty.
        final ITimeline cloned = timeline.clone();
        IVideoTrack desTrack = timeline.getVideoTrack(0);
        desTrack.removeAllClips();
        IVideoTrack srcTrack = cloned.getVideoTrack(0);
        if (srcTrack == null) {
            Debugger.logError(TAG, "resetClipsForNoTemplate srcTrack == null");
            return;
        }
        List<String> needRemoveList = new ArrayList<>();
        // Example with needMoveSame true and clips A, A, B where only A matches a picker item: the
        // first A is replaced by its picker item and its source path recorded, the second A is
        // skipped, and B is re-appended with its own trims.
        for (int i = 0, size = srcTrack.getClipCount(); i < size; i++) {
            IVideoClip video = (IVideoClip) srcTrack.getClip(i);
            if (video == null) continue;
            // Only source paths of picker-matched clips are recorded, so repeats of unmatched
            // clips are always kept.
            if (needMoveSame && needRemoveList.contains(video.getSrcFilePath())) continue;
            PickerUtils.PickerItemInfo newPickerItem = PickerUtils.findPickerItemForClip(
                    video, mPickerItemList);
            if (newPickerItem == null) {
                // An unmatched clip is re-added with its original trim in and out, so its cut
                // survives the reset.
                desTrack.appendVideoClip(
                        video.getFilePath(),
                        video.getSrcFilePath(),
                        video.getFileType(),
                        video.needConvert(),
                        video.getTrimIn(),
                        video.getTrimOut(),
                        video.getFileSystemPath());
            } else {
                PickerUtils.appendPickerItem(desTrack, newPickerItem);
                needRemoveList.add(video.getSrcFilePath());
            }
        }
        Debugger.logDebug(TAG, "resetClipsForNoTemplate: after reset: " + timeline.getDuration());
    }

    /**
     * Duration is the clip's full file duration, not its trimmed length; the static method builds
     * a fresh item and leaves the picker list alone.
     */
    public static PickerUtils.PickerItemInfo getPickerItemByClip(IVideoClip videoClip) {
        if (videoClip == null) {
            Debugger.logError(TAG, "getPickerItemByClip videoClip == null");
            return null;
        }
        PickerUtils.PickerItemInfo itemInfo = new PickerUtils.PickerItemInfo();
        itemInfo.duration = videoClip.getFileDuration();
        itemInfo.srcFilePath = videoClip.getSrcFilePath();
        itemInfo.fileSystemPath = videoClip.getFileSystemPath();
        itemInfo.mediaType = videoClip.getFileType();
        itemInfo.path = videoClip.getFilePath();
        itemInfo.needConvert = videoClip.needConvert();
        return itemInfo;
    }

    public void addPickerItemsIfAbsent(List<PickerUtils.PickerItemInfo> list) {
        if (list == null) {
            Debugger.logError(TAG, "addPicketItemList, add null");
            return;
        }
        // When no list exists yet, the input is copied whole with no duplicate check.
        if (mPickerItemList == null) {
            mPickerItemList = new ArrayList<>(list);
        } else {
            // Each accepted item is added to mPickerItemList inside the loop, so later items in
            // the same input are also checked against earlier ones; items with a null source path
            // never match and are always added.
            for (PickerUtils.PickerItemInfo add : list) {
                boolean isContain = false;
                for (PickerUtils.PickerItemInfo pickerItemInfo : mPickerItemList) {
                    if (pickerItemInfo.srcFilePath != null
                            && pickerItemInfo.srcFilePath.equals(add.srcFilePath)) {
                        isContain = true;
                    }
                }
                if (!isContain) mPickerItemList.add(add);
            }
        }
        allPictures = isAllPictures(mPickerItemList);
        if (allPictures) {
            pictureItemCount = mPickerItemList.size();
        }
    }

    /**
     * Unlike addPickerItemsIfAbsent, duplicates are kept.
     */
    public void appendPickerItems(List<PickerUtils.PickerItemInfo> list) {
        if (list == null) {
            Debugger.logError(TAG, "addPicketItemList, add null");
            return;
        }
        if (mPickerItemList == null) {
            mPickerItemList = new ArrayList<>(list);
        } else {
            mPickerItemList.addAll(list);
        }
        allPictures = isAllPictures(mPickerItemList);
        if (allPictures) {
            pictureItemCount = mPickerItemList.size();
        }
    }

    public void removePickerItem(int index) {
        // An index at or past the end is logged and leaves the list and derived flags unchanged.
        if (mPickerItemList == null || mPickerItemList.size() <= index) {
            Debugger.logError(TAG, "mPickerItemList size < = srcIndex  :" + index);
        } else {
            mPickerItemList.remove(index);
            allPictures = isAllPictures(mPickerItemList);
            if (allPictures) {
                pictureItemCount = mPickerItemList.size();
            }
        }
    }

    public void movePickerItem(int srcIndex, int desIndex) {
        if (mPickerItemList == null) {
            return;
        }
        if (srcIndex < 0 || desIndex < 0
                || srcIndex >= mPickerItemList.size() || desIndex >= mPickerItemList.size()) {
            return;
        }
        // Removing first and then inserting at desIndex in the shortened list leaves the item
        // exactly at desIndex: [a,b,c] moving 0 to 2 gives [b,c] then [b,c,a].
        PickerUtils.PickerItemInfo src = mPickerItemList.get(srcIndex);
        mPickerItemList.remove(srcIndex);
        mPickerItemList.add(desIndex, src);
    }

    /**
     * Returns the live list, so edits made through it bypass the recomputation of allPictures and
     * pictureItemCount.
     */
    public ArrayList<PickerUtils.PickerItemInfo> getPickerItemList() {
        return mPickerItemList;
    }

    public ITimeline getCurrentTimeline() {
        return currentTimeline;
    }

    /**
     * Stored only; no method here reads it.
     */
    public void setCurrentTimeline(ITimeline currentTimeline) {
        this.currentTimeline = currentTimeline;
    }

    public ITimeline reselectClipsForTemplate(List<Long> pointList, Template template,
                                  ITimeline timeline, boolean isRecommend) {
        // Returns null only for a null timeline; otherwise the same timeline object is returned,
        // changed in place or not at all.
        Debugger.logDebug(TAG, "reselectClipsForTemplate start, isCycle = " + isRecommend);
        if (timeline == null) {
            Debugger.logError(TAG, "reselectClipsForTemplate, currentTimeline is null");
            return null;
        }
        if (mPickerItemList == null || mPickerItemList.isEmpty()) {
            Debugger.logError(TAG, "reselectClipsForTemplate pickerItemList is null:"
                + (mPickerItemList == null));
            return timeline;
        }
        if (pointList == null || pointList.size() == 0) {
            Debugger.logError(TAG, "reselectClipsForTemplate pointList is null or empty");
            return timeline;
        }
        IVideoTrack desTrack = timeline.getVideoTrack(0);

        if (desTrack == null) {
            // A timeline without track 0 gets a new track appended so the strategy has somewhere
            // to write.
            desTrack = timeline.appendVideoTrack();
        }
        SegmentsSelectStrategy selectStrategy = createSegmentStrategy(template);
        if (selectStrategy == null) return timeline;
        // a draft update keeps the current segments and only collects the statistic
        SegmentsSelectStrategy.SegmentsSelectStatistic result = mIsDraftUpdate
                ? selectStrategy.getStatistic()
                : selectStrategy.selectClips(desTrack, template, pointList, isRecommend);
        // Reported on both the draft and the selection path, even when the statistic is null.
        reportSegmentsStatistic(result);
        return timeline;
    }

    /**
     * Bypasses createSegmentStrategy, so the draft flag and the fixed-duration fields are ignored,
     * the recommend flag is always true, and the statistic is only logged, never reported.
     */
    public ITimeline reselectClipsForFixDuration(List<Long> pointList, long fixedDuration, Template template, ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "reselectClipsForTemplate, currentTimeline is null");
            return null;
        }
        if (mPickerItemList == null || mPickerItemList.isEmpty()) {
            Debugger.logError(TAG, "reselectClipsForTemplate pickerItemList is null:"
                    + (mPickerItemList == null));
            return timeline;
        }
        if (pointList == null || pointList.size() == 0) {
            Debugger.logError(TAG, "reselectClipsForTemplate pointList is null or empty");
            return timeline;
        }
        IVideoTrack desTrack = timeline.getVideoTrack(0);

        if (desTrack == null) {
            desTrack = timeline.appendVideoTrack();
        }
        FixedDurationSegmentSelectStrategy.FixDurationSegmentsStatistic result = (FixedDurationSegmentSelectStrategy.FixDurationSegmentsStatistic) new FixedDurationSegmentSelectStrategy(fixedDuration)
                .selectClips(desTrack, template, pointList, true);
        if(result!=null){
            Debugger.logDebug(TAG,"reselectClipsForFixDuration, result:"+result.toString());
        }
        return timeline;
    }



    private void reportSegmentsStatistic(SegmentsSelectStrategy.SegmentsSelectStatistic result) {
        // Every call dispatches one "video_strategy" event; cut_cnt is added only when the
        // statistic comes from CompleteSegmentsStrategy.
        StatisticsEvent event
                = BackStageStatistics.getInstance().createEvent("video_strategy");
        event.putParam("is_story", mIsDraftUpdate ? "true" : "false");
        if (result != null) {
            if (result instanceof CompleteSegmentsStrategy.CompleteSegmentsStatistic) {
                CompleteSegmentsStrategy.CompleteSegmentsStatistic cr
                        = (CompleteSegmentsStrategy.CompleteSegmentsStatistic) result;
                event.putParam("cut_cnt", String.valueOf(cr.round));
            }
        }
        BackStageStatistics.getInstance().dispatchReport(
                new BaseStatistic.EventReport(event));
    }

    private SegmentsSelectStrategy createSegmentStrategy(Template template) {
        // A null template, or a non-music template without recommend info, falls back to
        // CompleteSegmentsStrategy before the draft and fixed-duration checks are reached.
        if (template == null) {
            Debugger.logError(TAG, "createSegmentStrategy, got null" + (template == null));
            return new CompleteSegmentsStrategy(mPickerItemList);
        }
        TemplateRecommendInfo recommendInfo = template.getRecommendInfo();
        if (recommendInfo == null && !template.isMusicTemplate()) {
            Debugger.logError(TAG, "createSegmentStrategy, getRecommendInfo null");
            return new CompleteSegmentsStrategy(mPickerItemList);
        }
        if (mIsDraftUpdate) {
            Debugger.logDebug(TAG, "createSegmentStrategy,mIsDraftUpdate is true");
            return new CompleteSegmentsStrategy(mPickerItemList);
        }
        if (mIsFixedSegmentEnabled && mFixedDuration > 0) {
            Debugger.logDebug(TAG, "createSegmentStrategy,fixed duration:" + mFixedDuration);
            return new FixedDurationSegmentSelectStrategy(mFixedDuration);
        }
        if (recommendInfo == null) {
            Debugger.logError(TAG, "createSegmentStrategy, recommendInfo ==null");
        } else {
            Debugger.logDebug(
                    TAG, "createSegmentStrategy,getPointType:" + recommendInfo.getPointType());
        }
        // Four pictures give a fixed 15000000 target; a single picture also lands here, so the
        // single-item branch below is reached only by a non-picture item.
        if (allPictures && pictureItemCount < 6) {
            return new FixedDurationSegmentSelectStrategy(UserSegmentSelector.DURATION_LEVELS[1]);
        } else if (mPickerItemList.size() == 1) {
            // The one item's count and duration feed DurationConfig, and its adjusted duration
            // becomes the fixed target.
            long length = new FixedDurationSegmentSelectStrategy.DurationConfig(
                    mPickerItemList.size(), mPickerItemList.get(0).duration, true).getAdjustedDuration();
            return new FixedDurationSegmentSelectStrategy(length);
        } else {
            return chooseSegmentStrategy(template);
        }
    }

    /**
     * Point type 2 selects SplitSegmentsStrategy; otherwise the estimated total is compared with
     * the recommended duration. Examples: total 70000000 against 20000000 differs by 50000000,
     * above 40000000, so the bucket of 70000000, which is 30000000, is used; total 50000000
     * against 20000000 uses 20000000; total 8000000 not above the recommendation keeps whole
     * clips; total 22000000 against 30000000 uses bucket 20000000.
     */
    private SegmentsSelectStrategy chooseSegmentStrategy(Template template) {
        SegmentsSelectStrategy selectStrategy;
        TemplateRecommendInfo recommendInfo = template.getRecommendInfo();
        if (recommendInfo != null && recommendInfo.getPointType() == 2) {
            Debugger.logDebug(TAG, "createSegmentStrategy:"
                    + template.getRecommendInfo().getPointType());
            selectStrategy = new SplitSegmentsStrategy(mPickerItemList);
        } else {
            long originDuration = totalDuration(mPickerItemList);
            // A music template without music info yields 0, so any positive total takes the
            // longer-than-recommended branch.
            long recommendDuration = getRecommendDuration(template);
            if (originDuration > recommendDuration) {
                if ((originDuration - recommendDuration) > 40000000) {
                    long level = findDurationLevel(originDuration);
                    selectStrategy = new FixedDurationSegmentSelectStrategy(level);
                } else {
                    selectStrategy = new FixedDurationSegmentSelectStrategy(recommendDuration);
                }

            } else if (originDuration < UserSegmentSelector.DURATION_LEVELS[0]) {
                selectStrategy = new CompleteSegmentsStrategy(mPickerItemList);
            } else {
                long level = findDurationLevel(originDuration);
                selectStrategy = new FixedDurationSegmentSelectStrategy(level);
            }
        }
        return selectStrategy;
    }

    /**
     * Maps a duration to a bucket: 45000000 falls in [25000000, 60000000) and gives 25000000,
     * while 60000000 or more gives 30000000. Below 10000000 gives 0, which neither caller reaches,
     * since both only pass totals of at least that much.
     */
    private long findDurationLevel(long duration) {
        long results;
        if (duration >= UserSegmentSelector.DURATION_LEVELS[0]
                && duration < UserSegmentSelector.DURATION_LEVELS[1]) {
            results = UserSegmentSelector.DURATION_LEVELS[0];
        } else if (duration >= UserSegmentSelector.DURATION_LEVELS[1]
                && duration < UserSegmentSelector.DURATION_LEVELS[2]) {
            results = UserSegmentSelector.DURATION_LEVELS[1];
        } else if (duration >= UserSegmentSelector.DURATION_LEVELS[2]
                && duration < UserSegmentSelector.DURATION_LEVELS[3]) {
            results = UserSegmentSelector.DURATION_LEVELS[2];
        } else if (duration >= UserSegmentSelector.DURATION_LEVELS[3]
                && duration < UserSegmentSelector.DURATION_LEVELS[5]) {
            results = UserSegmentSelector.DURATION_LEVELS[3];
        } else if (duration >= UserSegmentSelector.DURATION_LEVELS[5]) {
            results = UserSegmentSelector.DURATION_LEVELS[4];
        } else {
            results = 0;
        }
        return results;
    }

    private long totalDuration(ArrayList<PickerUtils.PickerItemInfo> itemInfoList) {
        long total = 0;
        if (itemInfoList != null)
            for (PickerUtils.PickerItemInfo itemInfo : itemInfoList) {
                // Each picture counts as a third of DURATION_LEVELS[1], 5000000; two pictures plus
                // a 12000000 video total 22000000.
                total += itemInfo.isPicture() ? UserSegmentSelector.DURATION_LEVELS[1] / 3 : itemInfo.duration;
            }
        return total;
    }

    private long getRecommendDuration(Template template) {
        TemplateRecommendInfo recommendInfo = template.getRecommendInfo();
        long recommendDuration = 0;
        // Music templates take the music duration, 0 without music info; other templates use the
        // recommend-info duration when it is zero or more, else 0 after logging.
        if (template.isMusicTemplate()) {
            MusicInfo musicInfo = template.getMusicInfo();
            if (musicInfo == null) return 0;
            recommendDuration = musicInfo.getDuration();
        } else {
            if (recommendInfo != null && recommendInfo.getDuration() >= 0) {
                recommendDuration = recommendInfo.getDuration();
            } else {
                Debugger.logError(TAG,
                        "reselectClipsForTemplate recommendInfo is illegal:" + recommendInfo);
            }
        }
        return recommendDuration;
    }


}
