/*
 * Resolves animated stickers of a timeline to installed sticker packages by sticker id.
 * doCheckResource collects distinct positive ids; doDownloadResource reuses a recorded file, on
 * disk or under assets:, or starts a download through StickerManager. doInstallResource installs
 * through the inherited assetManager, and doReplaceResource renames each sticker to the package id
 * found in extendInfo. cancelDownload forwards non-empty keys to DownloadManager.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerResourceExecutor extends BaseTimelineResourceExecutor<Long> {

    private static final String TAG = "StickerResourceExecutor";

    @Override
    public List<Long> doCheckResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo) {
        List<Long> stickerIdList = new ArrayList<>();
        // Ids of 0 or below are dropped; for example, stickers with ids 3, 3, 0, 8 give [3, 8].
        List<BaseSticker> stickerList = resourceDownloadInfo.timeline.getAnimatedStickers();
        if (stickerList != null && !stickerList.isEmpty()) {
            for (BaseSticker baseSticker : stickerList) {
                //如果有多个资源的ID一样，只保存一个即可
                if (!stickerIdList.contains(baseSticker.getStickerId())) {
                    if (baseSticker.getStickerId() > 0) {
                        stickerIdList.add(baseSticker.getStickerId());
                    }
                }
            }
        } else {
            Debugger.logDebug(TAG, "checkoutResource stickerList empty");
        }

        return stickerIdList;
    }

    @Override
    public void doDownloadResource(Long id, ResourceDownloadInfo<ITimeline> resourceDownloadInfo, final FileDownloadListener listener) {
        // The long id is narrowed with intValue for StickerManager lookups.
        StickerEntity stickerEntity = StickerManager.getInstance().getStickerById(id.intValue());
        // The sticker counts as available when its path is non-empty and either exists on disk or
        // starts with assets:. The path then goes to onErrorMessage and no download starts.
        if (stickerEntity != null && !TextUtil.isEmpty(stickerEntity.getFilePath())
                && (FileUtil.isPathExists(stickerEntity.getFilePath())
                || stickerEntity.getFilePath().startsWith("assets:"))) {
            listener.onErrorMessage(stickerEntity.getFilePath());
        } else {
            StickerManager.getInstance().downloadStickerById(id.intValue(), listener);
        }
    }

    @Override
    public int doInstallResource(ResourceDownloadInfo<ITimeline> asset, String extra, StringBuilder output) {
        // Returns assetManager's result code unchanged; the installed output is written into
        // output.
        return assetManager.installAssetSync(extra, null, 3, output);
    }

    @Override
    public boolean doReplaceResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo, HashMap<Long, String> extendInfo) {
        if (extendInfo == null) {
            Debugger.logDebug(TAG, "startReplaceResource  replaceMap == null");
            return false;
        }


        List<BaseSticker> itemList = resourceDownloadInfo.timeline.getAnimatedStickers();
        if (itemList != null && !itemList.isEmpty()) {
            for (BaseSticker baseSticker: itemList) {
                String pkgId = extendInfo.get(baseSticker.getStickerId());
                Debugger.logDebug(TAG, "updateResource pkgId: "+ pkgId);
                if (TextUtil.isEmpty(pkgId)) {
                    return false;
                }
                // The sticker's name is set to the package id from the map.
                baseSticker.setName(pkgId);
            }
        } else {
            Debugger.logDebug(TAG, "updateResource stickerList empty");
        }
        return true;
    }


    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug(TAG, "cancelDownload: key:" + key);
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    @Override
    public String queryResourcePath(Long id) {
        String path = "";
        StickerEntity entity = StickerManager.getInstance().getStickerById(id.intValue());
        if (entity != null && !TextUtil.isEmpty(entity.getFilePath())
                && !entity.getFilePath().startsWith("assets:")) {
            path = entity.getFilePath();
        }
        return path;
    }

    @Override
    public String getResourceType() {
        return "sticker";
    }
}
