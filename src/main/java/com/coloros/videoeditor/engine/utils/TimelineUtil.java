package com.coloros.videoeditor.engine.utils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;

public class TimelineUtil {

    /**
     * A timeline is invalid when there is none or it has no video track to edit.
     */
    public static boolean isInvalid(ITimeline timeline) {
        return timeline == null || timeline.getVideoTrackCount() <= 0 || timeline.getVideoTrack(0) == null;
    }

    /**
     * A timeline is empty when it is invalid or its main video track holds no clip.
     */
    public static boolean isEmpty(ITimeline timeline) {
        return isVideoTrackEmpty(timeline);
    }

    /**
     * isVideoTrackEmpty.
     *
     * @param timeline timeline
     * @return boolean
     */
    public static boolean isVideoTrackEmpty(ITimeline timeline) {
        if (null == timeline) {
            return true;
        }

        if (timeline.getVideoTrackCount() <= 0) {
            return true;
        }

        if (timeline.getVideoTrack(0) == null) {
            return true;
        }

        if (timeline.getVideoTrack(0).getClipList() == null) {
            return true;
        }

        return timeline.getVideoTrack(0).getClipList().isEmpty();
    }

    /**
     * getVideoClip.
     *
     * @param timeline timeline.
     * @param trackIndex trackIndex
     * @param clipIndex clipIndex
     * @return IVideoClip
     */
    public static IVideoClip getVideoClip(ITimeline timeline, int trackIndex, int clipIndex) {
        if (timeline == null) {
            return null;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);
        if (videoTrack == null) {
            return null;
        }

        return (IVideoClip) videoTrack.getClip(clipIndex);
    }

    /**
     * joinIndices.
     *
     * @param trackIndex trackIndex
     * @param clipIndex clipIndex
     * @return String
     */
    public static String joinIndices(int trackIndex, int clipIndex) {
        return trackIndex + "_" + clipIndex;
    }

    /**
     * hasAudioTrackClips.
     *
     * @param timeline timeline
     * @return boolean
     */
    public static boolean hasAudioTrackClips(ITimeline timeline) {
        if (null == timeline) {
            return false;
        }

        if (timeline.getAudioTrackCount() <= 0) {
            return false;
        }

        if (timeline.getAudioTrack(0) == null) {
            return false;
        }

        return timeline.getAudioTrack(0).getClipList() != null;
    }

    /**
     * 获取timeline上当前时间点所对应的时间戳.
     *
     * @param timeline timeline
     * @param currentTime    当前画布下的时间戳
     * @return long
     */
    public static long convertDuration(ITimeline timeline, long currentTime) {
        if (timeline == null) {
            Debugger.logError("TimelineUtil", "timeline is null");
            return 0;
        }

        // The duration cancels out, so the result is currentTime * 1,000,000 / fps. For example,
        // 50 at 25 fps gives 2,000,000. A zero duration gives 0.
        float speed = timeline.getDuration() * timeline.getFps() / 1000000.00f;

        return (long) (currentTime * timeline.getDuration() / speed);
    }
}
