/*
 * Applies an image motion, chosen by the JSON field name, to one clip of the first video track.
 * applyTo leaves the timeline unchanged when the timeline, track or clip list is missing, when the
 * track holds no image, or when the index is out of range. onInstallEffects installs nothing.
 */
package com.coloros.videoeditor.template.strategy;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 解析图片缩放方向 数据类
 *
 */
public class ImageStrategy extends  TemplateStrategy {
    /**
     * Read from the JSON key name as an int and passed unchanged to changeImageMove together with
     * the timeline's current ratio.
     */
    @SerializedName(value = "name")
    private int moveType;

    @SerializedName(value = "index")
    private int clipIndex;

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity entity) {
        if(timeline == null) {
            Debugger.logError("ImageStrategy", "applyTo, timeline is null");
            return;
        }
        // A negative index ends the method without logging, unlike the checks below.
        if (clipIndex < 0) {
            return;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if(videoTrack == null) {
            Debugger.logError("ImageStrategy", "applyTo, videoTrack is null");
            return;
        }
        if (!videoTrack.isContainImage()) {
            Debugger.logError("ImageStrategy", "applyTo, videoTrack have not image");
            return;
        }

        List<IVideoClip> list  = videoTrack.getClipList();
        if (list == null || list.isEmpty()) {
            Debugger.logError("ImageStrategy", "applyTo, list is empty");
            return;
        }

        // For example, a track with 3 clips accepts indexes 0 to 2.
        if(clipIndex >= list.size()) {
            Debugger.logError("ImageStrategy", "applyTo, mIndex  is large list.size ");
            return;
        }

        IVideoClip videoClip = list.get(clipIndex);
        if(videoClip != null) {
            videoClip.changeImageMove(timeline.getCurMakeRatio(), moveType);
        }
    }

    @Override
    protected void onInstallEffects(TemplateEntity entity, IAssetManager assetManager) {
        /* 暂时不需要处理 */
    }

    @Override
    public String getStrategyName() {
        return "ImageStrategy";
    }
}
