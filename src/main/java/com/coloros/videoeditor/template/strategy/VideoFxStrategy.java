/*
 * Adds one video effect, identified by fxId, to the first video track of a timeline as part of a
 * template. needsDownload looks up the effect record and sets resourceState. doDownload syncs that
 * record and then calls downloadResources to fetch the effect file. onInstallEffects installs the
 * file with the asset manager and keeps the returned package id. applyTo does nothing until that
 * id is non-empty; it then works out the time range and adds the effect using the cached record.
 */
package com.coloros.videoeditor.template.strategy;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;

public class VideoFxStrategy extends TemplateStrategy {
    private static final String TAG = "VideoFxStrategy";

    /**
     * Cached effect record, reassigned by each needsDownload and onInstallEffects query. It is
     * transient, so Gson skips it, and applyTo reads the names and type from it.
     */
    private transient FxEntity fxEntity;

    /**
     * Effect pack id of filter or adjusters
     */
    private transient String effectPackageId;

    /**
     * In time of effect line
     */
    @SerializedName(value = "in")
    private long inTime = 0;

    /**
     * Out time of effect line
     */
    @SerializedName(value = "out")
    private long outTime = 0 ;

    /**
     * Index of a clip on track 0 whose span replaces in/out. The default -1 keeps in/out, and -2
     * means the last clip. Any other value outside the clip range is handled like -1, except for
     * the clamp rule in applyTo.
     */
    @SerializedName(value = "with_clip")
    private int withClipIndex = -1;

    /**
     * Bit 0 forces the out point to the video end whenever the effect is not bound to a clip.
     */
    @SerializedName(value = "extra_option")
    private int extraOption = 0;

    @SerializedName(value = "fxId")
    private int fxId;

    @SerializedName(value = "ratio")
    private int ratio = -1;

    @Override
    public String getId() {
        return String.valueOf(fxId);
    }

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity item) {
        if (timeline == null) {
            Debugger.logError(TAG, "applyTo, timeline is null");
            return;
        }
        if (TextUtils.isEmpty(effectPackageId)) {
            Debugger.logError(TAG, "applyTo, mEffectPackageId is null");
            return;
        }
        // Starts from the template times, which the clip binding or the end clamp below may
        // replace.
        long inPoint = inTime;
        long outPoint = outTime;
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack != null) {
            int index = withClipIndex;
            // -2 binds the effect to the last clip
            if (index == -2) {
                index = videoTrack.getClipCount() - 1;
            }
            // Stays 0 on an empty track. For example, a 10000 track whose last clip is type 1 and
            // lasts 2000 gives 8000, so a type-1 tail is excluded.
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
            // Unbound case. For example, with in 0, out 99999 and withClipIndex -1, an end of 8000
            // clamps out to 8000. A -2 on an empty track lands here too, but then only bit 0 can
            // clamp.
            if (index < 0 || index >= videoTrack.getClipCount()) {
                if ((extraOption & 1) > 0
                        || (withClipIndex == -1 && outPoint >= videoEnd)) {
                    outPoint = videoEnd;
                }
            } else if (videoClipList != null && videoClipList.size() > 0) {
                IVideoClip videoClip = videoClipList.get(index);
                // A type-1 clip is accepted only when -2 selected it, and the previous clip is
                // used instead. For example, clips A 0–3000, B 3000–8000 and a type-1 tail give
                // index 1, in 3000 and out 8000.
                if (videoClip.getClipType() == 1) {
                    if (withClipIndex != -2) {
                        return;
                    }
                    index = index - 1;
                }
                inPoint = videoTrack.getClipInPoint(index);
                outPoint = inPoint + videoTrack.getClip(index).getDuration();
            }
        }

        // Rejects negative or empty ranges. The default in=out=0 fails here unless a clip binding
        // or the clamp replaced it.
        if (inPoint < 0 || outPoint <= inPoint) {
            Debugger.logError(TAG, "illegal in/out time:" + inTime + "," + outTime + "with index:" + withClipIndex);
            return;
        }
        Debugger.logDebug(TAG, "applyTo, package id : " + effectPackageId);
        BaseVideoFx videoFx = timeline.addVideoFx(effectPackageId, fxEntity.getFxId(), fxEntity.getFxType(), inPoint,
                outPoint, fxEntity.getZhName(), fxEntity.getChName(), fxEntity.getEnName(), fxEntity.getEffectName());
        if (videoFx != null) {
            // Marks the added effect as coming from an AI template.
            videoFx.setIsFromAiTemplate(true);
        }
    }

    @Override
    protected void onInstallEffects(TemplateEntity item, IAssetManager assetManager) {
        // Re-queries the record. On either early return, effectPackageId keeps its earlier value,
        // so applyTo still needs a non-empty id.
        fxEntity = VideoFxManager.getInstance().queryFxById(fxId);
        if (fxEntity == null) {
            Debugger.logError(TAG, "onInstallEffects, fxEntity is null");
            return;
        }
        if (assetManager == null) {
            Debugger.logError(TAG, "onInstallEffects, assetManager is null");
            return;
        }
        StringBuilder assertId = new StringBuilder();
        // Asset type 0 is used here, while stickers use 3. The id is written into the builder and
        // stored whatever installValue reports.
        int installValue = assetManager.installAsset(fxEntity.getFilePath(), null, 0, assertId);
        effectPackageId = assertId.toString();
        Debugger.logDebug(TAG, "onInstallEffects, mEffectPackageId is " + effectPackageId + "; install result is " + installValue);
    }

    @Override
    public boolean needsDownload() {
        // resourceState is 1 when no record exists and 2 when the record is not downloaded or its
        // file is missing. An empty path on a downloaded record counts as ready, with state 0.
        fxEntity = VideoFxManager.getInstance().queryFxById(fxId);
        if (null == fxEntity) {
            resourceState = 1;
            return true;
        }
        if (!fxEntity.isDownloaded()) {
            resourceState = 2;
            return true;
        }
        String filePath = fxEntity.getFilePath();
        if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
            resourceState = 2;
            return true;
        }
        resourceState = 0;
        return false;
    }

    @Override
    public void doDownload(ResourceDownloadListener downloadListener) {
        // Two-step download: first sync the effect record by id, then download the file through
        // downloadResources.
        VideoFxManager.getInstance().fetchFxListById(fxId, new DownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            // This callback is the path that moves on to the file download after the record sync.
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
        // Re-reads the record so the download uses whatever the sync just stored.
        FxEntity bean = VideoFxManager.getInstance().queryFxById(fxId);
        VideoFxManager.getInstance().submitFxDownloadInstall(bean, new FileDownloadListener() {
            @Override
            public void onComplete(String path) {

            }

            @Override
            public void onProgress(int progress) {

            }

            // Reports success with an empty message. onComplete and onProgress do nothing.
            @Override
            public void onErrorMessage(String message) {
                if (null != downloadListener) {
                    downloadListener.onDownloadFinished(true, "");
                }
            }

            // Reports failure with the error code to the caller.
            @Override
            public void onFailed(int errCode) {
                Debugger.logError(TAG, "doDownloadFile, errCode is:" + errCode);
                if (null != downloadListener) {
                    downloadListener.onDownloadFinished(false, "errCode :" + errCode);
                }
            }
        });
    }

    /**
     * Reports true, the same as the sticker strategy.
     */
    @Override
    public boolean isSticker() {
        return true;
    }

    @Override
    public String getStrategyName() {
        return TAG;
    }
}
