/*
 * Reads and sets the clip's AI Portrait effect, which portrait matting depends on: whether it
 * exists, which detect type its effect type maps to, and adding or replacing it with a given type.
 */
package com.coloros.videoeditor.editor.pojo.matting;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.portrait.DetectType;

public class MattingUtil {

    public static boolean hasPortraitEffect(IVideoClip clip) {
        if (clip == null) {
            return false;
        }
        return clip.getRawEffect("AI Portrait") != null;
    }

    /**
     * Maps effect type 5 to Matting and 6 to HeadAi; a missing effect or any other type gives
     * NONE.
     */
    public static DetectType getDetectType(IVideoClip clip) {
        if (!hasPortraitEffect(clip)) {
            return DetectType.NONE;
        }
        BaseVideoClipEffect clipEffect = clip.getRawEffect("AI Portrait");
        if (clipEffect == null) {
            return DetectType.NONE;
        }
        if (clipEffect.getEffectType() == 5) {
            return DetectType.Matting;
        }
        if (clipEffect.getEffectType() == 6) {
            return DetectType.HeadAi;
        }
        return DetectType.NONE;
    }

    public static BaseVideoClipEffect addPortraitEffect(IVideoClip currentClip, int effectType) {
        if (currentClip == null) {
            Debugger.logError("MattingUtil", "addPortraitEffect, currentClip null");
            return null;
        }
        BaseVideoClipEffect baseVideoClipEffect = currentClip.
                getRawEffect("AI Portrait");
        // A new effect spans the clip from 0 to its full duration; an existing effect with the
        // same type is kept unchanged.
        if (baseVideoClipEffect == null) {
            baseVideoClipEffect = currentClip.insertEffect("AI Portrait",
                    2, 0, currentClip.getDuration(), 0,
                    true, effectType, 0, 0);
        } else if (baseVideoClipEffect.getEffectType() != effectType) {
            // An effect of another type is removed and a fresh one with the requested type is
            // inserted in its place.
            currentClip.removeEffect(baseVideoClipEffect);
            baseVideoClipEffect = currentClip.insertEffect("AI Portrait",
                    2, 0, currentClip.getDuration(), 0,
                    true, effectType, 0, 0);
        }
        // Keeps the clip's portrait type in step with the effect, so a requested type other than 5
        // or 6 sets NONE.
        currentClip.setPortraitType(MattingUtil.getDetectType(currentClip));
        return baseVideoClipEffect;
    }
}
