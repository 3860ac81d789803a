/*
 * Handles timeline video effects keyed by numeric fx id. The check step collects the distinct
 * positive fx ids from the timeline. Download either reports a file path already recorded by
 * VideoFxManager or asks VideoFxManager to fetch the effect. Install registers the effect by name
 * with the asset manager, and replace renames each timeline effect to the package id mapped from
 * its fx id. Cancel passes the key to DownloadManager.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoFxResourceExecutor extends BaseTimelineResourceExecutor {

    @Override
    public int doInstallResource(Object downloadInfo, String fxName, StringBuilder assetDefinition) {
        return installFx((ResourceDownloadInfo) downloadInfo, fxName, assetDefinition);
    }

    @Override
    public String queryResourcePath(Object fxId) {
        // Expects a Long; the id reaches VideoFxManager as an int through intValue.
        return getFilePath((Long) fxId);
    }

    @Override
    public void doDownloadResource(Object fxId, ResourceDownloadInfo downloadInfo, FileDownloadListener downloadListener) {
        downloadFx((Long) fxId, downloadInfo, downloadListener);
    }

    @Override
    public boolean doReplaceResource(Object downloadInfo, HashMap replaceMap) {
        return replacePackages((ResourceDownloadInfo) downloadInfo, replaceMap);
    }

    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug("VideoFxResourceExecutor", "cancelDownload: key:" + key);
        // An empty or null key is only logged; the result is true either way.
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    @Override
    public String getResourceType() {
        return "video_fx";
    }

    @Override
    public List<Long> doCheckResource(Object downloadInfo) {
        return collectFxIds((ResourceDownloadInfo) downloadInfo);
    }

    public List<Long> collectFxIds(ResourceDownloadInfo<ITimeline> downloadInfo) {
        ArrayList<Long> fxIdList = new ArrayList<>();
        List<BaseVideoFx> fxList = downloadInfo.timeline.getVideoFxs();
        if (fxList != null && !fxList.isEmpty()) {
            for (BaseVideoFx fx : fxList) {
                // Ids of zero or below are skipped and repeats are dropped, keeping first-seen
                // order: fx ids 5, 0, 5, 7 give [5, 7].
                if (!fxIdList.contains(fx.getFxId()) && fx.getFxId() > 0L) {
                    fxIdList.add(fx.getFxId());
                }
            }
        } else {
            Debugger.logDebug("VideoFxResourceExecutor", "checkoutResource fxList empty");
        }
        return fxIdList;
    }

    public void downloadFx(Long fxId, ResourceDownloadInfo<ITimeline> checkoutInfo, FileDownloadListener downloadListener) {
        FxEntity fxEntity = VideoFxManager.getInstance().queryFxById(fxId.intValue());
        // The effect counts as present when its recorded path is non-empty and either exists on
        // disk or starts with assets:. In that case the path is reported through onErrorMessage
        // and nothing is downloaded.
        if (fxEntity != null && !TextUtil.isEmpty(fxEntity.getFilePath())
                && (FileUtil.isPathExists(fxEntity.getFilePath()) || fxEntity.getFilePath().startsWith("assets:"))) {
            downloadListener.onErrorMessage(fxEntity.getFilePath());
        } else {
            VideoFxManager.getInstance().downloadFxById(fxId.intValue(), downloadListener);
        }
    }

    public int installFx(ResourceDownloadInfo<ITimeline> downloadInfo, String fxName, StringBuilder assetDefinition) {
        FxEntity fxEntity = VideoFxManager.getInstance().queryFxByName(fxName);
        // fx types 2 and 4 are not installed as asset packages
        if (fxEntity.getFxType() == 2 || fxEntity.getFxType() == 4) {
            // 2 is returned without calling the asset manager, so assetDefinition is left
            // untouched.
            return 2;
        }
        // Other types install synchronously with flag 0; the asset manager's return code, and
        // anything it writes into assetDefinition, go back to the caller.
        return assetManager.installAssetSync(fxName, null, 0, assetDefinition);
    }

    public boolean replacePackages(ResourceDownloadInfo<ITimeline> downloadInfo, HashMap<Long, String> replaceMap) {
        // A missing map fails the whole replace.
        if (replaceMap == null) {
            Debugger.logDebug("VideoFxResourceExecutor", "startReplaceResource  replaceMap == null");
            return false;
        }
        List<BaseVideoFx> fxList = downloadInfo.timeline.getVideoFxs();
        String fxPkgId = "";
        if (fxList != null && !fxList.isEmpty()) {
            for (BaseVideoFx fx : fxList) {
                // Each effect is renamed as soon as its id is found. If a later effect has no
                // mapped id, the method returns false and the earlier effects stay renamed. With
                // no effects at all, the result is true.
                fxPkgId = replaceMap.get(fx.getFxId());
                Debugger.logDebug("VideoFxResourceExecutor", "updateResource pkgId: " + fxPkgId);
                if (TextUtil.isEmpty(fxPkgId)) {
                    return false;
                }
                fx.setName(fxPkgId);
            }
        } else {
            Debugger.logDebug("VideoFxResourceExecutor", "updateResource fxList empty");
        }
        return true;
    }

    public String getFilePath(Long fxId) {
        FxEntity fxEntity = VideoFxManager.getInstance().queryFxById(fxId.intValue());
        // Only a real file path is returned; an unknown id, an empty path or one starting with
        // assets: each give an empty string.
        if (fxEntity != null && !TextUtil.isEmpty(fxEntity.getFilePath())
                && !fxEntity.getFilePath().startsWith("assets:")) {
            return fxEntity.getFilePath();
        }
        return "";
    }
}
