/*
 * Reads the cutting data left in the shared intent data holder and applies it to one video clip.
 * It first sets the clip's tailored output size to the cut rectangle's aspect. It then swaps any
 * raw effect found for type 8 for a new full-length mask effect that carries the rectangle, ratio
 * type and inverse flag. Finally it drops the PiP point list, clears renderer cache 7 and has
 * MaskHelper rebuild the mask. Nothing changes when there is no data or no rectangle.
 */
package com.coloros.videoeditor.editor.cutting;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.MaskHelper;

/**
 * Applies the cutting rectangle handed over through the intent data holder to a video clip as a mask effect.
 */
public class CuttingTailorUtil {

    public static void applyCuttingTailor(IVideoClip videoClip, EditorEngine editorEngine) {
        IntentCutData intentCutData = IntentDataHolder.getInstance().popExtra("data_extra_videoclip_rectf",
            IntentCutData.class);
        if (intentCutData == null || intentCutData.cutRect == null) {
            return;
        }

        // The clip size cancels out of the ratio below, which reduces to |cutRect.height() /
        // cutRect.width()|, and the abs calls absorb negative extents. For example, a rect 2 wide
        // and 1 tall gives 0.5, so a 1920x1080 clip is tailored to 1920x540. A rect 1 wide and 2
        // tall gives 2, so the clip becomes 960x1080.
        float cuttedWidth = Math.abs(videoClip.getWidth() * intentCutData.cutRect.width() * 0.5f);
        float cuttedHeight = Math.abs(videoClip.getHeight() * intentCutData.cutRect.height() * 0.5f);

        //ratio of the source aspect to the cutted aspect
        float ratio = Math.abs(1.0f * videoClip.getWidth() * cuttedHeight
                / videoClip.getHeight() / cuttedWidth);
        // Ratios within 0.001 of 1 count as equal, so float rounding does not shave a pixel off a
        // same-aspect cut.
        if (Math.abs((ratio - 1.0f)) <= 0.001f) {//same aspect, keep the source size
            videoClip.setCuttedTailorSize(videoClip.getWidth(), videoClip.getHeight());
        } else if (ratio > 1.0f) {//shrink the width
            videoClip.setCuttedTailorSize((int) (videoClip.getWidth() * (1.0f / ratio)), videoClip.getHeight());
        } else if (ratio < 1.0f) {//shrink the height
            videoClip.setCuttedTailorSize(videoClip.getWidth(), (int) (videoClip.getHeight() * (ratio)));
        }

        BaseVideoClipEffect effect = null;
        // Removing the effect found for type 8 before appending a new one of that type means a
        // repeated call replaces that cut mask instead of adding another beside it.
        effect = videoClip.getRawEffectByType(8);
        if (effect != null) {
            videoClip.removeRawEffect(effect);
        }

        effect = videoClip.appendEffect("Mask Cut", 2,
            0L, videoClip.getDuration(), 0, true, 0, 8);
        effect.setFillClipEdge(true);

        effect.setEffectPlayType(intentCutData.ratioType);
        effect.setInverseRegion(intentCutData.inverseRegion);
        effect.setCutRectF(new SLRectF(intentCutData.cutRect.left,
                intentCutData.cutRect.top, intentCutData.cutRect.right, intentCutData.cutRect.bottom));
        videoClip.setPipInitPointFList(null);
        videoClip.clearEffectRendererCache(7);
        MaskHelper.updateMask(editorEngine, videoClip);
    }
}
