/*
 * Applies a template's list of video effects to one clip or to every clip of the first video
 * track. Before that, packaged effects are installed and missing filters downloaded. Each entry is
 * either built-in, added as the engine's Lut filter and configured from the filter table, or a
 * package installed by onInstallEffects, whose id is kept on the entry and later looked up by name
 * in the effect manager. onInstallEffects must therefore run before applyTo for packaged entries.
 * index selects the target clip, with negative values meaning all, first or last, and applying an
 * entry list replaces a clip's existing effects.
 */
package com.coloros.videoeditor.template.strategy;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装模板的视频剪辑特效相关操作。
 */
public class ClipFxStrategy extends TemplateStrategy {

    private static final String TAG = "ClipFxStrategy";

    /**
     * Marks every clip of the first video track; -1 and -2 select the first and last clip in
     * findTargetClip.
     */
    private static final int CLIP_INDEX_ALL = -3;

    @SerializedName(value = "index")
    private int index;
    @SerializedName(value = "fx")
    private ArrayList<FxInfo> fxList;
    /**
     * Caps the position picked by index -2; the default never clamps, so the last clip is used.
     */
    @SerializedName(value = "max_index")
    private int maxIndex = Integer.MAX_VALUE;

    @Override
    public String getStrategyName() {
        return TAG;
    }

    @Override
    public String getCategory() {
        return "clip_fx";
    }

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity templateEntity) {
        if (fxList == null) {
            Debugger.logError(TAG, "applyTo error, fxList is null");
            return;
        }
        Debugger.logDebug(TAG, "applyTo mTargetClipIndex:" + index);
        if (index == CLIP_INDEX_ALL) { // 特效应用到所有视频
            for (FxInfo fxInfo : fxList) {
                Debugger.logDebug(TAG, "applyTo fxInfo:" + fxInfo);
                applyFxToAllClips(timeline, fxInfo);
            }
        } else { // 应用到指定的视频
            // findTargetClip returns null when there is no track, no clip or no valid position,
            // and applyFxEffects then returns without changing anything.
            IVideoClip videoClip = findTargetClip(timeline);
            applyFxEffects(videoClip);
        }
    }

    @Override
    public String getId() {
        // Uses only the first entry's id, so an id of 0 still gives "0"; it returns null for a
        // null or empty list or a null first entry.
        if (fxList != null && fxList.size() > 0) {
            FxInfo fxInfo = fxList.get(0);
            return fxInfo != null ? String.valueOf(fxInfo.fxId) : null;
        }
        return null;
    }

    /**
     * Only packaged entries are installed. The id that installAsset writes into the StringBuilder
     * becomes installedPath, which applyFxEffects later passes to getEffectByName.
     */
    @Override
    public void onInstallEffects(TemplateEntity templateEntity, IAssetManager assetManager) {
        if (fxList == null) {
            return;
        }
        for (FxInfo fxInfo : fxList) {
            if (fxInfo.isBuiltIn()) {
                continue;
            }
            String id = fxInfo.filePath;
            String path = resolveFilePath(templateEntity, id);
            StringBuilder packageId = new StringBuilder();
            assetManager.installAsset(path, null, 0, packageId);
            fxInfo.installedPath = packageId.toString();
        }
    }

    /**
     * Returns true at the first entry whose filter record is missing or not downloaded, or whose
     * file cannot be found. It returns false for a null or empty list, or when every entry is
     * present. A downloaded record with an empty path counts as present, and built-in entries are
     * checked the same way as packaged ones.
     */
    @Override
    public boolean needsDownload() {
        if (fxList == null) {
            return false;
        }
        for (FxInfo fxInfo : fxList) {
            int id = fxInfo.fxId;
            // An id of 0 or below falls back to a lookup by file path when one is given;
            // doDownload and appendBuiltInEffect use the same fallback.
            if (id <= 0 && !TextUtils.isEmpty(fxInfo.filePath)) {
                id = FilterManager.getInstance().getFilterIdByPath(fxInfo.filePath);
            }
            FilterEntity filterEntity = FilterTableHelper.getInstance().getFilterById(id);
            if (filterEntity != null && filterEntity.isDownloaded()) {
                String path = filterEntity.getFilePath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // Paths with the assets:/ prefix are checked with FileUtil.hasAssetFile under
                // "filter"; other paths are checked on the file system.
                if (path.startsWith("assets:/")) {
                    if (FileUtil.hasAssetFile("filter", path)) {
                        continue;
                    }
                } else {
                    File file = new File(path);
                    if (file.exists()) {
                        continue;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only the first entry is considered. The method returns at once for a null or empty list, or
     * when that entry's filter is already downloaded, and otherwise starts downloadFilterById with
     * the resolved id.
     */
    @Override
    public void doDownload(final ResourceDownloadListener downloadListener) {
        if (fxList == null || fxList.size() <= 0) {
            return;
        }
        int id = fxList.get(0).fxId;
        if (id <= 0 && !TextUtils.isEmpty(fxList.get(0).filePath)) {
            id = FilterManager.getInstance().getFilterIdByPath(fxList.get(0).filePath);
        }
        FilterEntity filterEntity = FilterTableHelper.getInstance().getFilterById(id);
        if (filterEntity != null && filterEntity.isDownloaded()) {
            return;
        }
        FilterManager.getInstance().downloadFilterById(id, new FileDownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onErrorMessage(String msg) {
                if (downloadListener != null) {
                    downloadListener.onDownloadFinished(true, "");
                }
            }

            @Override
            public void onFailed(int errCode) {
                // A failure reaches the listener, which may be null, as false with the error code
                // in the message.
                Debugger.logError(TAG, "doDownloadFile, errCode is:" + errCode);
                if (downloadListener != null) {
                    downloadListener.onDownloadFinished(false, "errCode :" + errCode);
                }
            }

            @Override
            public void onComplete(String s) {

            }
        });
    }

    /**
     * Example: with 5 clips, index -2 and maxIndex 2 give min(4, 2), which is clip 2, and with the
     * default maxIndex it is clip 4. Index 7 with 5 clips, or any negative value other than -1 and
     * -2, returns null.
     */
    private IVideoClip findTargetClip(ITimeline timeline) {
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return null;
        }
        IVideoClip clip = null;
        List<IVideoClip> clips = videoTrack.getClipList();
        if (clips == null || clips.isEmpty()) {
            return null;
        }
        if (index < 0) {
            if (index == -1) {
                clip = clips.get(0);
            } else if (index == -2) {
                int tempIndex = (clips.size() - 1) > maxIndex ? maxIndex : (clips.size() - 1);
                clip = clips.get(tempIndex);
            }
        } else {
            if (index < clips.size()) {
                clip = clips.get(index);
            }
        }
        return clip;
    }

    /**
     * Walks the first video track by position, skipping clips that are not IVideoClip; each video
     * clip gets the whole entry list through applyFxEffects.
     */
    private void applyFxToAllClips(ITimeline timeline, FxInfo fxInfo) {
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "addEffectToAll, video track is null");
            return;
        }
        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            IClip clip = videoTrack.getClip(i);
            if (clip instanceof IVideoClip) {
                applyFxEffects((IVideoClip) clip);
            }
        }
    }

    /**
     * Clears the clip's effects first, so a repeated call replaces rather than stacks them. The
     * clearing happens even when the effect manager turns out to be null, which leaves the clip
     * with no effects.
     */
    private void applyFxEffects(IVideoClip clip) {
        if (clip == null) {
            return;
        }
        clip.clearEffects();

        IEffectManager effectManager = EditorEngineGlobalContext.getInstance().getEffectManager();
        if (effectManager == null) {
            Debugger.logError(TAG, "applyTo error, effectManager is null");
            return;
        }
        for (FxInfo fxInfo : fxList) {
            if (!fxInfo.isBuiltIn()) {
                // Packaged effects are looked up by the id saved in onInstallEffects; if the
                // lookup returns null, the entry is skipped without logging.
                BaseVideoClipEffect effect = effectManager.getEffectByName(fxInfo.installedPath);
                if (effect != null) {
                    effect.setEffectType(3);
                    effect.setStrength(1.0F);
                    clip.appendEffect(effect);
                }
            } else {
                appendBuiltInEffect(clip, fxInfo);
            }
        }
    }

    // 引擎内置滤镜lut转成特效赋值
    private void appendBuiltInEffect(IVideoClip videoClip, FxInfo fxInfo) {
        // The Lut effect is appended before it is configured, so it stays on the clip even when no
        // filter record is found.
        BaseVideoClipEffect effect = EditorEngineGlobalContext.getInstance().getVideoFilterManager().getFilterEffect("Lut");
        if (effect == null) {
            Debugger.logError(TAG, "appendBuiltInEffect failed id :" + fxInfo.fxId + "; path : " + fxInfo.filePath);
            return;
        } else {
            videoClip.appendEffect(effect);
        }
        int id = fxInfo.fxId;
        if (id <= 0 && !TextUtils.isEmpty(fxInfo.filePath)) {
            id = FilterManager.getInstance().getFilterIdByPath(fxInfo.filePath);
        }
        FilterEntity filterEntity = FilterTableHelper.getInstance().getFilterById(id);
        if (filterEntity != null) {
            effect.setZhName(filterEntity.getZhName());
            effect.setChName(filterEntity.getChName());
            effect.setEnName(filterEntity.getEnName());
            effect.setEffectType(3);
            effect.setStringValue("Data File Path", filterEntity.getFilePath());
            // A negative strength, including the default -1 when the JSON has none, keeps the
            // effect's own strength.
            if (fxInfo.strength >= 0) {
                effect.setStrength(fxInfo.strength);
            }
        }
    }

    /**
     * Holds one effect entry from the template JSON, under the keys id, file, type and strength.
     */
    private static class FxInfo {
        @SerializedName(value = "id")
        private int fxId;
        @SerializedName(value = "file")
        private String filePath;
        @SerializedName(value = "type")
        private int fxType = 0;
        @SerializedName(value = "strength")
        private float strength = -1;

        /**
         * Set by onInstallEffects; as a transient field, Gson neither reads nor writes it.
         */
        private transient String installedPath;

        /**
         * Type 1 marks an engine built-in filter; any other value, including the default 0, marks
         * a package to install.
         */
        public boolean isBuiltIn() {
            return fxType == 1;
        }

        @Override
        public String toString() {
            return "FxInfo{" +
                    "mId='" + fxId + '\'' +
                    "mFile='" + filePath + '\'' +
                    ", mType=" + fxType +
                    ", mStrength=" + strength +
                    ", mInstalledPackageId='" + installedPath + '\'' +
                    '}';
        }
    }
}
