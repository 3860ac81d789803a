/*
 * Trims the clips of a video track so their cut points land on music points and their total length
 * stays within a duration taken from the template. The constructor builds one SegmentInfo per
 * picked item, holding the trim range each clip is reset to, and shortens ranges well above the
 * average length. reselectClipsForTemplate resets the clips and walks them in order through
 * fitClipToPoints. That walk carries a running timeline time and an absolute point index that
 * wraps around the point list, and it retries with more allowed point reduction until the track
 * fits or nothing can shrink. trySetTrimOut turns timeline lengths into source trim points using
 * clip speed.
 */
package com.coloros.videoeditor.template.clip;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.story.data.Label;
import com.coloros.videoeditor.story.data.LabelClip;
import com.coloros.videoeditor.template.data.MusicInfo;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.template.data.TemplateRecommendInfo;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 此策略保证跳过段落时不破坏前面已有片段的相对位置关系
 * (除非片段按照音乐点来做，被音乐点完全截断）
 * 即中间如果有片段（非结尾）匹配不上点，那么会出现跳过也无法匹配的情况
 */
public class CompleteSegmentsStrategy extends SegmentsSelectStrategy {

    private static final String TAG = "CompleteSegmentsStrategy";

    /**
     * Trim range each clip is restored to, keyed by source path; a later picker item with the same
     * path replaces an earlier one, and the restore methods leave clips whose path is missing
     * untouched.
     */
    private HashMap<String, SegmentInfo> segmentInfos = new HashMap<>();


    /**
     * Result of one selection; round holds the reduction value after the final loop pass, one past
     * the value last used, because the loop increments it before deciding to stop.
     */
    public static class CompleteSegmentsStatistic extends  SegmentsSelectStatistic{
        public int round = 0;//截取轮次
    }

    /**
     * Returns a new, empty statistic, not the result of the last selection.
     */
    @Override
    public SegmentsSelectStatistic getStatistic(){
        return createStatistic();
    }
    /**
     * Delegates to reselectClipsForTemplate, so pointList is read as Long music point times.
     */
    @Override
    public SegmentsSelectStatistic selectClips(IVideoTrack track, Template template,List pointList, boolean isEffectMusic) {
        return reselectClipsForTemplate(track,template,pointList,isEffectMusic);
    }


    public CompleteSegmentsStrategy(ArrayList<PickerUtils.PickerItemInfo> pickerItems){
        this(pickerItems,null);
    }

    public CompleteSegmentsStrategy(ArrayList<PickerUtils.PickerItemInfo> pickerItems, Collection<Integer> hashSet){
        super(pickerItems);
        // A null collection leaves labels null, which makes every highlight clip match in
        // SegmentInfo.
        HashSet<Integer> labels = null;
        if(hashSet!=null){
             labels = new HashSet<>();
             labels.addAll(hashSet);
        }
        long totalDuration = 0 ;
        if(pickerItems!=null){
            for(PickerUtils.PickerItemInfo pickerItem :pickerItems){
                if(pickerItem != null) {
                    SegmentInfo segmentInfo = new SegmentInfo(pickerItem, labels);
                    segmentInfos.put(pickerItem.srcFilePath, segmentInfo);

                    // Sums the chosen range lengths rather than whole file lengths, so the average
                    // used below reflects highlight ranges.
                    totalDuration += segmentInfo.getDuration();
                }
            }
        }

        solveSegmentsTooLong(segmentInfos, totalDuration);
    }
    /**
     * 把超过平均时长1.2倍的segment截短到该时长
     */
    private void solveSegmentsTooLong(HashMap<String, SegmentInfo> segmentInfos,long totalDuration){
        // The limit is 1.2 times the mean segment length; for segments of 10, 2 and 3 the mean is
        // 5 and the limit 6, so only the first is cut to trimIn plus 6.
        long limit = (long) ((double)totalDuration / (double)segmentInfos.size() * 1.2f);
        for (SegmentInfo info : segmentInfos.values()) {
            long duration = info.getDuration();
            if(duration > limit){
                Debugger.logDebug(TAG,"solveSegmentsTooLong:" +info.pickerItem.srcFilePath+",targetDuration = "+limit);
                // Only trimOut moves, so the start of the chosen range is kept.
                info.trimOut = info.trimIn + limit;
            }
        }
    }

    private void restoreAllClipsToOriginal(IVideoTrack track) {
        restoreClipsFrom(track,0);
    }

    /**
     * Resets clips from index from to the end of the track to their stored ranges, undoing an
     * earlier fit attempt; clips before from keep their fitted trims.
     */
    private void restoreClipsFrom(IVideoTrack track, int from) {
        int count = track.getClipCount();
        for (int i = from; i < count; i++) {
            IVideoClip videoClip = (IVideoClip) track.getClip(i);
            SegmentInfo pickerItem = segmentInfos.get(videoClip.getSrcFilePath());
            if(pickerItem !=null) {
                applyTrimPoints(pickerItem, videoClip);
            }else{
                Debugger.logError(TAG,"restoreAllClipToOriginal,"+videoClip.getSrcFilePath()  + "got null pickerItem");
            }
        }
    }

    private void applyTrimPoints(SegmentInfo pickerItem, IVideoClip videoClip) {
        videoClip.setTrimInPoint(pickerItem.trimIn, true);
        videoClip.setTrimOutPoint(pickerItem.trimOut,true);
    }

    /**
     * 计算如何跳过音乐点（来保证视频能够选满)。
     */
    private int computeSkipMusicPoint(IVideoTrack track,List<Long> pointList,int recommendIndex){
        int count = track.getClipCount();
        final int pointCount = pointList.size();
        long lastPoint = pointList.get(pointCount - 1);
        long longest = 0;
        for (int i = 0; i < count; i++) {
            long duration = track.getClip(i).getDuration();
            longest = Math.max(duration, longest);
        }
        // Counts how many whole music lengths the longest clip covers, keeps one less, and
        // converts that to points; with 8 points ending at 30, a clip of 100 gives 3, skip 2 and
        // 16 points, while any clip under 60 gives 0.
        int skip = (int) (longest / lastPoint);
        if(skip > 1){
            skip--;
        }else{
            skip = 0;
        }
        int skipPoint = skip*pointCount;
        if(skipPoint < 0 ){
            skipPoint = 0;
        }
        Debugger.logDebug(TAG, "computeSkipMusicPoint:" + skipPoint + ",lonest = " + longest);
        return skipPoint;
    }




    public CompleteSegmentsStatistic reselectClipsForTemplate(IVideoTrack track,Template template, List<Long> pointList, boolean isMusicSyncStatus){
        Debugger.logDebug(TAG, "reselectClipsForTemplate start");

        // Any null argument returns null before a clip is modified.
        if(pointList == null || track == null || template == null){
            Debugger.logError(TAG,"reselectClipsForTemplate failed for null params" + (pointList == null) +  (track == null) + (template == null));
            return null;
        }
        long start = System.currentTimeMillis();

        TemplateRecommendInfo recommendInfo = template.getRecommendInfo();
        Debugger.logDebug(TAG,"reselectClipsForTemplate recommendInfo:" + recommendInfo);
        long  recommendDuration = 0;
        long singlePicDuration = 0;
        // Music templates take the target length from the music, staying 0 without music info;
        // other templates need recommend info with a non-negative duration, which also supplies
        // the single picture duration.
        if(template.isMusicTemplate()){
            MusicInfo musicInfo = template.getMusicInfo();
            if(musicInfo != null){
                recommendDuration = musicInfo.getDuration();
            }
        }else {
            if(recommendInfo != null && recommendInfo.getDuration() >=0) {
                recommendDuration = recommendInfo.getDuration();//用于截取长度
                singlePicDuration = recommendInfo.getSinglePictureDuration();
            }else{
                Debugger.logError(TAG,"reselectClipsForTemplate recommendInfo is illegal:" + recommendInfo);
                return null;
            }
        }
        int count = pointList.size();


        int recommendIndex = findRecommendPointIndex(pointList, recommendDuration);
        Debugger.logDebug(TAG, "pointList = " + pointList);
        Debugger.logDebug(TAG,"reselectClipsForTemplate, count = " + count + ",recommendDuration = " + recommendDuration+",recommendIndex = " + recommendIndex + ",singlePicDuration = " + singlePicDuration);


        int clipCount = track.getClipCount();
        // A lone clip of video type 1 gets only a length and no point fitting: the single picture
        // duration, or the recommended duration when that is not positive.
        if (clipCount == 1 && ((IVideoClip) track.getClip(0)).getVideoType() == 1) {
            IVideoClip clip = (IVideoClip) track.getClip(0);
            //图片
            long picDuration = singlePicDuration;
            if(picDuration <= 0) {
                picDuration = recommendDuration;
                // A fallback length above 10000000 is replaced by the point value at the index
                // findNearestPointIndex returns for 10000000.
                if (picDuration > 10000000L) {
                    picDuration = pointList.get(findNearestPointIndex(pointList, 10000000L));
                }
            }
            trySetTrimOut(picDuration, clip);
            Debugger.logDebug(TAG,"reselectClipsForTemplate, deal single picture,picDuration:"+picDuration);
            CompleteSegmentsStatistic statistic = new CompleteSegmentsStatistic();
            statistic.round = 0;
            return statistic;//1次就匹配完成
        }else if(clipCount < 2){
            return null;
        }

        //普通情况
        if(clipCount >= recommendIndex){//手机上素材点不够长，则直接用音乐点
            restoreAllClipsToOriginal(track);
            setAllClipsAsSinglePoint(pointList, track);
            Debugger.logDebug(TAG, "reselectClipsForTemplate end,time:"+(System.currentTimeMillis()-start));
            return null;// 1次就匹配完成
        }


        restoreAllClipsToOriginal(track);//保证素材回到原始状态
        // Largest number of points a first-fitted clip still spans past its starting point in this
        // pass.
        AtomicInteger maxPoint = new AtomicInteger(0);
        int tryRound = computeSkipMusicPoint(track, pointList, recommendIndex);
        boolean fitted = false;

        // Each round refits all clips with one more point of allowed reduction. It stops when the
        // track fits, or when no clip spanned a point past its start, since more reduction cannot
        // shorten it further.
        while (!fitted) {
            // Absolute point index and timeline end for this pass, both restarting at zero.
            int pointIndex = 0;
            int i = 0;
            long time = 0;
            while (i < clipCount) {
                IVideoClip clip = (IVideoClip) track.getClip(i);

                // Clip i is fitted with the full reduction and counted in maxPoint; the clips
                // after it are then fitted with one point less.
                SetClipResult result = fitClipToPoints(clip, pointList, pointIndex, tryRound, maxPoint, time);
                time = result.time;
                pointIndex = result.pointIndex;

                if (time > recommendDuration)//每次逐个检查，如果超过直接退出。 剩下的由模板补
                    break;
                i++;
                fitRemainingClips(i, clipCount, track, pointList, tryRound - 1, result, recommendDuration);//剩下的用原点(如果大前提是保证中间不乱，就要用这个兜底)
                if(track.getDuration()<= recommendDuration) {
                    fitted = true;
                    break;
                }
                // The rest overshot, so clips after i are reset and the next iteration fits clip
                // i+1 from where clip i ended; clips 0 to i keep their trims.
                restoreClipsFrom(track, i);
            }
            tryRound++;//剪辑满音乐点完成，以整圈来算
            Debugger.logVerbose(TAG,"\n next round:" + tryRound + "maxPoint = " + maxPoint.get());
            if(maxPoint.get() > 0 && track.getDuration() > recommendDuration) {
                maxPoint.set(0);
                // The whole track is reset because the next pass starts again from clip 0 at time
                // 0.
                restoreAllClipsToOriginal(track);
            }else{
                break;
            }
        }

        Debugger.logDebug(TAG,"reselectClipsForTemplate end"+(System.currentTimeMillis()-start) + ",final round = " + tryRound);
        CompleteSegmentsStatistic statistic = new CompleteSegmentsStatistic();
        statistic.round = tryRound;
        return statistic;
    }

    public CompleteSegmentsStatistic createStatistic() {
        return new CompleteSegmentsStatistic();
    }

    /**
     * Chains each result into the next clip; a negative reduction counts as 0, maxPoint is not
     * tracked, and it stops once the running time passes recommendDuration, leaving later clips as
     * they were.
     */
    private void fitRemainingClips(final int remainClips, int end,IVideoTrack track, List<Long> pointList,int tryRound,SetClipResult setClipResult,long recommendDuration) {
        SetClipResult last = setClipResult;
        if(tryRound < 0){
            tryRound = 0;
        }

        for(int i = remainClips; i <end;i++){
            IVideoClip clip = (IVideoClip) track.getClip(i);
            last = fitClipToPoints(clip,pointList,last.pointIndex,tryRound,null,last.time);
            if(last.time > recommendDuration)
                break;
        }
    }

    /**
     * @param reducePoint skip
     */
    private SetClipResult fitClipToPoints(IVideoClip clip, List<Long> pointList, int pointIndex, int reducePoint, AtomicInteger maxPoint, long time) {
        SetClipResult result = new SetClipResult();
        long duration = clip.getDuration();

        //转成step
        final int pointCount = pointList.size();
        // Absolute index k means time (k / pointCount) * lastPoint + pointList[k % pointCount], so
        // the list repeats end to end; with points 2, 4, 6 index 3 is 8.
        int step = pointIndex % pointCount;
        long round = pointIndex / pointCount;

        // A clip ending before the next point keeps its full length and does not consume a point.
        if(time + duration < round * pointList.get(pointCount - 1) + pointList.get(step)){//循环为了处理手机视频过长的情况，比如过2分钟，进行一个音乐点尺的截取
            result.time = time + duration;
            result.pointIndex = pointIndex;
            return result;
        }


        //否则，匹配一个音乐点
        int fitPointIndex = pointIndex;
        // Advances to the last absolute point at or before the clip's end; with points 2, 4, 6,
        // time 0, index 0 and a clip of 5 it stops at index 1, time 4. Each wrap adds lastPoint to
        // the time, which is what ends the loop.
        while(true){
            int nextStep = fitPointIndex+1;
            long lTime = nextStep/pointCount * pointList.get(pointCount-1) + pointList.get(nextStep % pointCount);
            if(lTime > time + duration){
                fitPointIndex = nextStep - 1;
                break;
            }else{
                fitPointIndex = nextStep;
            }
        }

        // Moves the chosen point back by at most reducePoint but never before pointIndex; in the
        // example a reduction of 1 gives index 0 and length 2, and reduce then holds the points
        // the clip still spans past its start.
        int reduce = fitPointIndex - pointIndex;
        if(reduce > reducePoint){
            reduce = reducePoint;
        }
        Debugger.logVerbose(TAG, "fitToPointIndex:" + fitPointIndex + ",pointIndex:" + pointIndex+"src = "+clip.getSrcFilePath()+",reducePoint = "+reduce);
        fitPointIndex = fitPointIndex - reduce;
        reduce = fitPointIndex - pointIndex;
        if(maxPoint != null){
            if(reduce > maxPoint.get())
                maxPoint.set(reduce);
        }
        long targetDuration = fitPointIndex / pointCount * pointList.get(pointCount-1) + pointList.get(fitPointIndex % pointCount) - time;
        Debugger.logVerbose(TAG, "targetDuration = " + targetDuration);
        // The file may be too short for targetDuration, so time advances by the length actually
        // set.
        long duration2 = trySetTrimOut(targetDuration, clip);

        // The next clip has to reach a later point than the one this clip ended on.
        result.pointIndex = fitPointIndex + 1;
        result.time = time + duration2;
        return result;
    }

    private long clampTrimOut(IVideoClip videoClip,long trimOut){
        // Only file type 0 is clamped to the file duration. The trim out point set is returned.
        if(videoClip.getFileType()==0 && trimOut > videoClip.getFileDuration()){
            trimOut = videoClip.getFileDuration();
        }
        videoClip.setTrimOutPoint(trimOut, true);
        return trimOut;
    }

    /**
     * Clip i ends at absolute point i, wrapping after the last point. Trim in is reset to 0, and
     * each target is measured from the real length so far, so a clip that falls short leaves the
     * gap to the next; with points 2, 4, 6 the fourth clip targets 8 minus the time so far.
     */
    private void setAllClipsAsSinglePoint(List<Long> pointList, IVideoTrack track) {
        Debugger.logDebug(TAG,"setAllClipsAsSinglePoint");
        int count = track.getClipCount();
        final int pointCount = pointList.size();
        long lastPoint = pointList.get(pointCount - 1);

        long maxDuration = 0;
        for(int i=0;i<count;i++) {
            int index = i % pointCount;
            long times = i / pointCount;
            IVideoClip clip = (IVideoClip) track.getClip(i);
            clip.setTrimInPoint(0, false);

            long needTime = pointList.get(index);
            long target = times * lastPoint;
            needTime = target + needTime;

            long duration = needTime - maxDuration;
            maxDuration += trySetTrimOut(duration, clip);
        }
    }


    /**
     * Multiplies the timeline length by speed to get source time, sets trimOut from the current
     * trim in, and returns the timeline length actually applied after clamping. At speed 2 a
     * request of 3 asks for 6 of source, and if only 4 remain it returns 2. Speed 0 is treated as
     * 1.
     */
    private long trySetTrimOut(long duration,IVideoClip clip){
        double speed = clip.getSpeed();
        if (speed == 0.0) {
            Debugger.logError(TAG,"trySetTrimOut video clip got speed 0" + speed+","+clip.getSrcFilePath());
            speed = 1.0;
        }
        long trimOut =(long) (duration * speed) + clip.getTrimIn();

        trimOut = clampTrimOut(clip, trimOut);
        return (long)((trimOut - clip.getTrimIn())/ speed);
    }

    /**
     * Returns the first point at or past the recommended duration, else the last index; with
     * points 2, 4, 6, a duration of 5 gives 2 and 7 also gives 2.
     */
    private int findRecommendPointIndex(List<Long> pointList, long recommendDuration){
        int count = pointList.size();
        for(int i = 0; i < count; i++){
            if(pointList.get(i) >= recommendDuration){
                return i;
            }
        }
        Debugger.logWarning(TAG, "findRecommendPointIndex , got count - 1");
        count--;
        return count;
    }



    /**
     * time is the timeline end after a clip; pointIndex is the absolute point index the next clip
     * has to reach.
     */
    private static class SetClipResult{
        long time;
        int pointIndex;
    }

    /**
     * trimIn and trimOut hold the source range a clip is restored to.
     */
    private static class SegmentInfo {

        PickerUtils.PickerItemInfo pickerItem;
        long trimOut = 0;
        long trimIn = 0;


        public SegmentInfo(PickerUtils.PickerItemInfo pickerItem,HashSet<Integer> requireLabels){
            this.pickerItem = pickerItem;
            if(this.pickerItem.highlightClips != null){
                LabelClip best = null;
                // The longest highlight carrying a required label wins, the first one on ties; if
                // none matches, both bounds stay 0 and the segment has zero length.
                for(LabelClip highlightClip : this.pickerItem.highlightClips){
                    if(highlightClip != null) {
                        if(matchesLabels(highlightClip,requireLabels)){
                            if(best == null){
                                best = highlightClip;
                            }
                            if(highlightClip.duration > best.duration){
                                best = highlightClip;
                            }
                        }
                    }
                }
                if(best!=null){
                    trimIn = best.startTime;
                    trimOut = best.endTime;
                }
            }else{
                // Without highlights, a picture gets the fixed range 0 to 3000000. A video gets
                // its full duration, read from the file when the item reports none, with 100000 as
                // the last fallback.
                if(this.pickerItem.isPicture()){
                    trimIn = 0;
                    trimOut = 3000000L;
                }else{
                    trimIn = 0;
                    trimOut = pickerItem.duration;
                    if(trimOut <=0){
                        trimOut = FileConvertUtil.getVideoFileDuration(pickerItem.srcFilePath);
                    }
                    if(trimOut <= 0){
                        trimOut = 100000;
                        Debugger.logError(TAG,"duration got 0 :"+pickerItem.srcFilePath);
                    }
                }
            }
        }

        public long getDuration(){
            return trimOut - trimIn;
        }

        /**
         * A null label set matches every clip; otherwise one label of the highlight clip found in
         * the set is enough.
         */
        boolean matchesLabels(LabelClip highlightClip, HashSet<Integer> requireLabels){
            if(requireLabels == null){
                return true;
            }
            if(highlightClip != null && highlightClip.getLabelList()!=null) {
                for (Label label : highlightClip.getLabelList()) {
                    if(label !=null) {
                        if (requireLabels.contains(label.label)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

    }
}
