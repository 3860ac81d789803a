/*
 * Classifies a video track at construction and chooses a duration value for it. Clips whose video
 * type is 1 are counted as images; the track is pure image only when every clip is one. Pure-image
 * tracks take their duration from a static table keyed by image count, and all other non-empty
 * tracks get 5000000. Null or empty tracks leave every field zero or false. The getters only read
 * the values fixed by the constructor.
 */
package com.coloros.videoeditor.util;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 是否为纯图片模板的时长业务逻辑
 */
public class PureImageDurationUtil {
    private final String tag = "PureImageDurationUtil";
    private int imageClipCount = 0;
    private boolean pureImage = false;
    private long duration = 0;
    private static long[] clipCounts = {1,2,3,4,5};
    /**
     * Paired with clipCounts by index; counts above 5 have no entry and fall back to the default.
     */
    private static long[] durations = {20000000,10000000,8000000,6000000,6000000};
    private static HashMap<Long, Long> durationMap = new HashMap<>();


    static {
        // The table is filled once, at class load, before any constructor runs.
        initDurationMap();
    }

    public PureImageDurationUtil(IVideoTrack videoTrack){
        if(videoTrack == null){
            pureImage = false;
            imageClipCount = 0;
            duration = 0;
            return;
        }
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        if(videoClipList == null || videoClipList.size() == 0){
            Debugger.logDebug(tag,"PureImageDurationUtil videoClipList is mull");
            pureImage = false;
            imageClipCount = 0;
            duration = 0;
            return;
        }
        for(int i =0 ; i < videoClipList.size() ; i++){
            IVideoClip videoClip = videoClipList.get(i);
            // 1 为图片类型
            if (videoClip.getVideoType() == 1){
                imageClipCount++;
            }
        }
        // The list is non-empty here, so one non-image clip makes the track mixed.
        pureImage = (imageClipCount == videoClipList.size());
        if(!pureImage){
            duration = 5*1000000;   // default duration
            return;
        }
        // Each miss writes the default and a hit breaks, so the result is the match or 5000000.
        // The Long key is unboxed and compared numerically with the int count. Example: 3 images
        // give 8000000, 7 images give 5000000.
        for (Map.Entry<Long, Long> entry : durationMap.entrySet()) {
            if (entry.getKey() == imageClipCount) {
                duration = entry.getValue();
                break;
            } else {
                duration = 5*1000000;  // default duration
            }
        }
    }

    private static final void initDurationMap() {
        int len = clipCounts.length;
        // If the arrays differ in length the map stays empty and every pure-image track gets the
        // default.
        if (len != durations.length) {
            return;
        }
        for (int i = 0; i < len; i++) {
            durationMap.put(clipCounts[i], durations[i]);
        }
    }

    public int getImageClipCount() {
        return imageClipCount;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPureImage() {
        return pureImage;
    }
}
