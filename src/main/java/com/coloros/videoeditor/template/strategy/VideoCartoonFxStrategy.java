/*
 * Adds a cartoon video effect, identified by cartoonId, to one clip of the timeline's first video
 * track. A cartoonId of 0 makes every install, download and apply method return early.
 * needsDownload, doDownload and downloadResources check and fetch the cartoon through
 * CartoonManager. onInstallEffects looks up the record and installs its file to get a package id,
 * caching both in transient fields that applyTo needs, so install must run first. applyTo uses an
 * XML description matched to the aspect ratio when one is found, and otherwise falls back to the
 * installed package effect.
 */
package com.coloros.videoeditor.template.strategy;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.StoryBoardUtils;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.CartoonManager;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * 添加卡通特效
 */
public class VideoCartoonFxStrategy extends TemplateStrategy {
    private static final String TAG = "VideoCartoonFxStrategy";

    @SerializedName(value = "cartoonId")
    private int cartoonId;
    /**
     * The requested effect length. In applyTo, 0 or any value above the clip's duration falls back
     * to the clip's duration.
     */
    @SerializedName(value = "duration")
    private long duration = 0;

    /**
     * Position of the target clip in the first video track's clip list.
     */
    @SerializedName(value = "index")
    private int index = 0;

    /**
     * Marked transient so Gson leaves these runtime values out of (de)serialization;
     * onInstallEffects fills both.
     */
    private transient String packageId;
    private transient CartoonEntity cartoonEntity;

    @Override
    protected void onInstallEffects(TemplateEntity templateEntity, IAssetManager assetManager) {
        if (cartoonId == 0) {
            return;
        }

        // 获取卡通特效数据
        cartoonEntity = CartoonManager.getInstance().getCartoonById(cartoonId);

        //检验卡通特效数据
        if (cartoonEntity == null) {
            Debugger.logError(TAG, "onInstallEffects, mCartoonEntity is null");
            return;
        }
        if (assetManager == null) {
            Debugger.logError(TAG, "onInstallEffects, assetManager is null");
            return;
        }
        //install
        StringBuilder builder = new StringBuilder();
        // Installed with version 0, and the package id is written into the builder; the result
        // code is only logged.
        int result = assetManager.installAsset(cartoonEntity.getFilePath(), null, 0, builder);
        packageId = builder.toString();

        Debugger.logDebug(TAG, "onInstallEffects, mCartoonPackageId is " + packageId + "install result is "
                + result + ",FilePath:" + cartoonEntity.getFilePath());
    }

    @Override
    public boolean isSticker() {
        return true;
    }

    @Override
    public String getId() {
        return String.valueOf(cartoonId);
    }

    /**
     * Returns the same value as getId: the cartoon id as decimal text.
     */
    @Override
    public String getResourceKey() {
        return String.valueOf(cartoonId);
    }

    /**
     * 模板内容是否有未下载的资源
     *
     * @return true：有未下载的资源，false：全部下载好了
     */
    @Override
    public boolean needsDownload() {
        // An id of 0 means there is nothing to fetch, so the state is 0. After that, the checks
        // set state 1 for a missing record and state 2 for a record not downloaded or a non-empty
        // file path absent on disk.
        if (cartoonId == 0) {
            this.resourceState = 0;
            return false;
        }

        CartoonEntity cartoon = CartoonManager.getInstance().getCartoonById(cartoonId);
        if (cartoon == null) {
            this.resourceState = 1;
            return true;
        }

        if (!cartoon.isDownloaded()) {
            this.resourceState = 2;
            return true;
        }

        String filePath = cartoon.getFilePath();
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
    public void doDownload(final ResourceDownloadListener downloadListener) {
        if (cartoonId == 0) {
            return;
        }

        // Fetching the detail record first lets downloadResources find it by id. The
        // onErrorMessage callback is the one that continues to the file download, while onFailed
        // reports failure.
        CartoonManager.getInstance().fetchCartoonDetail(cartoonId, new DownloadListener() {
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
    protected void downloadResources(final ResourceDownloadListener downloadListener) {
        if (cartoonId == 0) {
            return;
        }
        CartoonEntity cartoon = CartoonManager.getInstance().getCartoonById(cartoonId);
        // Here onErrorMessage carries a file path. A path ending in ".videofx" goes to
        // TemplateStrategy.installFile with version 0, and any other or empty path reports success
        // directly. onComplete does nothing.
        CartoonManager.getInstance().download(cartoon, new FileDownloadListener() {
            @Override
            public void onErrorMessage(String filePath) {
                if (!TextUtil.isEmpty(filePath) && filePath.endsWith(".videofx")) {
                    TemplateStrategy.installFile(downloadListener, filePath, 0);
                } else {
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinished(true, "");
                    }
                }
            }

            @Override
            public void onFailed(int errCode) {
                Debugger.logError(TAG, "doDownloadFile, errCode is:" + errCode);
                if (downloadListener != null) {
                    downloadListener.onDownloadFinished(false, "errCode :" + errCode);
                }
            }

            @Override
            public void onProgress(int process) {

            }

            @Override
            public void onComplete(String filePath) {

            }
        });
    }

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity templateEntity) {
        if (cartoonId == 0) {
            return;
        }
        if (cartoonEntity == null) {
            Debugger.logError(TAG, "addCartoonToTimeline, cartoon error");
            return;
        }
        if (timeline == null) {
            Debugger.logError(TAG, "applyTo, timeline is null");
            return;
        }
        IVideoTrack track = timeline.getVideoTrack(0);
        if (track == null) {
            Debugger.logError(TAG, "removeClipIndexCartoon, IVideoTrack is null");
            return;
        }
        IVideoClip videoClip = (IVideoClip) track.getClip(index);
        if (videoClip == null) {
            Debugger.logError(TAG, "removeCartoonToTimeline, IVideoClip is null");
            return;
        }
        IEffectManager effectManager = EditorEngineGlobalContext.getInstance().getEffectManager();
        if (effectManager == null) {
            Debugger.logError(TAG, "applyTo error, effectManager is null");
            return;
        }
        // The XML path is looked up before choosing a branch. A non-empty path selects the
        // XML-based effect, and an empty one selects the installed package effect.
        String cartoonXmlFilePath = getXmlFilePath(cartoonEntity, timeline);
        long effectDuration = duration;
        // For example, with a clip 3,000,000 long, a duration of 0 or 5,000,000 becomes 3,000,000,
        // while 2,000,000 stays.
        if (effectDuration <= 0 || effectDuration > videoClip.getDuration()) {
            effectDuration = videoClip.getDuration();
        }
        if (!TextUtil.isEmpty(cartoonXmlFilePath)) {
            addCartoonToTimelineUseXml(cartoonEntity, cartoonXmlFilePath, effectDuration, timeline);
        } else {
            // This branch needs the package id captured during install. The effect found under
            // that name is tagged with the cartoon's id, play type, name and length before it is
            // appended.
            if (packageId == null) {
                Debugger.logError(TAG, "addCartoonToTimeline, mCartoonPackageId ==null");
                return;
            }
            BaseVideoClipEffect cartoonEffect = effectManager.getEffectByName(packageId);
            if (cartoonEffect == null) {
                Debugger.logError(TAG, "effectManager get cartoonEffect is null");
                return;
            }
            cartoonEffect.setEffectId(cartoonEntity.getCartoonId());
            cartoonEffect.setEffectType(0);
            cartoonEffect.setEffectPlayType(cartoonEntity.getPlayType());
            cartoonEffect.setAttachment("effect_name", cartoonEntity.getChName());
            cartoonEffect.setEffectPlayDuration(effectDuration);
            videoClip.appendEffect(cartoonEffect);
        }
    }

    /**
     * 获取FilePath
     *
     * @param cartoonEntity CartoonEntity
     * @param timeline      Itimeline
     * @return String
     */
    private String getXmlFilePath(CartoonEntity cartoonEntity, ITimeline timeline) {
        if (cartoonEntity == null) {
            Debugger.logError(TAG, "getXmlFilePath, cartoon error");
            return null;
        }
        if (timeline == null) {
            Debugger.logError(TAG, "getXmlFilePath, currentTimeLine is null");
            return null;
        }
        // Multiplying by 1.0f forces float division. A 1080 x 1920 timeline gives 0.5625, which is
        // passed to findFilterFile along with the cartoon's directory.
        float aspectRatio = 1.0f * timeline.getWidth() / timeline.getHeight();
        return StoryBoardUtils.findFilterFile(cartoonEntity.getDirPath(), aspectRatio);
    }

    /**
     * 加入到时间轴
     *
     * @param cartoon         CartoonEntity
     * @param cartoonFilePath 路径
     * @param effectDuration  总时长
     * @param timeline        ITimeLine
     * @return BaseVideoClipEffect
     */
    private BaseVideoClipEffect addCartoonToTimelineUseXml(CartoonEntity cartoon, String cartoonFilePath,
                                                           long effectDuration, ITimeline timeline) {
        if (cartoon == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, cartoon error");
            return null;
        }
        if (timeline == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, ITimeline is null");
            return null;
        }
        // The clip at index is read again from the first track's list, and clips of type 2 are
        // rejected, as the log text says.
        IVideoClip videoClip = timeline.getVideoTrack(0).getClipList()
                .get(index);
        if (videoClip == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, IVideoClip is null");
            return null;
        }
        if (videoClip.getClipType() == 2) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, this is placeholder clip");
            return null;
        }

        IEffectManager effectManager = EditorEngineGlobalContext.getInstance().getEffectManager();
        if (effectManager == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, effectManager is null");
            return null;
        }
        // A type-1 effect is set up to load the cartoon from the XML path and resource directory.
        // It is marked as a property effect and attached with addCartoonEffect rather than
        // appendEffect.
        BaseVideoClipEffect cartoonEffect = effectManager.getEffectByNameAndType(null, 1);
        cartoonEffect.setEffectId(cartoon.getCartoonId());
        cartoonEffect.setEffectType(0);
        cartoonEffect.setEffectPlayType(cartoon.getPlayType());
        cartoonEffect.setAttachment("effect_name", cartoon.getChName());
        cartoonEffect.setStringValue("Xml File Path", cartoonFilePath);
        cartoonEffect.setStringValue("Resource Dir", cartoon.getDirPath());
        cartoonEffect.setEffectPlayDuration(effectDuration);
        cartoonEffect.setIsPropertyEffect(true);
        videoClip.addCartoonEffect(cartoonEffect);
        // applyTo does not use this return value.
        return cartoonEffect;
    }

    @Override
    public String getStrategyName() {
        return TAG;
    }
}
