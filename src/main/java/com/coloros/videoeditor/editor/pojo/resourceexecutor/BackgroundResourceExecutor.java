/*
 * Finds the background effects on a timeline's first video track, fetches their packages through
 * the background download manager, and points story-board effects at the fetched directories.
 * doCheckResource yields distinct positive background effect ids. doDownloadResource is called
 * with one such id and either reports an existing file or starts a network fetch.
 * doReplaceResource takes a map whose keys are those ids. Every lookup of local data goes through
 * BackgroundDownloadManager.getInstance().getBackgroundEntity, so download, query and replace
 * agree on which ids are already present.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.background.BackgroundDownloadManager;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BackgroundResourceExecutor extends BaseTimelineResourceExecutor<Integer> {

    private static final String TAG = "BackgroundResourceExecutor";

    @Override
    protected int doInstallResource(ResourceDownloadInfo<ITimeline> info, String path, StringBuilder errorCode) {
        // Returns 0 for every input without touching the timeline or the path, so installing a
        // background always reports the same code.
        return 0;
    }

    @Override
    public String getResourceType() {
        return "background";
    }

    @Override
    protected List<Integer> doCheckResource(ResourceDownloadInfo<ITimeline> info) {
        // The result list is also the de-duplication set: contains() is checked before each add,
        // so an id used by several clips appears once, in first-seen order. It stays empty when
        // the timeline has no video tracks.
        List<Integer> backgroundResIdList = new ArrayList<>();
        List<? extends IVideoTrack> videoTrackList = info.timeline.getVideoTrackList();
        if (videoTrackList == null || videoTrackList.isEmpty()) {
            return backgroundResIdList;
        }
        Debugger.logDebug(TAG, "checkoutResource videoTrack size " + videoTrackList.size());
        // Only the first video track is scanned, so effects on any other track are never
        // collected.
        IVideoTrack videoTrack = videoTrackList.get(0);
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        for (int i = 0; i < videoClipList.size(); i++) {
            List<BaseVideoClipEffect> videoClipEffectList = videoClipList.get(i).getEffectList();
            // A clip without effects is logged and skipped, and the scan goes on with the next
            // clip.
            if (videoClipEffectList == null || videoClipEffectList.isEmpty()) {
                Debugger.logError(TAG, " effectList error");
                continue;
            }
            for (BaseVideoClipEffect effect : videoClipEffectList) {
                // effect type 1 is a background effect
                boolean isCheckBackground = effect.getEffectType() == 1 && effect.getEffectId() > 0
                        && !backgroundResIdList.contains(effect.getEffectId());
                // Ids of 0 or below are ignored. For example, type-1 effects with ids 3, 0, 3
                // across clips give [3].
                if (isCheckBackground) {
                    Debugger.logDebug(TAG, "checkResource, backgroundResId：" + effect.getEffectId());
                    backgroundResIdList.add(effect.getEffectId());
                }
            }
        }
        return backgroundResIdList;
    }

    @Override
    protected void doDownloadResource(Integer backgroundResourceId, ResourceDownloadInfo<ITimeline> timelineInfo,
                                      FileDownloadListener downloadListener) {
        Debugger.logDebug(TAG, "downLoadResource, backgroundResourceId：" + backgroundResourceId);
        BackgroundDataEntity backgroundDataEntity = BackgroundDownloadManager.getInstance()
                .getBackgroundEntity(backgroundResourceId);
        // If the entity is known and its source file exists, no download starts and the existing
        // source path is passed to the listener through onErrorMessage. Otherwise, including when
        // the entity is null, the manager fetches the id from the network with the same listener.
        if (backgroundDataEntity != null && FileUtil.isPathExists(backgroundDataEntity.getSourcePath())) {
            downloadListener.onErrorMessage(backgroundDataEntity.getSourcePath());
            Debugger.logDebug(TAG, "downLoadResource isFileExist " + backgroundDataEntity.getSourcePath());
        } else {
            BackgroundDownloadManager.getInstance().getBackgroundByNet(backgroundResourceId, downloadListener);
        }
    }

    @Override
    public String queryResourcePath(Integer backgroundId) {
        Debugger.logDebug(TAG, "queryResourcePath, backgroundResourceId：" + backgroundId);
        BackgroundDataEntity backgroundDataEntity = BackgroundDownloadManager.getInstance()
                .getBackgroundEntity(backgroundId);
        // Returns the entity's source directory, not the source path checked during download. An
        // unknown id gives an empty string rather than null.
        if (backgroundDataEntity != null) {
            return backgroundDataEntity.getSourceDir();
        }
        return "";
    }

    @Override
    protected boolean doReplaceResource(
            ResourceDownloadInfo<ITimeline> resourceDownloadInfo, HashMap<Integer, String> replaceMap) {

        // A null map fails the step with false, while a timeline without video tracks has nothing
        // to replace and returns true.
        if (replaceMap == null) {
            Debugger.logDebug(TAG, "startReplaceResource  replaceMap == null");
            return false;
        }
        List<? extends IVideoTrack> videoTrackList = resourceDownloadInfo.timeline.getVideoTrackList();
        if (videoTrackList == null || videoTrackList.isEmpty()) {
            return true;
        }
        IVideoTrack videoTrack = videoTrackList.get(0);
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        for (int i = 0; i < videoClipList.size(); i++) {
            List<BaseVideoClipEffect> videoClipEffectList = videoClipList.get(i).getEffectList();
            if (videoClipEffectList == null || videoClipEffectList.isEmpty()) {
                Debugger.logError(TAG, "updateResource effectList error");
                continue;
            }
            for (BaseVideoClipEffect effect : videoClipEffectList) {
                if (effect.getEffectType() == 1) {
                    Debugger.logDebug(TAG, "replaceResource effect.getEffectId:"
                            + effect.getEffectId());
                    // Only the map's keys are used. When a key matches this effect's id, the
                    // directory is read again from the background entity and the map's value is
                    // ignored.
                    Set<Integer> pIds = replaceMap.keySet();
                    for (Integer pkgId : pIds) {
                        if (effect.getEffectId() == pkgId) {
                            BackgroundDataEntity backgroundDataEntity = BackgroundDownloadManager.getInstance()
                                    .getBackgroundEntity(effect.getEffectId());

                            // Effects that are not story-board effects, and ids the manager does
                            // not know, are left unchanged.
                            if (backgroundDataEntity == null ||
                                    !(effect instanceof BaseStoryBoardVideoClipEffect)) {
                                continue;
                            }
                            String dirPath = backgroundDataEntity.getSourceDir();

                            // The dir path and the XML file path are both set to the directory,
                            // and only when it exists on disk. A missing directory leaves the
                            // effect as it was, yet the method still returns true.
                            if (FileUtil.isPathExists(dirPath)) {
                                BaseStoryBoardVideoClipEffect storyBoardEffect = (BaseStoryBoardVideoClipEffect) effect;
                                storyBoardEffect.setDirPath(dirPath);
                                storyBoardEffect.setXmlFilePath(dirPath);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean cancelDownload(String key) {
        // Empty keys are ignored. The result is true either way, so callers cannot tell whether a
        // task was cancelled.
        Debugger.logDebug(TAG, "cancelDownload: key:" + key);
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

}
