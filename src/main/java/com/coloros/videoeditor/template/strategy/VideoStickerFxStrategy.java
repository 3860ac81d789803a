/*
 * Adds one animated sticker, identified by stickerId, to a timeline as part of a template. It
 * follows the same lifecycle as the effect strategy. needsDownload checks the StickerManager
 * record and file. doDownload syncs the record and then downloadResources fetches the file and
 * passes it to TemplateStrategy.installFile with type 3. onInstallEffects installs the asset and
 * keeps the package id. applyTo needs that id, skips timelines whose aspect index differs from
 * ratio, computes the time range, picks a free sticker track, then sets scale, position and
 * rotation.
 */
package com.coloros.videoeditor.template.strategy;

import android.graphics.PointF;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.meicam.data.MeicamAnimatedSticker;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;

public class VideoStickerFxStrategy extends TemplateStrategy {
    private static final String TAG = "VideoStickerFxStrategy";

    /**
     * Cached sticker record from the latest needsDownload or onInstallEffects lookup. applyTo
     * reads its id, icon URL, favourite flag and category.
     */
    private transient StickerEntity stickerEntity;

    private transient String stickerPackageId;


    /**
     * In time of animated sticker
     */
    @SerializedName(value = "in")
    private long inTime = 0;

    /**
     * Out time of animated sticker
     */
    @SerializedName(value = "out")
    private long outTime = 0 ;

    /**
     * the X point of animated sticker
     */
    @SerializedName(value = "pointX")
    private int pointX = 0;

    /**
     * the y point of animated sticker
     */
    @SerializedName(value = "pointY")
    private int pointY = 0;

    /**
     * Applied only when it is positive, so the default 0 leaves the sticker's own scale unchanged.
     */
    @SerializedName(value = "scale")
    private float scale = 0;

    /**
     * Passed to rotateSticker with anchor point (0,0) after the translation is set.
     */
    @SerializedName(value = "rotation")
    private int rotation = 0;


    @SerializedName(value = "with_clip")
    private int withClipIndex = -1;


    /**
     * Bit 0 clamps the out point to the video end when the sticker is not bound to a clip.
     */
    @SerializedName(value = "extra_option")
    protected int extraOption = 0;


    @SerializedName(value = "stickerId")
    private int stickerId;

    /**
     * The value -1 allows any aspect. Otherwise it must equal the VideoUtils.getRatioIndex result
     * for the timeline size, or applyTo adds nothing.
     */
    @SerializedName(value = "ratio")
    private int ratio = -1;


    @Override
    public String getId() {
        return String.valueOf(stickerId);
    }

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity item) {
        if (timeline == null) {
            Debugger.logError(TAG, "applyTo, timeline is null");
            return;
        }
        if (TextUtils.isEmpty(stickerPackageId)) {
            Debugger.logError(TAG, "applyTo, mEffectPackageId is null");
            return;
        }

        // The ratio check runs before any timing work, so a mismatch returns quietly without
        // logging.
        if (ratio != -1) {
            int index = VideoUtils.getRatioIndex(timeline.getWidth(), timeline.getHeight(), true);
            if (index != ratio) {
                return;
            }
        }
        int pointX = this.pointX;
        int pointY = this.pointY;
        long inPoint = inTime;
        long outPoint = outTime;
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack != null) {
            int index = withClipIndex;
            // -2 binds the sticker to the last clip
            if (index == -2) {
                index = videoTrack.getClipCount() - 1;
            }
            // The end ignores a trailing type-1 clip. For example, a track of 12000 with a 3000
            // type-1 tail gives 9000.
            long videoEnd = 0;
            List<IVideoClip> videoClipList = videoTrack.getClipList();
            if (videoClipList != null && videoClipList.size() > 0) {
                IVideoClip videoClip = videoClipList.get(videoClipList.size() - 1);
                // a trailing clip of type 1 is not counted into the video end
                if (videoClip.getClipType() == 1) {
                    videoEnd = videoTrack.getDuration() - videoClip.getDuration();
                } else {
                    videoEnd = videoTrack.getDuration();
                }
            }

            // Unbound case. For example, with withClipIndex -1, in 1000, out 50000 and an end of
            // 9000, out becomes 9000. Bit 0 clamps whatever the out point is.
            if (index < 0 || index >= videoTrack.getClipCount()) {
                if ((extraOption & 1) > 0
                        || (withClipIndex == -1 && outPoint >= videoEnd)) {
                    outPoint = videoEnd;
                }
            } else if (videoClipList != null && videoClipList.size() > 0) {
                IVideoClip videoClip = videoClipList.get(index);
                // A type-1 clip is allowed only through -2, and the sticker then spans the clip
                // before it. An explicit index pointing at a type-1 clip adds nothing.
                if (videoClip.getClipType() == 1) {
                    if (withClipIndex != -2) {
                        return;
                    }
                    index = index - 1;
                    inPoint = videoTrack.getClipInPoint(index);
                    outPoint = inPoint + videoTrack.getClip(index).getDuration();
                } else {
                    inPoint = videoTrack.getClipInPoint(index);
                    outPoint = inPoint + videoTrack.getClip(index).getDuration();
                }
            }
        }

        // Rejects negative or empty ranges, so the default in=out=0 is dropped unless a clip
        // binding or the clamp changed it.
        if (inPoint < 0 || outPoint <= inPoint) {
            Debugger.logError(TAG, "illegal in/out time:" + inTime + "," + outTime + "with index:" + withClipIndex);
            return;
        }
        Debugger.logDebug(TAG, "applyTo, package id : " + stickerPackageId);
        long duration = outPoint - inPoint;
        // Asks the timeline for a caption/sticker track that can hold [inPoint, inPoint+duration],
        // and uses that index when adding.
        float trackIndex = timeline.getCanAddCaptionOrStickerTrackIndex(inPoint, duration);
        MeicamAnimatedSticker animatedSticker = (MeicamAnimatedSticker) timeline.addAnimatedSticker(stickerPackageId, stickerEntity.getStickerId(), inPoint, outPoint, stickerEntity.getPathwayIconUrl(), trackIndex);
        if (null == animatedSticker) {
            Debugger.logError(TAG, "applyTo: animatedSticker is null");
            return;
        }
        // Statistics values are stored as strings, for example "true" and a category id.
        animatedSticker.getSatisticsMaps().put("extra_is_favorite", "" + stickerEntity.isFavorited());
        animatedSticker.getSatisticsMaps().put("extra_sticker_category", "" + stickerEntity.getCategoryId());
        // Converts template coordinates from the top left with y down to a centered origin with y
        // up. For example, on 1080x1920, point (0,0) becomes (-540,960) and (540,960) becomes
        // (0,0). The cast truncates halves.
        int realPointX = (int) (pointX - timeline.getWidth() * 0.5);
        int realPointY = (int) (-pointY + timeline.getHeight() * 0.5);
        if (scale > 0) {
            animatedSticker.setScale(scale);
        }
        animatedSticker.setIsFromAiTemplate(true);
        Debugger.logDebug(TAG, "applyTo,pointX : " + realPointX + "pointY " + realPointY);
        animatedSticker.setTranslation(new PointF(realPointX, realPointY));
        animatedSticker.rotateSticker(rotation, new PointF(0, 0));
        // The translation is read back only for the debug log.
        PointF translation = animatedSticker.getTranslation();
        Debugger.logDebug(TAG, "applyTo,translation x: " + translation.x + "translation y " + translation.y);
    }

    @Override
    protected void onInstallEffects(TemplateEntity item, IAssetManager assetManager) {
        // Re-queries the record. On either early return, stickerPackageId keeps its earlier value,
        // so applyTo still depends on it being non-empty.
        stickerEntity = StickerManager.getInstance().getStickerById(stickerId);
        if (stickerEntity == null) {
            Debugger.logError(TAG, "onInstallEffects, mStickerEntity is null");
            return;
        }
        if (assetManager == null) {
            Debugger.logError(TAG, "onInstallEffects, assetManager is null");
            return;
        }
        StringBuilder assetId = new StringBuilder();
        // Installs with asset type 3. The id comes back through the builder and is stored whatever
        // installValue reports.
        int installValue = assetManager.installAsset(stickerEntity.getFilePath(), null, 3, assetId);
        stickerPackageId = assetId.toString();
        Debugger.logDebug(TAG, "onInstallEffects, mAnimatedStickerPackageId is " + stickerPackageId + "install result is " + installValue);
    }

    @Override
    public boolean needsDownload() {
        // resourceState is 1 when no record exists and 2 when the record is not downloaded or its
        // file is missing. An empty path on a downloaded record is treated as ready, with state 0.
        stickerEntity = StickerManager.getInstance().getStickerById(stickerId);
        if (null == stickerEntity) {
            resourceState = 1;
            return true;
        }

        if (!stickerEntity.isDownloaded()) {
            resourceState = 2;
            return true;
        }

        String filePath = stickerEntity.getFilePath();
        if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
            resourceState = 2;
            return true;
        }
        resourceState = 0;
        return false;
    }

    @Override
    public void doDownload(ResourceDownloadListener downloadListener) {
        // Syncs the sticker record first. Only its onErrorMessage continues to the file download.
        StickerManager.getInstance().syncStickerById(stickerId, new DownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onErrorMessage(String message) {
                downloadResources(downloadListener);
            }

            @Override
            public void onFailed(int errCode) {
                Debugger.logError(TAG, "doDownload, errCode is:" + errCode);
                if (null != downloadListener) {
                    downloadListener.onDownloadFinished(false, "errCode: " + errCode);
                }
            }

        });
    }

    @Override
    protected void downloadResources(ResourceDownloadListener downloadListener) {
        // Reads the record again, after the sync.
        StickerEntity bean = StickerManager.getInstance().getStickerById(stickerId);
        StickerManager.getInstance().downloadSticker(bean, new FileDownloadListener() {
            @Override
            public void onComplete(String path) {

            }

            @Override
            public void onProgress(int progress) {

            }

            // Passes the message string and asset type 3 to the shared installFile helper, which
            // reports to the listener.
            @Override
            public void onErrorMessage(String message) {
                TemplateStrategy.installFile(downloadListener, message, 3);
            }

            // Reports failure to the caller with the error code.
            @Override
            public void onFailed(int errCode) {
                Debugger.logError(TAG, "doDownloadFile, errCode is:" + errCode);
                if (null != downloadListener) {
                    downloadListener.onDownloadFinished(false, "errCode :" + errCode);
                }
            }
        });

    }

    @Override
    public String getStrategyName() {
        return TAG;
    }

    /**
     * Always true.
     */
    @Override
    public boolean isSticker() {
        return true;
    }
}
