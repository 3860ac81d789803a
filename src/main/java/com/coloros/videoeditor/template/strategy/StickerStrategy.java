/*
 * Adds one sticker to the timeline, timed either by the template's in/out points or by a clip of
 * the first video track. onInstallEffects installs only .animatedsticker files and keeps the
 * package id, which applyTo then uses in place of the file path, so animated stickers must be
 * installed first. Before adding the sticker, applyTo skips templates for another aspect ratio,
 * enlarges the sticker to the full frame on timelines at or above the 2K level, and picks a free
 * caption/sticker track.
 */
package com.coloros.videoeditor.template.strategy;

import android.text.TextUtils;
import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResolutionHelper;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 解析贴图策略
 *
 */
public class StickerStrategy extends TemplateStrategy {

    @SerializedName(value = "in")
    protected long inPoint = 0;

    @SerializedName(value = "out")
    protected long outPoint = 0;

    @SerializedName(value = "width")
    protected int width = 0;

    @SerializedName(value = "height")
    protected int height = 0;

    @SerializedName(value = "file")
    protected String filePath;

    private String animatedStickerId;

    @SerializedName(value = "sticker_type")
    protected int stickerType = 0;

    /**
     * A value of -1 keeps the template's in/out points and -2 targets the last clip; any other
     * value is a clip index.
     */
    @SerializedName(value = "with_clip")
    protected int withClipIndex = -1;

    /**
     * Bit 1 extends the sticker to the usable end of the track and is passed on as option 1. Bit 2
     * is passed on as option 2 only when bit 1 is clear.
     */
    @SerializedName(value = "extra_option")
    protected int extraOption = 0;

    @SerializedName(value = "ratio")
    protected int ratio = -1;

    /**
     * Transient, so Gson ignores them. They start at 0 and are passed to addSticker as they are.
     */
    protected transient int offsetX = 0;
    protected transient int offsetY = 0;


    @Override
    public void applyTo(ITimeline timeline, TemplateEntity entity) {
        if (ratio != -1) {
            int ratioIndex = VideoUtils.getRatioIndex(timeline.getWidth(), timeline.getHeight(), true);
            Debugger.logDebug("StickerStrategy", "applyTo: " + ratioIndex + "  " +
                    ratio);
            if (ratioIndex != ratio) {
                return;
            }
        }
        Size videoSize = ResolutionHelper.getInstance().getResolutionLevel(
                new Size(timeline.getWidth(), timeline.getHeight()));
        int standardSize = ResolutionHelper.RESOLUTION_2K.getHeight() * ResolutionHelper.RESOLUTION_2K.getWidth();
        // Compares pixel areas. For example, a resolution level equal to 2K gives equal areas, so
        // width and height are overwritten with the timeline's full size, and the change stays on
        // the fields.
        if (videoSize.getHeight() * videoSize.getWidth() >= standardSize) {
            width = timeline.getWidth();
            height = timeline.getHeight();
        }
        long in = inPoint;
        long out = outPoint;
        boolean lastClip = false;
        int clipIndex;
        IVideoTrack mVideoTrack = timeline.getVideoTrack(0);
        long duration;

        if (mVideoTrack != null) {
            if (withClipIndex == -2) {
                clipIndex = mVideoTrack.getClipCount() - 1;
            } else {
                clipIndex = withClipIndex;
            }

            List<IVideoClip> clipList = mVideoTrack.getClipList();
            if (clipList != null && clipList.size() > 0) {
                // When the last clip has type 1, its length is left out of the usable duration.
                // For example, a track of 10000 whose last clip is 1000 gives a duration of 9000.
                IVideoClip clip = clipList.get(clipList.size() - 1);
                if (clip.getClipType() == 1) {
                    duration = mVideoTrack.getDuration() - clip.getDuration();
                } else {
                    duration = mVideoTrack.getDuration();
                }
            } else {
                duration = 0;
            }

            // With no valid clip, in/out stay as given. out is stretched to the usable end when
            // bit 1 of extraOption is set, or when withClipIndex is -1 and out already reaches
            // past that end.
            if (clipIndex < 0 || clipIndex >= mVideoTrack.getClipCount()) {
                if (((extraOption & 1) > 0) || withClipIndex == -1 && out >= duration) {
                    lastClip = true;
                    // 持续到视频轨道结尾
                    out = duration;
                }
            } else if (clipList != null && clipList.size() > 0) {
                // A type-1 clip cannot carry the sticker. With -2 the clip before it is used
                // instead; any other index stops the method.
                if (clipList.get(clipIndex).getClipType() == 1) {
                    if (withClipIndex == -2) {
                        clipIndex = clipIndex - 1;
                        lastClip = true;
                    } else {
                        return;
                    }
                }
                in = mVideoTrack.getClipInPoint(clipIndex);
                out = in + mVideoTrack.getClip(clipIndex).getDuration();
            }
        }


        // Also catches the case with no video track, where the default in/out of 0 and 0 give out
        // <= in.
        if (in < 0 || out <= in) {
            Debugger.logError("StickerStrategy", "illegal in/out time:" + inPoint + "," + outPoint + "with index:" + withClipIndex);
            return;
        }

        // Bit 1 takes priority over bit 2: extraOption 3 gives 1, 2 gives 2 and 0 gives 0.
        final int extraStickerOptions = ((extraOption & 1) > 0) ? 1 :
                (((extraOption & 2) > 0) ? 2 : 0);

        if (TextUtils.isEmpty(filePath)) {
            Debugger.logError("StickerStrategy", "applyTo: mFile is null");
            return;
        }
        String fullPath = resolveFilePath(entity, filePath);
        // An animated sticker is referenced by its installed package id rather than its path, and
        // its type is forced to 2. The id is null if onInstallEffects has not run.
        if (filePath.contains(".animatedsticker")) {
            fullPath = animatedStickerId;
            stickerType = 2;
        }
        float availableTrackIndex = timeline.getCanAddCaptionOrStickerTrackIndex(in, out - in);
        BaseVideoTimelineEffect effect = timeline.addSticker(fullPath, width, height, offsetX, offsetY,
                in, out, extraStickerOptions, stickerType, lastClip, availableTrackIndex);
        if (effect != null) {
            effect.setIsFromAiTemplate(true);
        }
    }

    @Override
    protected void onInstallEffects(TemplateEntity entity, IAssetManager assetManager) {
        if (TextUtils.isEmpty(filePath)) {
            Debugger.logError("StickerStrategy", "onInstallEffects: mFile is null");
            return;
        }
        if (!filePath.contains(".animatedsticker")) {
            return;
        }
        String fullPath = resolveFilePath(entity, filePath);
        int result;
        StringBuilder assetPackageId = new StringBuilder();
        // Installed as asset type 3. The result is only logged, and the id is kept for applyTo.
        result = assetManager.installAsset(fullPath, null,
                    3, assetPackageId);
        animatedStickerId = assetPackageId.toString();
        Debugger.logDebug("StickerStrategy", "onInstallEffects: " + result + ", animatedStickerId:" + animatedStickerId);
    }

    @Override
    public boolean isSticker() {
        return true;
    }
}
