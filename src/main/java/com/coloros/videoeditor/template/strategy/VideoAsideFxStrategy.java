/*
 * Adds a narration audio clip and its captions to the timeline, taken from the narrator record
 * selected by asideId. needsDownload inspects the record through NarratorManager. doDownload
 * fetches the record, and downloadResources then downloads its files. onInstallEffects installs
 * each caption style as an asset and stores the record with the resulting package ids. applyTo
 * uses the record cached by onInstallEffects, so install must run first. addAside replaces any
 * earlier template-made audio track and narration captions before adding the new clip and
 * captions.
 */
package com.coloros.videoeditor.template.strategy;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.CaptionStyleConfig;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.resource.listener.DownloadEffectListener;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.manager.NarratorManager;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.NarratorTableHelper;
import com.coloros.videoeditor.resource.util.TxReportHelper;
import com.coloros.videoeditor.util.CaptionUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 语音特效
 *
 */
public class VideoAsideFxStrategy extends TemplateStrategy {
    private static final String TAG = "VideoAsideFxStrategy";

    @SerializedName(value = "asideId")
    private int asideId;

    @SerializedName(value = "in")
    private long inPoint = 0;

    /**
     * Set only by onInstallEffects and read by applyTo. It stays null if install never ran or the
     * narrator record was missing, and in that case applyTo does nothing.
     */
    private NarratorEntity narratorEntity;

    @Override
    protected void onInstallEffects(TemplateEntity templateEntity, IAssetManager assetManager) {

        if (assetManager == null) {
            Debugger.logError(TAG, "onInstallEffects, assetManager is null");
            return;
        }

        narratorEntity = NarratorManager.getInstance().getNarrator(asideId);
        if (narratorEntity == null) {
            Debugger.logError(TAG, "onInstallEffects, narratorEntity is null");
            return;
        }

        List<NarratorCaptionEntity> captionList = narratorEntity.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            return;
        }
        for (NarratorCaptionEntity captionEntity : captionList) {
            if (captionEntity == null) {
                continue;
            }
            List<NarratorCaptionEntity.CaptionStyle> captionStyles = captionEntity.getCaptionStyles();
            // An empty style list, a null config or an empty style name returns from the whole
            // method, not just the loop. Later captions are then left uninstalled, and the record
            // is not written back by the insert at the end.
            if (captionStyles == null || captionStyles.isEmpty()) {
                return;
            }
            for (NarratorCaptionEntity.CaptionStyle captionStyle : captionStyles) {
                final CaptionStyleConfig config = captionStyle.loadStyleConfig();

                if (config == null) {
                    return;
                }
                String captionStylePath = captionStyle.getStyleName();
                if (TextUtils.isEmpty(captionStylePath)) {
                    return;
                }

                String captionName = config.getSubtitleStyleName();
                // The asset path joins the style directory to the subtitle style file name from
                // the config; the font path is built the same way from the font file name.
                String path = captionStylePath + File.separator + captionName;

                String fontPath = captionStylePath + File.separator + config.getFontName();
                if (!TextUtils.isEmpty(fontPath)) {
                    Debugger.logDebug(TAG, "onInstallEffects, register font : "
                            + assetManager.registerFontByFilePath(fontPath));
                } else {
                    Debugger.logError(TAG, "onInstallEffects, fontPath is null");
                }

                // For example, a path ending in "x.compoundcaption" is installed with version 7,
                // whatever getCaptionSdkVersion returned for it.
                int captionSdkVersion = CaptionUtils.getCaptionSdkVersion(path);
                //复合字幕使用版本 7
                if (path.contains(".compoundcaption")) {
                    captionSdkVersion = 7;
                }
                // Install caption.
                StringBuilder packageId = new StringBuilder();
                // installAsset writes the new package id into the StringBuilder. The result code
                // is only logged, so the style receives whatever text the builder holds either
                // way.
                int result = assetManager.installAsset(path, null, captionSdkVersion, packageId);
                String id = packageId.toString();
                Debugger.logDebug(TAG, "onInstallEffects, path : " + path + "; result : " + result + "; package id : " + id);

                // The installed package id is stored on the style through setFontPath, and it is
                // carried by the record written below.
                captionStyle.setFontPath(id);
            }
        }

        // Writing the list back and inserting the record saves the collected package ids into the
        // narrator table.
        narratorEntity.setCaptionList(captionList);
        NarratorTableHelper.getInstance().insert(narratorEntity);
    }

    @Override
    public String getId() {
        // The narrator id as decimal text; for example, 42 gives "42".
        return String.valueOf(asideId);
    }

    @Override
    public boolean isSticker() {
        return true;
    }

    /**
     * 模板内容是否有未下载的资源
     *
     * @return true：有未下载的资源，false：全部下载好了
     */
    @Override
    public boolean needsDownload() {
        // A missing record sets state 1. A record not marked downloaded sets state 2, and so does
        // a marked record whose non-empty file path does not exist on disk. Otherwise the state is
        // 0, and an empty file path counts as present.
        NarratorEntity narrator = NarratorManager.getInstance().getNarrator(asideId);

        if (narrator == null) {
            this.resourceState = 1;
            return true;
        }

        if (!narrator.isDownloaded()) {
            this.resourceState = 2;
            return true;
        }

        String filePath = narrator.getFilePath();
        if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
            this.resourceState = 2;
            return true;
        }

        this.resourceState = 0;
        return false;
    }

    /**
     * 下载文件
     *
     * @param downloadListener 下载结果的监听
     */
    @Override
    public void doDownload(ResourceDownloadListener downloadListener) {

        // The record is fetched first so that downloadResources can find it through getNarrator.
        // The listener's onErrorMessage callback is the path that continues to the file download.
        // onFailed reports failure to the caller, and progress is ignored.
        NarratorManager.getInstance().fetchNarrator(asideId, new DownloadListener() {
            @Override
            public void onErrorMessage(String errMsg) {

                downloadResources(downloadListener);
            }

            @Override
            public void onFailed(int errCode) {
                if (downloadListener != null) {
                    downloadListener.onDownloadFinished(false, "errCode: " + errCode);
                }
                Debugger.logError(TAG, "doDownload, errCode is:" + errCode);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    @Override
    public void downloadResources(final ResourceDownloadListener downloadListener) {
        // The record is looked up again rather than read from the cached field, because install
        // need not have run yet. Success and error are both forwarded when a listener is given.
        NarratorEntity narratorEntity = NarratorManager.getInstance().getNarrator(asideId);
        NarratorManager.getInstance().downloadWithEffect(narratorEntity, new DownloadEffectListener() {
            @Override
            public void onSuccess(Object object) {
                if (downloadListener != null) {
                    Debugger.logDebug(TAG, "doDownloadFile, download finish");
                    downloadListener.onDownloadFinished(true, "");
                }
            }

            @Override
            public void onError(int errCode) {
                Debugger.logError(TAG, "doDownload, errCode is:" + errCode);
                if (downloadListener != null) {
                    downloadListener.onDownloadFinished(false, "errCode: " + errCode);
                }
            }
        });
    }

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity templateEntity) {

        if (timeline == null) {
            Debugger.logError(TAG, "applyTo, timeline is null");
            return;
        }
        if (narratorEntity == null) {
            Debugger.logError(TAG, "applyTo, narratorEntity is null");
            return;
        }

        addAside(narratorEntity, timeline);
    }

    /**
     * 加入语音
     *
     * @param narratorEntity  NarratorEntity
     * @param currentTimeline ITimeline
     */
    private void addAside(NarratorEntity narratorEntity, ITimeline currentTimeline) {
        if (currentTimeline == null) {
            Debugger.logError(TAG, "addAside,timeline is null");
            return;
        }

        if (narratorEntity == null) {
            Debugger.logError(TAG, "addAside, music is null.");
            return;
        }
        String aideFilePath = narratorEntity.getFilePath();
        int effectId = narratorEntity.getEffectId();

        if (TextUtils.isEmpty(aideFilePath)) {
            Debugger.logError(TAG, "addAside, music path is null.");
            return;
        }

        // Tracks flagged as coming from an AI template are removed walking down from the last
        // index, so a removal never shifts a track still to be visited. For example, with flagged
        // tracks 1 and 2 out of three, track 2 goes first, then track 1, leaving track 0.
        int size = currentTimeline.getAudioTrackCount();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                IAudioTrack track = currentTimeline.getAudioTrack(i);
                if (track != null) {
                    boolean isFromAiTemplate = track.isFromAiTemplate();
                    if (isFromAiTemplate) {
                        currentTimeline.removeAudioTrack(i);
                    }
                }
            }
        }
        // add to timeline
        IAudioTrack track = currentTimeline.appendAudioTrack();
        // The record's time length is multiplied by 1,000,000 as a long; a length of 15 gives
        // 15,000,000.
        long duration = narratorEntity.getTimeLength() * 1000000L;
        TxReportHelper.getInstance().setCurrentMusic(narratorEntity);
        if (track != null) {
            // The clip starts at 0 and lasts for that duration, and the template's "in" value is
            // passed as the offset.
            AudioClipParams clipParam = new AudioClipParams(0L, duration);
            clipParam.setFilePath(aideFilePath)
                    .setFileName("narrator")
                    .setChannelCount(effectId)
                    .setLabel("")
                    .setOffset(inPoint);
            IAudioClip clip = track.addAudioClip(clipParam);
            track.setIsFromAiTemplate(true);
            if (clip != null) {

                //给语音片段添加随机标识
                String uuid = UUID.randomUUID().toString();

                // Each apply tags the new clip with a fresh random value under "category_id".
                clip.setAttachment("category_id", uuid);
                currentTimeline.setMusicId(narratorEntity.getSongId());
                clip.setTrackIndex(currentTimeline.getTrackIndex(track));
                currentTimeline.setMusicPath(aideFilePath);
                // The display name follows the device language: the simplified Chinese name, then
                // the traditional Chinese name, otherwise the English name.
                if (ResourceUtils.isSimplifiedChinese()) {
                    clip.setDisplayName(narratorEntity.getZhName());
                } else if (ResourceUtils.isTraditionalChinese()) {
                    clip.setDisplayName(narratorEntity.getChName());
                } else {
                    clip.setDisplayName(narratorEntity.getEnName());
                }

                // Existing captions of type 4 or 5 are removed before the new narration captions
                // are added, so repeated applies do not stack them. The loop walks the separate
                // list built by getNarratorCaptions, not the timeline's own list.
                List<BaseCaption> captions = getNarratorCaptions(currentTimeline);
                if (captions != null && !captions.isEmpty()) {

                    for (BaseCaption caption : captions) {
                        int captionType = caption.getCaptionType();

                        if (captionType == 4 || captionType == 5) {
                            currentTimeline.removeCaption(caption);
                        }
                    }
                }

                if (narratorEntity instanceof NarratorEntity) {
                    List<NarratorCaptionEntity> captionList = narratorEntity.getCaptionList();

                    if (captionList != null && captionList.size() > 0) {
                        Debugger.logDebug(TAG, "addAside, addNarratorCaption to timeline");
                        // The captions are attached using the new clip and its duration, so they
                        // are added only when the clip was created.
                        currentTimeline.addNarratorCaption(captionList, clip, clip.getDuration(), false, false);
                    }
                }
            }
        }
        Debugger.logDebug(TAG, "onMusicUse, fileName: " + aideFilePath);
    }

    /**
     * Returns null when the timeline is null or has no captions. Otherwise it returns a new list
     * holding only captions of type 4 or 5, which may be empty. addAside handles all three
     * outcomes.
     */
    private List<BaseCaption> getNarratorCaptions(ITimeline currentTimeline) {
        if (currentTimeline == null) {
            Debugger.logError(TAG, "getNarratorCaption: current timeline is null");
            return null;
        }

        List<BaseCaption> captionList = currentTimeline.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logError(TAG, "getNarratorCaption: captionList is null");
            return null;
        }

        List<BaseCaption> targetCaption = new ArrayList<>();
        for (BaseCaption baseCaption : captionList) {
            int captionType = baseCaption.getCaptionType();
            if (captionType == 4 || captionType == 5) {
                targetCaption.add(baseCaption);
            }
        }

        return targetCaption;
    }

    @Override
    public String getStrategyName() {
        return TAG;
    }

}
