/*
 * Installs and migrates video effect packages for a timeline, building on the video effect
 * executor. installFx looks up the effect record by name and skips install for two effect types,
 * otherwise installing through assetManager. replacePackages renames each timeline effect to the
 * package id mapped from its effect id, or else to its name rewritten for the new package.
 * getFilePath and cancelDownload look up an effect's stored file and cancel a download task.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor.migrate;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.VideoFxResourceExecutor;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 视频特效资源安装执行器
 */
public class VideoFxMigrateResourceExecutor extends VideoFxResourceExecutor {
    /**
     * Always reports true, even for an empty id, in which case no cancel call is made.
     */
    @Override
    public boolean cancelDownload(String resourceId) {
        Debugger.logDebug("VideoFxMigrateResourceExecutor", "cancelDownload: key:" + resourceId);
        if (!TextUtils.isEmpty(resourceId)) {
            DownloadManager.cancelTaskAndBackground(resourceId);
        }
        return true;
    }

    @Override
    public String getFilePath(Long assetId) {
        // The id is narrowed to int for the lookup; an empty path or one starting with "assets:"
        // gives an empty string instead of a path.
        FxEntity fxEntity = VideoFxManager.getInstance().queryFxById(assetId.intValue());
        if (fxEntity != null && !TextUtil.isEmpty(fxEntity.getFilePath()) && !fxEntity.getFilePath().startsWith("assets:")) {
            return fxEntity.getFilePath();
        }
        return "";
    }

    @Override
    public int installFx(ResourceDownloadInfo<ITimeline> downloadInfo, String executingResourceId,
            StringBuilder errReason) {
        Debugger.logDebug("VideoFxMigrateResourceExecutor", "installResourceSync  resourcePath:" + executingResourceId);
        // The record is looked up by name, so the id here is the effect's name.
        FxEntity fxEntity = VideoFxManager.getInstance().queryFxByName(executingResourceId);
        // 类型 2 和 4 不需要安装
        if (fxEntity.getFxType() == 2 || fxEntity.getFxType() == 4) {
            return 2;
        }
        return assetManager.installAssetSync(executingResourceId, null, 0, errReason);
    }

    @Override
    public boolean replacePackages(ResourceDownloadInfo<ITimeline> downloadInfo,
            HashMap<Long, String> replaceMap) {
        // A null map leaves the timeline untouched and reports false; in every other case the
        // method returns true.
        if (replaceMap == null) {
            Debugger.logDebug("VideoFxMigrateResourceExecutor", "startReplaceResource  replaceMap == null");
            return false;
        }
        List<BaseVideoFx> fxList = downloadInfo.timeline.getVideoFxs();

        if (fxList != null && !fxList.isEmpty()) {
            String pkgId;
            for (BaseVideoFx videoFx : fxList) {
                // A mapped package id replaces the name outright; with no entry, the name is
                // migrated and only set when the result is non-empty.
                pkgId = replaceMap.get(videoFx.getFxId());
                Debugger.logDebug("VideoFxMigrateResourceExecutor", "updateResource pkgId: " + pkgId);
                if (TextUtil.isEmpty(pkgId)) {
                    String key = PackNameChangeMigrateUtils.updateFileOrCachePath(videoFx.getName());
                    if (!TextUtils.isEmpty(key)) {
                        videoFx.setName(key);
                    }
                } else {
                    videoFx.setName(pkgId);
                }
            }
        } else {
            Debugger.logDebug("VideoFxMigrateResourceExecutor", "updateResource fxList empty");
        }
        return true;
    }
}
