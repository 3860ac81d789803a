/*
 * Fits the clips of a video track to one fixed total duration, placing clip boundaries on music
 * beat points where it can. reselectClipsForTemplate pads the beat list with getCompletePointList,
 * picks one boundary near each even share of the duration, and shortens video clips whose files
 * are too short. fillUpDuration then lengthens trailing clips or trims the last one toward the
 * target, and the resulting lengths are written as trim points. Points are cumulative times from
 * the track start and lengths are the gaps between them; toSegmentDurations and toCumulativePoints
 * convert between the two forms. DurationConfig separately maps a duration to the preset duration
 * choices offered for it.
 */
package com.coloros.videoeditor.template.clip;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.editor.pojo.DurationBean;
import com.coloros.videoeditor.editor.pojo.DurationTimeZone;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.data.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Select policy that segments dynamic setting
 *
 */
public class FixedDurationSegmentSelectStrategy extends SegmentsSelectStrategy{

    private final static String TAG = "FixedDurationSegmentSelectStrategy";
    /**
     * Target total duration of the fixed-duration template
     */
    private long duration = 0;

    /**
     * The base class gets no picker items; the target duration is compared directly against music
     * point values, so both must use the same time unit.
     */
    public  FixedDurationSegmentSelectStrategy(long duration) {
        super(null);
        this.duration = duration;
    }

    /**
     * Reselect the video track content
     * @param videoTrack
     * @param template
     * @param result
     * @param isForce
     */
    public FixDurationSegmentsStatistic reselectClipsForTemplate(IVideoTrack videoTrack, Template template,
                  List<Long> result, boolean isForce) {
        try {
            // Any missing argument or an empty point list ends early with result -1 and the target
            // duration in the statistic; no clip is touched.
            if (videoTrack == null || template == null || result == null || result.isEmpty()) {
                Debugger.logError(TAG, "reselectClipsForTemplate param error: template null" + (template == null) +
                        ", videoTrack null " + (videoTrack == null) + ", pointList empty:" + (result == null || result.isEmpty()));
                return new FixDurationSegmentsStatistic(-1, duration, "input param error");
            }
            Debugger.logDebug(TAG, "reselectClipsForTemplate, mDuration:" + duration + ", point duration:" + result.get(result.size() -1));
            // A zero or negative target is rejected before it is divided by the clip count below.
            if (duration <= 0) {
                //template duration error
                return new FixDurationSegmentsStatistic(-1, duration, "duration < 0");
            }
            int count = videoTrack.getUserClipCount();
            if (count <= 0) {
                return new FixDurationSegmentsStatistic(-1, duration, "userCount < 0");
            } else if (count == 1) {
                // With one clip no beat matching is done: the clip is trimmed from 0 to the
                // target, which trySetVideoClipTrimPoint cuts back to the file length for a video.
                trySetVideoClipTrimPoint((IVideoClip) videoTrack.getClip(0),0,  duration);
                Debugger.logError(TAG, "reselectClipsForTemplate, single clip");
                return new FixDurationSegmentsStatistic(0, duration,"");
            }
            // Each clip's ideal share; integer division drops the remainder, so the last ideal
            // boundary can fall slightly short of the target. For example, 30s over 3 clips gives
            // 10s, with ideal boundaries at 10s, 20s and 30s.
            long divDuration = duration / count;
            //pad the original point list
            List<Long> completeList = getCompletePointList(videoTrack, result, divDuration);
            Debugger.logDebug(TAG, "reselectClipsForTemplate, pointList:" + JsonUtil.toJson(result)
                    + ", completeList:" + JsonUtil.toJson(completeList));
            //evenly split points
            ArrayList<Long> divPointList = new ArrayList<>(count);
            // Builds one boundary per clip by snapping each multiple of divDuration, index running
            // 1 to count, to the nearest padded point. For example, with 20s over 2 clips and
            // padded points [5, 15, 25], targets 10s and 20s are both ties and resolve to the
            // earlier points 5s and 15s.
            int index = 0;
            while (index < count) {
                index++;
                divPointList.add(completeList.get(findNearestPointIndex(completeList, index * divDuration)));
            }
            //convert point to length
            ArrayList<Long> divLenList = toSegmentDurations(divPointList);
            //First select each video according to divPointLenList
            ArrayList<Long> firstSelectPointLenList = new ArrayList<>();
            Debugger.logDebug(TAG, "reselectClipsForTemplate," +
                    "divPointList:" + JsonUtil.toJson(divPointList) + ",divLenList:" + JsonUtil.toJson(divLenList));
            // Running end of the clips placed so far; each clip starts where the previous clip
            // actually ended, not at its ideal boundary.
            long totalDuration = 0;
            for (int i = 0; i < count; i++) {
                IVideoClip videoClip = (IVideoClip) videoTrack.getClip(i);
                if (videoClip == null) {
                    Debugger.logError(TAG, "reselectClipsForTemplate,needDuration,videoClip" + i + " null");
                    continue;
                }
                long needDuration;
                long startPoint;
                if (i < 1) {
                    startPoint = 0;
                } else {
                    startPoint = firstSelectPointLenList.get(i - 1);
                }
                // The clip is first asked to run from the previous end up to its snapped boundary;
                // images and long enough videos keep exactly that length.
                needDuration = divPointList.get(i) - startPoint;
                long fileDuration = videoClip.getFileDuration();
                boolean onPoint;
                // A video shorter than its share cannot fill it, so its end is moved to the beat
                // nearest where the file runs out, keeping later clips on beat.
                if (!videoClip.isImage() && fileDuration < needDuration) {
                    int currentPointIndex = findNearestPointIndex(completeList, startPoint + fileDuration);
                    needDuration = completeList.get(currentPointIndex) - startPoint;
                    // If the nearest point is at or before the start, the clip would get no length,
                    // so the next point is used. For example, start 10s with a file of 3s: nearest
                    // point 12s gives 2s, and nearest point 14s gives 4s, which is then capped to
                    // 3s.
                    if (needDuration <= 0 && currentPointIndex < completeList.size() - 1) {
                        needDuration = completeList.get(currentPointIndex + 1) - startPoint;
                        Debugger.logDebug(TAG, "reselectClipsForTemplate,needDuration is 0, pointIndex:" + currentPointIndex);
                    }
                    // The length never exceeds the file, even if the chosen beat lies beyond its
                    // end; the clip then ends between beats.
                    if (needDuration >= fileDuration) {
                        needDuration = fileDuration;
                    }
                    onPoint = false;
                    Debugger.logDebug(TAG, "reselectClipsForTemplate, pointIndex:" + currentPointIndex
                            + ",point:" + completeList.get(currentPointIndex));
                } else {
                    // onPoint only feeds the log below; it has no effect on the selection.
                    onPoint = true;
                }
                Debugger.logDebug(TAG, "reselectClipsForTemplate,step2, fileDuration:" + fileDuration + ",needDuration :" + needDuration + ", lastPoint:" + startPoint
                        +",total duration:" + (startPoint + needDuration) + ",isCoincide:" + onPoint
                        +",totalPointDuration:" + totalDuration);
                // The running end advances by the chosen length and is stored as this clip's
                // cumulative end, which the next clip reads as its start.
                totalDuration += needDuration;
                firstSelectPointLenList.add(totalDuration);
            }

            Debugger.logDebug(TAG, "reselectClipsForTemplate, firstSelectPointList:" + JsonUtil.toJson(firstSelectPointLenList));
            //conver point list to duration to fill up
            ArrayList<Long> firstSelectDurationList = toSegmentDurations(firstSelectPointLenList);
            // Converts the ends to lengths and lets fillUpDuration close any gap or overshoot
            // against the target; it also moves the end points in firstSelectPointLenList in
            // place.
            ArrayList<Long> finalDurationLenList = fillUpDuration(videoTrack,  firstSelectPointLenList, firstSelectDurationList);
            // Unlike the other failures this returns null rather than a statistic; no trim point
            // has been changed at this stage.
            if (finalDurationLenList == null || finalDurationLenList.isEmpty()) {
                return null;
            }
            // Each length is applied as trim 0 to length on the clip with the same index, so every
            // clip plays from its file start.
            for (int  i = 0; i < finalDurationLenList.size(); i++) {
                long finalDurationLen = finalDurationLenList.get(i);
                trySetVideoClipTrimPoint((IVideoClip) videoTrack.getClip(i), 0, finalDurationLen);
            }
        } catch (Exception e){
            // Any runtime failure, such as an index beyond a list, becomes a -1 statistic carrying
            // the exception message instead of propagating.
            Debugger.logError(TAG, "reselectClipsForTemplate e:" + e.getMessage());
            return new FixDurationSegmentsStatistic(-1, duration, e.getMessage());
        }

        // Success is reported with the target duration, not the measured sum of the final lengths.
        return new FixDurationSegmentsStatistic(0, duration, "");
    }


    /**
     * Create a default successful statistic.
     */
    public FixDurationSegmentsStatistic createDefaultStatistic() {
        // Result 0 with the target duration and an empty message; getStatistic returns this
        // without running a selection.
        return new FixDurationSegmentsStatistic(0, duration, "");
    }

    /**
     * Padding the music point so that the total number of paddings is greater than the selection
     */
    private List<Long> getCompletePointList(IVideoTrack videoTrack, List<Long> pointList, long divDuration) {
        //pointList: music list, original list
        List<Long> extendPointList = pointList;
        // Pads the beat list so it reaches the target, offers a point per clip, and has no gap
        // longer than divDuration. Example: target 20s, 2 clips, divDuration 10s, points [5, 25]:
        // no repetition is needed since 25 is past 20; gap 5 is kept and gap 20 becomes two 10s
        // gaps, giving lengths [5, 10, 10] and points [5, 15, 25].
        long maxMusicPoint = pointList.get(pointList.size() - 1);
        // When the beats end before the target, the beat pattern is repeated until it reaches past
        // it.
        if (maxMusicPoint < duration) {
            extendPointList = getCyclePointList(duration, pointList);
        }
        Debugger.logDebug(TAG, "getCompletePointList, getCyclePointList completeList:" + JsonUtil.toJson(extendPointList));
        //ensure the size is enough
        int pickeCount = videoTrack.getUserClipCount();
        Debugger.logDebug(TAG, "getCompletePointList, divDuration:" + divDuration + ", size:" + extendPointList.size() + ", picker size:" + pickeCount);
        ArrayList<Long> extendPointLenList = new ArrayList<>();
        // Starts as how many points are still missing for one point per clip; each piece produced
        // by splitting a long gap counts against it.
        int needAddPointCnt = pickeCount - extendPointList.size();
        long lastExtendPoint = 0L;
        for (Long currentPoint : extendPointList) {
            // Works on gaps between consecutive points, the first measured from 0.
            long currentPointLen = currentPoint - lastExtendPoint;
            lastExtendPoint = currentPoint;
            Debugger.logDebug(TAG, "getCompletePointList, need slip currentPoint ? "
                    + (currentPointLen > divDuration) + ", currentPoint:" + currentPoint + ",needAddPointCnt:" + needAddPointCnt);
            // A gap longer than one clip share is cut into whole divDuration pieces followed by
            // the leftover, if any, so no gap stays longer than divDuration.
            if (currentPointLen > divDuration) {
                int addCnt = (int) (currentPointLen/ divDuration);
                Debugger.logDebug(TAG, "getCompletePointList, add divDuration,addCnt:" + addCnt);
                for (int i = 0 ; i < addCnt ; i++) {
                    extendPointLenList.add(divDuration);
                    needAddPointCnt --;
                }
                //surplus part
                long surplusPointLen = currentPointLen - (addCnt * divDuration);
                if (surplusPointLen > 0) {
                    extendPointLenList.add(surplusPointLen);
                    needAddPointCnt --;
                    Debugger.logDebug(TAG, "getCompletePointList, add surplusPointLen:" + surplusPointLen);
                }
            } else {
                extendPointLenList.add(currentPointLen);
            }
        }
        Debugger.logDebug(TAG, "getCompletePointList, needAddPointCnt:" + needAddPointCnt);
        // If points are still missing, extra gaps of exactly divDuration are appended past the
        // last beat.
        if (needAddPointCnt > 0) {
            while (needAddPointCnt > 0) {
                extendPointLenList.add(divDuration);
                needAddPointCnt --;
            }
        }
        // Gaps are summed back into cumulative points, the form findNearestPointIndex works on.
        ArrayList<Long> extendPointAccumulateLen = toCumulativePoints(extendPointLenList);
        Debugger.logDebug(TAG, "getCompletePointList, extendPointLen to completeList:" + JsonUtil.toJson(extendPointAccumulateLen));
        return extendPointAccumulateLen;
    }

    /**
     * Fill space
     *
     * @param videoTrack
     * @param firstSelectPointList
     * @param pointLenList
     * @return
     */
    private ArrayList<Long> fillUpDuration(IVideoTrack videoTrack,  ArrayList<Long> firstSelectPointList,
                                           ArrayList<Long> pointLenList) {
        //fill the missing video
        long lastPoint = firstSelectPointList.get(firstSelectPointList.size() - 1);
        int userVideoCnt = videoTrack.getUserClipCount();
        // Closes a shortfall by walking back from the last clip and lengthening each in turn.
        // Example: target 30s, ends [8, 18, 26], lengths [8, 10, 8], last clip a 10s video: the
        // gap is 4s but only 2s fit, so the ends become [8, 18, 28]; the middle clip then takes
        // the remaining 2s if its file allows, giving [8, 20, 30].
        if (lastPoint < duration) {
            int currentIndex = userVideoCnt - 1;
            // Stops once the target is reached or every clip has been tried; a clip already at its
            // file length adds nothing and the next earlier one is tried.
            while (lastPoint < duration && currentIndex >=0) {
                IVideoClip videoClip = (IVideoClip) videoTrack.getClip(currentIndex);
                if (videoClip == null) {
                    Debugger.logError(TAG ,"fillUpDuration,needDuration,videoClip" + currentIndex + " null");
                    currentIndex --;
                    continue;
                }
                long currentLen = pointLenList.get(currentIndex);
                // The gap is recomputed from the current last end, which earlier rounds have
                // already pushed forward.
                long needDuration = duration - firstSelectPointList.get(firstSelectPointList.size() - 1);
                Debugger.logDebug(TAG ,"fillUpDuration,needDuration:" + needDuration+ ",currentPointLen:" + currentLen );
                long fileDuration = videoClip.getFileDuration();
                // A video can only grow up to its file length; an image grows by the whole gap.
                if (!videoClip.isImage() && fileDuration< currentLen + needDuration) {
                    needDuration = fileDuration - currentLen;
                }
                //Set the length after final padding
                pointLenList.set(currentIndex, currentLen + needDuration);
                Debugger.logDebug(TAG ,"fillUpDuration,real duration:" + needDuration);
                pointLenList.set(currentIndex, currentLen + needDuration);
                // Every end point from this clip onward moves by the same amount; the index counts
                // from the end of the list, so clip j maps to its tail entry when the list holds
                // one end per clip.
                for (int j = currentIndex; j < userVideoCnt; j ++) {
                    int startIndex = firstSelectPointList.size()- (userVideoCnt - j);
                    long newPoint = firstSelectPointList.get(startIndex) + needDuration;
                    firstSelectPointList.set(startIndex, newPoint);
                    Debugger.logDebug(TAG ,"fillUpDuration,set firstSelectPointList,startIndex:" + startIndex + ", new point:" + newPoint);
                }
                lastPoint = firstSelectPointList.get(firstSelectPointList.size() - 1);
                currentIndex --;
            }
        } else if (lastPoint > duration){
            // On overshoot only the last clip is shortened, and only if it is longer than the
            // excess; otherwise it is left alone and the total stays above the target.
            long exceedDuration = lastPoint - duration;
            long lastPointLen = pointLenList.get(pointLenList.size() - 1);
            if (lastPointLen > exceedDuration) {
                lastPointLen-=exceedDuration;
            }
            pointLenList.set(pointLenList.size() - 1, lastPointLen);
        }

        Debugger.logDebug(TAG ,"fillUpDuration,final pointList:" + JsonUtil.toJson(firstSelectPointList) + ",final pointLenList:" + pointLenList);
        // Returns the adjusted lengths in clip order; the cumulative list is not returned but has
        // been updated in place when lengthening.
        return pointLenList;
    }

    /**
     * Appends copies of the beat pattern, each shifted by one more multiple of its last point.
     * Example: points [4, 8] for 20s: period 8, remaining 12, cycleCnt 1, giving [4, 8, 12, 16,
     * 20, 24]. Points [4, 10] for 15s give [4, 10, 14, 20], because the point 10 exceeds the
     * remaining 5 and ends the round.
     */
    private List<Long> getCyclePointList(long expectDuration, List<Long> pointList) {
        long pointDuration = pointList.get(pointList.size() - 1);
        ArrayList<Long> cyclePointList = new ArrayList<>();
        long remainingDuration = expectDuration - pointDuration;
        // A list already past the target is returned as is.
        if (remainingDuration < 0) {
            return pointList;
        }
        int cycleCnt = (int) (remainingDuration/pointDuration);
        Debugger.logDebug(TAG, "getCyclePointList, cycleDuration:" + remainingDuration + ", pointDuration:" + pointDuration
                + ", cycleCnt:" + cycleCnt);
        int currentCycle = 0;
        // Runs cycleCnt + 1 rounds so the repeated points reach beyond the remainder instead of
        // stopping short of it.
        while(currentCycle < cycleCnt + 1) {
            for (Long point : pointList) {
                long newPoint = point + (currentCycle + 1) * pointDuration;
                cyclePointList.add(newPoint);
                Debugger.logDebug(TAG, "getCyclePointList, add new Point:" + newPoint);
                // The test uses the unshifted point, so every round stops at the same position:
                // right after adding the first point whose original value exceeds the remainder.
                if (remainingDuration - point < 0) {
                    break;
                }
            }
            currentCycle++;
        }
        ArrayList<Long> ret = new ArrayList<>();
        ret.addAll(pointList);
        ret.addAll(cyclePointList);
        return ret;
    }

    /**
     * Null input is logged and yields null; an empty list yields an empty list.
     */
    private ArrayList<Long> toSegmentDurations(ArrayList<Long> cumulativePoints) {
        //[1,3,4,7,9]
        //[1,2,1,3,2]
        if (cumulativePoints == null) {
            Debugger.logError(TAG, "List is null!");
            return null;
        }
        long last = 0;
        ArrayList<Long> pointLenList  = new ArrayList<>();
        for (long point: cumulativePoints) {
            pointLenList.add(point - last);
            last = point;
        }
        return pointLenList;
    }

    /**
     * Inverse of toSegmentDurations, with the same null and empty handling.
     */
    private ArrayList<Long> toCumulativePoints(ArrayList<Long> durations) {
        //[1,2,1,3,2]
        //[1,3,4,7,9]
        if (durations == null) {
            Debugger.logError(TAG, "List is null!");
            return null;
        }
        long total= 0;
        ArrayList<Long> cumulativePoints  = new ArrayList<>();
        for (long duration: durations) {
            total+=duration;
            cumulativePoints.add(total);
        }
        return cumulativePoints;
    }

    /**
     * Resets the clip to normal speed and trims it to start through start + duration, cut back to
     * the file length for videos. A video is first opened to its full file range before the new in
     * and out points are set.
     */
    private void trySetVideoClipTrimPoint(IVideoClip videoClip, long start, long duration) {
        double speed = videoClip.getSpeed();
        if (speed != 1) {
            Debugger.logError(TAG, "trySetVideoClipTrimPoint video clip is not origin speed" + speed
                    + "," + videoClip.getSrcFilePath());
        }
        //unify speed
        videoClip.setSpeed(1);
        //trim
        long trimOut = start + duration;
        if (!videoClip.isImage()) {
            long fileDuration = videoClip.getFileDuration();
            if (trimOut > fileDuration) {
                trimOut = fileDuration;
            }
            videoClip.setTrimInPoint(0, true);
            videoClip.setTrimOutPoint(fileDuration, true);
            videoClip.setTrimInPoint(start, true);
            videoClip.setTrimOutPoint(trimOut, true);
            Debugger.logDebug(TAG, "trySetVideoClipTrimPoint video clip got trimOut" +trimOut + ",fileDuration:" + fileDuration);
        } else {
            // Images take their length from the out point alone and start at 0 whatever start is.
            videoClip.setTrimInPoint(0, true);
            videoClip.setTrimOutPoint(trimOut, true);
        }
    }

    @Override
    public SegmentsSelectStatistic getStatistic() {
        return createDefaultStatistic();
    }

    /**
     * Passes the raw point list through unchecked, so its elements must be Long values.
     */
    @Override
    public SegmentsSelectStatistic selectClips(IVideoTrack videoTrack, Template template, List pointList, boolean isForce) {
        return reselectClipsForTemplate(videoTrack, template, pointList, isForce);
    }


    /**
     * Outcome of a selection: result 0 on success or -1 on failure, the target duration and an
     * error text.
     */
    public static class FixDurationSegmentsStatistic extends SegmentsSelectStatistic {

        /**
         * Reselect the result
         *
         * @see -1: An exception occurred during the replacement of the material
         * @see 0: Selection successful
         */
        public int result = 0;

        /**
         * Filled from the strategy's target duration, not from the lengths actually applied.
         */
        public long resultDuration = 0;

        /**
         * Selectively Exception Information
         */
        public String errMessage = "";

        public FixDurationSegmentsStatistic(int result, long durationBefore, String errMessage) {
            this.result = result;
            this.resultDuration = durationBefore;
            this.errMessage = errMessage;
        }

        @Override
        public String toString() {
            return "FixDurationSegmentsStatistic{" +
                    "result=" + result +
                    ", resultDuration=" + resultDuration +
                    ", errMessage='" + errMessage + '\'' +
                    '}';
        }
    }

    /**
     * Fixed Duration Selection Strategy: Configuration Information Processing
     */
    public static class DurationConfig {


        /**
         * Zone boundaries in microseconds, the unit the labels below divide by to print seconds;
         * zone i covers rangeBounds[i] up to but not including rangeBounds[i + 1].
         */
        private static long[] rangeBounds = new long[]{
                0, 15 * 1000 * 1000, 20 * 1000 * 1000, 30 * 1000 * 1000, 45 * 1000 * 1000,
                60 * 1000 * 1000, 90 * 1000 * 1000, Long.MAX_VALUE};

        /**
         * Selectable target durations; option i is offered in zone i and in every higher zone.
         */
        private static long[] durationOptions = new long[]{
                10 * 1000 * 1000, 15 * 1000 * 1000, 20 * 1000 * 1000, 30 * 1000 * 1000,
                45 * 1000 * 1000, 60 * 1000 * 1000, 90 * 1000 * 1000};

        /**
         * Labels are read from the application's resources when the class is first loaded, so the
         * application instance must exist by then; entry i labels option i.
         */
        private static String[] durationLabels = new String[]{
                BaseApplication.getInstance().getResources().getString(R.string.editor_duration_short_video),
                BaseApplication.getInstance().getResources().getString(R.string.editor_duration_friend_coil),
                BaseApplication.getInstance().getResources().getString(R.string.editor_duration_short_video),
                BaseApplication.getInstance().getResources().getString(R.string.editor_duration_short_video),
                BaseApplication.getInstance().getResources().getString(R.string.editor_duration_short_video),
                BaseApplication.getInstance().getResources().getString(R.string.editor_duration_wx_or_short_video),
                BaseApplication.getInstance().getResources().getString(R.string.editor_duration_long_video),
        };

        /**
         * Shared by all instances and filled once by the static block; the zones do not overlap,
         * so the map's iteration order does not change any lookup.
         */
        private static HashMap<DurationTimeZone, List<DurationBean>> zoneBeans = new HashMap<>();

        static {
            initZones();
        }

        private long duration;
        private boolean capped;
        /**
         * Filled by updateBeans and handed out directly by getBeans.
         */
        private List<DurationBean> selectedBeans = new ArrayList<>();

        public DurationConfig(int templateId, long duration, boolean capped) {
            this.capped = capped;
            updateBeans(duration);
            this.duration = duration;
        }

        /**
         * Selects the choices of the zone holding the duration, after capping it at 30s when
         * capped is set. Example: 50s falls in the 45s to 60s zone and offers 10s to 45s; capped,
         * it becomes 30s and the choices stop at 30s. A negative duration matches no zone and
         * leaves the list empty.
         */
        private void updateBeans(long duration) {
            if (capped && duration > 30 * 1000 * 1000) {
                duration = 30 * 1000 * 1000;
            }
            for (Map.Entry<DurationTimeZone, List<DurationBean>> entry : zoneBeans.entrySet()) {
                DurationTimeZone timeZone = entry.getKey();
                if (duration >= timeZone.getMinDuration() && duration < timeZone.getMaxDuration()) {
                    selectedBeans.clear();
                    selectedBeans.addAll(entry.getValue());
                }
            }
        }

        /**
         * Builds one zone per option: zone i spans rangeBounds[i] to rangeBounds[i + 1] and offers
         * options 0 through i. For example zone 3, 30s to 45s, offers 10s, 15s, 20s and 30s.
         */
        private static final void initZones() {
            for (int i = 0; i < durationOptions.length; i++) {
                // These length checks do not depend on i, so a mismatch stops the build on its
                // first pass and leaves the map empty.
                if (durationOptions.length > rangeBounds.length) {
                    break;
                }
                if (durationOptions.length != durationLabels.length) {
                    break;
                }
                DurationTimeZone timeZone = new DurationTimeZone();
                timeZone.setMinDuration(rangeBounds[i]);
                timeZone.setMaxDuration(rangeBounds[i + 1]);

                List<DurationBean> timBeans = new ArrayList<>();
                timBeans.clear();
                for (int j = 0; j <= i; j++) {
                    DurationBean item = new DurationBean();
                    // Start time holds the option in whole seconds, such as "10s", and end time
                    // holds the label text.
                    item.setStartTime(durationOptions[j] / (1000 * 1000) + "s");
                    item.setEndTime(durationLabels[j]);
                    item.setDuration(durationOptions[j]);
                    timBeans.add(item);
                }
                zoneBeans.put(timeZone, timBeans);
            }
        }

        /**
         * Returns the live list, so changes by the caller affect this config.
         */
        public List<DurationBean> getBeans() {
            return selectedBeans;
        }

        /**
         * Get Duration
         */
        public long getAdjustedDuration() {
            // Snaps the duration, capped at 30s when capped is set, down to the start of its zone;
            // values of 15s or less come back unchanged. Example: 50s gives 45s, 16s gives 15s,
            // and 12s stays 12s.
            long zoneDuration = duration;
            if (capped && zoneDuration > 30 * 1000 * 1000) {
                zoneDuration = 30 * 1000 * 1000;
            }
            for (Map.Entry<DurationTimeZone, List<DurationBean>> entry : zoneBeans.entrySet()) {
                DurationTimeZone timeZone = entry.getKey();
                if (zoneDuration > (15 * 1000 * 1000)) {
                    if (zoneDuration >= timeZone.getMinDuration() && zoneDuration < timeZone.getMaxDuration()) {
                        zoneDuration = timeZone.getMinDuration();
                        break;
                    }
                }
            }
            return zoneDuration;
        }
    }
}
