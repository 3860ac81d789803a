/*
 * Adapts caption styles to the timeline resource executor: each overridden do* hook casts its
 * Object arguments to a style id String or a ResourceDownloadInfo<ITimeline> and delegates to a
 * public method here. The check step collects distinct style ids from the timeline's captions,
 * first rewriting them from a feed's parallel id lists when a feed is attached. The download step
 * asks CaptionStyleManager for the CaptionStyleEntity of an id and either reports the existing
 * folder through onErrorMessage or starts a download. The install step registers the font on older
 * versions and then installs the style asset through the inherited assetManager, and the replace
 * step maps old style ids to new ones.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.util.CaptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：负责花字的资源操作，下载，应用，更新路径，替换模板（改时间线）
 */
public class CaptionStyleResourceExecutor extends BaseTimelineResourceExecutor {

    private static final String TAG = "CaptionStyleResourceExecutor";
    /**
     * Path fragment that marks a compound caption package; applyCaptionStyle forces style type 7
     * when the style path contains it.
     */
    private static final String COMPOUNDCAPTION = ".compoundcaption";

    @Override
    public String getResourceType() {
        return "caption_style";
    }

    @Override
    public int doInstallResource(Object buildResource, String resourcePath, StringBuilder validateReason) {
        // The caller must pass a ResourceDownloadInfo<ITimeline>; any other type fails the
        // unchecked cast with a ClassCastException when the timeline is read.
        return applyResource((ResourceDownloadInfo<ITimeline>) buildResource, resourcePath, validateReason);
    }

    @Override
    public String queryResourcePath(Object mTimeLineImpl) {
        // The argument is a caption style id, not a timeline; the result is the entity's folder or
        // null when the id is unknown.
        String styleDirPath = getStyleDirPath((String) mTimeLineImpl);
        return styleDirPath;
    }

    @Override
    public void doDownloadResource(Object type,
                                   ResourceDownloadInfo buildResource,
                                   FileDownloadListener resourceListener) {
        // type carries the style id as a String here, the same value collectStyleIds returns.
        downloadIfNeeded((String) type, buildResource, resourceListener);
    }

    @Override
    public boolean doReplaceResource(Object refresherResource, HashMap updateIdMap) {
        return replaceResource((ResourceDownloadInfo<ITimeline>) refresherResource, updateIdMap);
    }

    @Override
    public List doCheckResource(Object buildResource) {
        // The returned list holds String style ids, which are later passed one by one as the type
        // argument of doDownloadResource.
        return collectStyleIds((ResourceDownloadInfo<ITimeline>) buildResource);
    }

    /**
     * 收集时间线中字幕的花字样式id，有feed时先重置样式id。
     *
     * @param buildResource 资源下载信息
     * @return 花字样式id列表
     */
    public List<String> collectStyleIds(ResourceDownloadInfo<ITimeline> buildResource) {
        List<String> resourceList = new ArrayList<String>();
        List<BaseCaption> captionList = buildResource.timeline.getCaptionList();
        // The feed rewrite runs before the loop so the collected ids are the rewritten ones, i.e.
        // the ids that will actually be downloaded.
        if (buildResource.feed != null) {
            checkAndResetStyleId(buildResource.feed, buildResource.timeline);
        }
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logDebug(TAG, "checkoutResource captionList empty");
            return resourceList;
        }
        for (BaseCaption caption : captionList) {
            //Add resources by caption style
            String captionStyleId = caption.getCaptionStyleId();
            // Default and "-1" ids are skipped because they need no downloadable style.
            if (captionStyleId.equalsIgnoreCase("defaultCaptionId") || "-1".equals(captionStyleId)) {
                Debugger.logError(TAG, "styleId error : " + captionStyleId);
                continue;
            }
            // Deduplicates with an O(n) contains, so captions sharing a style yield one download;
            // e.g. styles A, A, B give [A, B].
            if (!resourceList.contains(captionStyleId)) {
                resourceList.add(captionStyleId);
            }
        }
        return resourceList;
    }

    /**
     * 用feed中的字体id与花字id重置时间线中字幕的样式。
     *
     * @param feed
     */
    private void checkAndResetStyleId(VideoFeedVO feed, ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "checkAndResetCaptionStyleId: timeline is null!");
            return;
        }
        List<String> fontIdList = feed.getFontIdList();
        List<String> colorSubtitleIdList = feed.getColorSubtitleIdList();
        List<String> captionStyleIdList = feed.getCaptionStyleIdList();
        // All three lists must be non-empty; if any is empty, no caption is touched.
        if (fontIdList == null || fontIdList.isEmpty()
                || colorSubtitleIdList == null || colorSubtitleIdList.isEmpty()
                || captionStyleIdList == null || captionStyleIdList.isEmpty()) {
            Debugger.logError(TAG, "checkAndResetCaptionStyleId: fontIdList,colorSubtitleIdList,captionStyleIdList all empty");
            return;
        }
        List<BaseCaption> baseCaptionList = timeline.getCaptionList();
        // The lists are parallel by index, so unequal sizes abort the rewrite instead of pairing
        // ids wrongly.
        if (fontIdList.size() != colorSubtitleIdList.size()
                || colorSubtitleIdList.size() != captionStyleIdList.size()) {
            Debugger.logError(TAG, "checkAndResetCaptionStyleId: error idList, fontidlist: " + fontIdList.size()
                    + "  coloridlist: " + colorSubtitleIdList.size() + "  captionStyleIdList: " + captionStyleIdList.size());
            return;
        }
        Debugger.logDebug(TAG, "checkAndResetCaptionStyleId: strat replace old captionStyle");
        HashMap<String, CaptionInfo> hashMap = new HashMap<>();
        //跳过默认样式id
        for (int i = 0; i < captionStyleIdList.size(); i++) {
            // Builds a lookup keyed by the old style id; a duplicate key keeps the entry with the
            // highest index because HashMap.put overwrites.
            if (!TextUtils.equals(captionStyleIdList.get(i), "defaultCaptionId")) {
                // Example: style list [S1], font list [F1], colour subtitle list [C1] maps S1 to
                // (F1, C1), so a caption styled S1 becomes style C1 with font F1.
                CaptionInfo captionInfo = new CaptionInfo(captionStyleIdList.get(i), fontIdList.get(i), colorSubtitleIdList.get(i));
                Debugger.logDebug(TAG, "checkAndResetCaptionStyleId, captionInfo:" + captionInfo.toString());
                hashMap.put(captionInfo.captionStyleId, captionInfo);
            }
        }
        for (BaseCaption caption : baseCaptionList) {
            if (TextUtils.equals(caption.getCaptionStyleId(), "defaultCaptionId")) {
                continue;
            }
            // Captions of type 4 are left unchanged on version 12200 or later, and type 5 on any
            // version.
            if (PhoneUtils.isVersionAtLeast12200() && caption.getCaptionType() == 4) {
                continue;
            }
            if (caption.getCaptionType() == 5) {
                continue;
            }
            //captionstyleId 为覆盖后的colorSubtitleId
            CaptionInfo captionInfo = hashMap.get(caption.getCaptionStyleId());
            // A caption whose style id is not in the feed lists keeps its original style and font.
            if (captionInfo == null) {
                Debugger.logError(TAG, "checkAndResetCaptionStyleId styleId:" + caption.getCaptionStyleId() + " no found font and colorSubtitle");
                continue;
            }
            caption.setCaptionStyleId(captionInfo.colorSubtitleId);
            caption.setFontID(captionInfo.fontId);
        }
    }

    public void downloadIfNeeded(String styleId, ResourceDownloadInfo<ITimeline> timeline, FileDownloadListener resourceListener) {
        boolean isNeedDownLoad = false;
        // A missing database entity means the style has never been downloaded.
        CaptionStyleEntity entity = CaptionStyleManager.getInstance().findBySubtitleId(styleId);
        Debugger.logDebug(TAG, "downLoadResource: 检测是否需要下载花字： " +
                (entity != null) + "  " + styleId);
        if (entity == null) {
            isNeedDownLoad = true;
        } else {
            String captionStyleDirFilePath = entity.getDirFilePath();
            //文件夹或资源文件不存在时需要下载
            String fontFilePath = CaptionStyleManager.resolveFontPath(captionStyleDirFilePath);
            // A download is also forced when the recorded folder or the file resolved from it is
            // empty or absent on disk, e.g. after the files were deleted.
            if (TextUtils.isEmpty(captionStyleDirFilePath)
                    || TextUtils.isEmpty(fontFilePath)
                    || !new File(captionStyleDirFilePath).exists()
                    || !new File(fontFilePath).exists()) {
                isNeedDownLoad = true;
            }
        }
        Debugger.logDebug(TAG, "downLoadResource: 是否需要下载花字： " + isNeedDownLoad);
        // When nothing needs downloading, the listener gets the folder path through
        // onErrorMessage, which serves as the ready signal with its result path; onComplete is not
        // called on this branch.
        if (!isNeedDownLoad) {
            //已下载时直接回调文件夹路径
            if (resourceListener != null) {
                resourceListener.onErrorMessage(entity.getDirFilePath());
            }
            Debugger.logDebug(TAG, "downLoadResource all ready download");
        } else {
            //如果需要下载
            CaptionStyleManager.getInstance().downloadCaptionStyle(styleId, "2", resourceListener);
        }
    }

    public int applyResource(ResourceDownloadInfo<ITimeline> buildResource, String styleDirPath, StringBuilder validateReason) {
        // Before version 12200 the font path is read from the style folder's config and registered
        // first, so the style installed next can use it.
        if (!PhoneUtils.isVersionAtLeast12200()) {
            //apply caption font
            String fontPath = CaptionStyleManager.readFontPathFromConfig(styleDirPath);
            applyCaptionFont(fontPath);
        }

        // The style asset path is resolved from the same folder passed as resourcePath.
        String captionStylePath = CaptionStyleManager.resolveFontPath(styleDirPath);

        //apply caption style
        return applyCaptionStyle(captionStylePath, validateReason);
    }

    /**
     * 按替换表更新时间线中字幕的花字样式id。
     *
     * @param buildResource 资源下载信息
     * @param updateIdMap   旧样式id到新样式id的替换表
     */
    public boolean replaceResource(ResourceDownloadInfo<ITimeline> buildResource, HashMap<String, String> updateIdMap) {
        // A null map fails the replacement; an empty caption list counts as success.
        if (updateIdMap == null) {
            Debugger.logDebug(TAG, "startReplaceResource " + " replaceMap == null");
            return false;
        }

        List<BaseCaption> captionList = buildResource.timeline.getCaptionList();
        //replace caption style
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logDebug(TAG, "updateResource captionList empty");
            return true;
        }

        // Captions with an empty style id are normalised to the default id; each other non-default
        // id is replaced by the value the map holds for it, which is null when the id is not a
        // key.
        for (BaseCaption caption : captionList) {
            if (TextUtil.isEmpty(caption.getCaptionStyleId())) {
                caption.setCaptionStyleId("defaultCaptionId");
            } else if (!caption.getCaptionStyleId().equalsIgnoreCase("defaultCaptionId")) {
                String newStyleId = updateIdMap.get(caption.getCaptionStyleId());
                caption.setCaptionStyleId(newStyleId);
            }
        }
        return true;
    }

    /**
     * 根据key取消资源下载
     */
    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug(TAG, "cancelDownload: key:" + key);
        // An empty key is ignored; the result is true in every case.
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    //应用花字样式
    private int applyCaptionStyle(String stylePath, StringBuilder validateReason) {
        // -1 is returned unchanged when the path is empty, so callers see -1 when no style path
        // was resolved.
        int styleType = -1;
        if (!TextUtils.isEmpty(stylePath)) {
            Debugger.logDebug(TAG, "applyCaptionStyle stylePath: " + stylePath);
            // The type starts as the SDK version read from the style package; the compound caption
            // check below overrides it.
            styleType = CaptionUtils.getCaptionSdkVersion(stylePath);
            if (stylePath.contains(COMPOUNDCAPTION)) {
                styleType = 7;
            }
            // The final result is what installAssetSync returns for that type, and validateReason
            // collects its explanation.
            styleType = assetManager.installAssetSync(stylePath, null,
                    styleType, validateReason);
        }
        return styleType;
    }

    //应用字体
    private void applyCaptionFont(String fontPath) {
        // The registration result is only logged; an empty path is logged as an error and nothing
        // is registered.
        if (!TextUtils.isEmpty(fontPath)) {
            Debugger.logDebug(TAG, "applyCaptionFont: " + assetManager.registerFontByFilePath(fontPath));
        } else {
            Debugger.logError(TAG, "applyCaptionFont: fontPath is null");
        }
    }

    /**
     * 获取花字下载文件夹
     */
    public String getStyleDirPath(String styleId) {
        // Shared with queryResourcePath, so both report the same folder that downloadIfNeeded
        // checks.
        CaptionStyleEntity entity = CaptionStyleManager.getInstance().findBySubtitleId(styleId);
        if (entity != null) {
            return entity.getDirFilePath();
        }
        return null;
    }

    /**
     * One feed entry: the old style id together with the font id and colour subtitle id that
     * replace it, taken from the same index of the three feed lists.
     */
    private class CaptionInfo {
        public String captionStyleId = "";
        public String fontId = "";
        public String colorSubtitleId = "";

        public CaptionInfo(String captionStyleId, String fontId, String colorSubtitleId) {
            this.captionStyleId = captionStyleId;
            this.fontId = fontId;
            this.colorSubtitleId = colorSubtitleId;
        }

        @Override
        public String toString() {
            return "CaptionInfo{" +
                    "captionStyleId='" + captionStyleId + '\'' +
                    ", fontId='" + fontId + '\'' +
                    ", colorSubtitleId='" + colorSubtitleId + '\'' +
                    '}';
        }
    }
}
