/*
 * Fits a clip's main type-0 effects into the clip's length. updateEffects gathers them and maps
 * each play type to its requested duration. distributeEffectTimes then shares the clip duration
 * between play types 0 and 1. Each effect is trimmed to the time it was granted and anchored to
 * the trim-in or trim-out point, and effects that get no positive time are removed from the clip.
 */
package com.coloros.videoeditor.cartoon;

import androidx.collection.ArrayMap;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoClipCartoonInstaller {

    private static final String TAG = "VideoClipCartoonInstaller";

    public static void updateEffects(IVideoClip clip) {
        Debugger.logDebug(TAG, "updateEffects, IVideoClip " + clip);
        // Null when the clip is null or has no effects, in which case nothing happens.
        List<BaseVideoClipEffect> cartoons = getStoryCartoonEffects(clip);
        ArrayMap<Integer, Long> effectDuration = new ArrayMap<>();
        if (cartoons != null) {
            for (BaseVideoClipEffect cartoon : cartoons) {
                // The map is keyed by play type, so of two effects with the same type the later
                // one's duration wins.
                effectDuration.put(cartoon.getEffectPlayType(), cartoon.getEffectPlayDuration());
            }
            distributeEffectTimes(clip.getDuration(), effectDuration);
            for (BaseVideoClipEffect cartoon : cartoons) {
                Long duration = effectDuration.get(cartoon.getEffectPlayType());
                if (duration != null && duration > 0) {
                    // The granted share only ever shortens an effect: a 300000 request with a
                    // 375000 share stays 300000.
                    duration = Math.min(cartoon.getEffectPlayDuration(), duration);
                    cartoon.setEffectPlayDuration(duration);
                    switch (cartoon.getEffectPlayType()) {
                        case 0:
                        // Play types 0 and 2 start at trim-in; type 2 keeps its own duration
                        // because distributeEffectTimes reads and writes only keys 0 and 1.
                        case 2:
                            cartoon.setInTime(clip.getTrimIn());
                            cartoon.setOutTime(clip.getTrimIn() + duration);
                            break;
                        case 1:
                            cartoon.setInTime(clip.getTrimOut() - duration);
                            cartoon.setOutTime(clip.getTrimOut());
                            break;
                        default:
                            break;
                    }
                } else {
                    // Reached when the type got no positive share or its key was dropped; removing
                    // here does not disturb this loop because it walks the separate list built by
                    // getStoryCartoonEffects.
                    clip.removeEffect(cartoon);
                }
            }
        }
    }

    /**
     * Shares videoDuration between play types 0 and 1 in proportion to their requests, using
     * integer division, and writes the results back into the map. Example: a clip of 1000000 with
     * requests of 300000 and 500000 gives 375000 and 625000, and the clamps below keep both
     * values.
     */
    private static void distributeEffectTimes(long videoDuration, Map<Integer, Long> effectDuration) {
        if (effectDuration == null) {
            return;
        }
        if (videoDuration <= 0) {
            return;
        }
        Long inTime = effectDuration.get(0);
        Long outTime = effectDuration.get(1);
        long totalEffectDuration = 0;
        if (inTime != null) {
            totalEffectDuration += inTime;
        } else {
            inTime = 0L;
        }
        if (outTime != null) {
            totalEffectDuration += outTime;
        } else {
            outTime = 0L;
        }
        if (totalEffectDuration == 0) {
            return;
        }
        inTime = videoDuration * inTime / totalEffectDuration;
        outTime = videoDuration * outTime / totalEffectDuration;

        if (inTime > 0) {
            inTime = Math.max(100000L, inTime);
            // Example: a 150000 clip with only a 200000 incoming request gets 150000 for type 0,
            // and its type-1 entry is removed, so outgoing effects are dropped later.
            if (videoDuration < 200000L) {
                // clip小于两倍绑定转场时长， 出场特效不设置
                effectDuration.put(0, inTime);
                effectDuration.remove(1);
                Debugger.logDebug(TAG, "updateEffects, intelligentTime1  inTime" + inTime);
                return;
            }
        }
        if (outTime > 0) {
            // Within this branch both values end at least 100000, even a zero incoming share, and
            // each is first capped by the video time the other leaves.
            outTime = Math.min(videoDuration - inTime, outTime);

            outTime = Math.max(100000L, outTime);
            inTime = Math.min(videoDuration - outTime, inTime);
            inTime = Math.max(100000L, inTime);
        }
        effectDuration.put(0, inTime);
        effectDuration.put(1, outTime);
        Debugger.logDebug(TAG, "updateEffects, intelligentTime2  inTime " + inTime);
        Debugger.logDebug(TAG, "updateEffects, intelligentTime2  outTime " + outTime);

    }

    private static List<BaseVideoClipEffect> getStoryCartoonEffects(IVideoClip clip) {
        List<BaseVideoClipEffect> cartoons = null;
        if (clip == null) {
            Debugger.logError(TAG, "getStoryCartoon, IVideoClip is null");
            return null;
        }
        List<BaseVideoClipEffect> videoClipEffects = clip.getEffectList();
        if (!CollectionUtils.isEmpty(videoClipEffects)) {
            cartoons = new ArrayList<>();
            for (BaseVideoClipEffect effect : videoClipEffects) {
                if ((0 == effect.getEffectType())
                        && effect.isMainEffect()) {
                    cartoons.add(effect);
                }
            }
        }
        return cartoons;
    }

}
