/*
 * Prepares filter resources on a timeline by overriding the resource hooks of
 * BaseTimelineResourceExecutor for the type "filter". It covers both the timeline's global filter
 * fxs and type-3 clip effects on every video track. doCheckResource collects their distinct
 * positive ids, resolving missing ids from the stored file path through FilterManager.
 * doDownloadResource reuses bundled or existing files, and doInstallResource just passes the path
 * through. doReplaceResource sets "Data File Path" on every global fx and on each type-3 effect
 * with a positive id, and fails as soon as one of them has no mapped path.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterResourceExecutor extends BaseTimelineResourceExecutor<Integer> {
    @Override
    protected void doDownloadResource(Integer id, ResourceDownloadInfo<ITimeline> resourceDownloadInfo,
                                    FileDownloadListener fileDownloadListener) {

        // A null record goes straight to the download; here the asset prefix is "assets:/" and the
        // file must also be found under the "filter" asset folder.
        FilterEntity filterEntity = FilterTableHelper.getInstance().getFilterById(id);
        if (filterEntity != null) {
            String filePath = filterEntity.getFilePath();
            if (!TextUtils.isEmpty(filePath) && filePath.startsWith("assets:/")
                    && FileUtil.hasAssetFile("filter", filePath)) {
                fileDownloadListener.onErrorMessage(filePath);
                return;
            }
            // This check runs when the path is not a bundled filter asset; if the path exists, it
            // is reported through onErrorMessage and no download starts.
            if (FileUtil.isPathExists(filePath)) {
                fileDownloadListener.onErrorMessage(filePath);
                return;
            }
        }
        Debugger.logDebug("FilterResourceExecutor", "downLoadResource, filter id : " + id);
        FilterManager.getInstance().downloadFilterById(id, fileDownloadListener);
    }

    @Override
    protected int doInstallResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo, String srcPath,
                                  StringBuilder installPathRef) {
        //filter无需安装
        if(!TextUtils.isEmpty(srcPath)) {
            installPathRef.append(srcPath);
        } else {
            Debugger.logError("FilterResourceExecutor", "installResourceSync: filter path is null");
        }
        return 0;
    }

    @Override
    protected boolean doReplaceResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo,
                                      HashMap<Integer, String> replaceMap) {
        if (replaceMap == null) {
            Debugger.logDebug("FilterResourceExecutor",  "startReplaceResource  replaceMap == null");
            return false;
        }

        // 1. replace timeline
        // For global filters
        List<BaseVideoFx> globalFxList = resourceDownloadInfo.timeline.getFilterVideoFxs();
        if (globalFxList == null || globalFxList.isEmpty()) {
            Debugger.logDebug("FilterResourceExecutor",  "updateResource fxList empty");
        } else {
            // Every videoFx
            for (BaseVideoFx fx : globalFxList) {
                // The fx id is cast to int because the map keys are Integer; boxing the uncast
                // value would give a different wrapper type that never matches a key. Every global
                // fx needs an entry here, whatever its id.
                String pkgId = replaceMap.get((int)fx.getFxId());
                Debugger.logDebug("FilterResourceExecutor", "replaceResource filter list pkgId: " + pkgId);
                if (TextUtil.isEmpty(pkgId)) {
                    return false;
                }
                fx.setStringValue("Data File Path", pkgId);
            }
        }

        // For video track
        List<? extends IVideoTrack> videoTrackList = resourceDownloadInfo.timeline.getVideoTrackList();
        if (videoTrackList == null || videoTrackList.isEmpty()) {
            return true;
        }

        for (IVideoTrack videoTrack : videoTrackList) {
            List<IVideoClip> videoClipList = videoTrack.getClipList();
            if (videoClipList == null) {
                continue;
            }
            // For every video track item
            for (IVideoClip videoClip : videoClipList) {
                List<BaseVideoClipEffect> effectList = videoClip.getEffectList();
                if (effectList == null) {
                    continue;
                }
                // 可能有多个Effect
                for (BaseVideoClipEffect effect : effectList) {
                    // Only type-3 effects with a positive id are rewritten, so an effect whose id
                    // doCheckResource resolved from its path keeps that path.
                    if (effect.getEffectType() == 3 && effect.getEffectId() > 0) {
                        String pkgId = replaceMap.get(effect.getEffectId());
                        Debugger.logDebug("FilterResourceExecutor", "replaceResource clip list pkgId : " + pkgId);
                        if (TextUtil.isEmpty(pkgId)) {
                            return false;
                        }
                        effect.setStringValue("Data File Path", pkgId);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected List<Integer> doCheckResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo) {
        List<Integer> replaceIds = new ArrayList<>();
        // For global filters
        List<BaseVideoFx> globalFxList = resourceDownloadInfo.timeline.getFilterVideoFxs();
        if (globalFxList == null || globalFxList.isEmpty()) {
            Debugger.logDebug("FilterResourceExecutor",  "checkoutResource captionList empty");
        } else {
            // Every videoFx
            for (BaseVideoFx fx : globalFxList) {
                // The id is cast to int here too, so the list holds Integer values that later
                // calls to contains can match.
                if (replaceIds.contains((int)fx.getFxId()) || fx.getFxId() <= 0) {
                    continue;
                }
                replaceIds.add((int)fx.getFxId());
            }
        }

        // For video track
        List<? extends IVideoTrack> videoTrackList = resourceDownloadInfo.timeline.getVideoTrackList();
        if (videoTrackList == null) {
            return replaceIds;
        }
        for (IVideoTrack videoTrack : videoTrackList) {
            List<IVideoClip> videoClipList = videoTrack.getClipList();
            if (videoClipList == null) {
                continue;
            }
            // For every video track item
            for (IVideoClip videoClip : videoClipList) {
                List<BaseVideoClipEffect> effectList = videoClip.getEffectList();
                if (effectList == null) {
                    continue;
                }
                // 可能有多个Effect
                for (BaseVideoClipEffect effect : effectList) {
                    if (effect.getEffectType() == 3) {
                        // an effect without an id is looked up by its file path
                        int mId = effect.getEffectId();
                        String filterName = effect.getStringValue("Data File Path");
                        // For example, an effect with id 0 and a non-empty "Data File Path" takes
                        // whatever id getFilterIdByPath returns for that path. It is added only if
                        // that id is positive and not yet listed.
                        if(mId <= 0 && !TextUtils.isEmpty(filterName)) {
                            mId = FilterManager.getInstance().getFilterIdByPath(filterName);
                        }
                        if (replaceIds.contains(mId) || mId <= 0) {
                            continue ;
                        }

                        replaceIds.add(mId);
                    }
                }
            }
        }
        return replaceIds;
    }

    @Override
    public String getResourceType() {
        return "filter";
    }

    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug("FilterResourceExecutor", "cancelDownload: key:" + key);
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    @Override
    public String queryResourcePath(Integer id) {
        FilterEntity filterEntity = FilterTableHelper.getInstance().getFilterById(id);
        if(filterEntity == null || TextUtils.isEmpty(filterEntity.getFilePath())){
            return "";
        }
        String filePath = filterEntity.getFilePath();
        if(filePath.startsWith("assets:/")) {
            return "";
        }
        return filePath;
    }
}
