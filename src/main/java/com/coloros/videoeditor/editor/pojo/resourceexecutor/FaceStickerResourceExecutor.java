/*
 * Prepares face-sticker effects on a timeline by overriding the resource hooks of
 * BaseTimelineResourceExecutor for the type "face_sticker". Unlike the cartoon and filter
 * executors, it looks only at the first video track (index 0). doCheckResource gathers the
 * distinct positive ids of type-7 effects. doDownloadResource reuses a path that
 * FaceStickerManager already has, and doInstallResource accepts a path only if it exists or is a
 * bundled asset. doReplaceResource writes the installed paths back into the type-7 effects, keyed
 * by effect id.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.detect.STManagerWrapper;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.FaceStickerManager;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceStickerResourceExecutor extends BaseTimelineResourceExecutor<Integer> {

    @Override
    protected List<Integer> doCheckResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo) {
        List<Integer> replaceIds = new ArrayList<>();

        IVideoTrack videoTrack = resourceDownloadInfo.timeline.getVideoTrack(0);
        // A missing first track yields an empty list, so nothing is downloaded.
        if (videoTrack == null) {
            Debugger.logError("FaceStickerResourceExecutor", "checkResource videoTrack == null");
            return replaceIds;
        }

        List<IVideoClip> videoClips = videoTrack.getClipList();
        for (IVideoClip clip : videoClips) {
            for (BaseVideoClipEffect effect : clip.getEffectList()){
                if (effect.getEffectType() == 7
                        && !replaceIds.contains(effect.getEffectId()) && effect.getEffectId() > 0) {
                    replaceIds.add(effect.getEffectId());
                }
            }
        }

        return replaceIds;
    }

    @Override
    protected void doDownloadResource(Integer resourceId, ResourceDownloadInfo<ITimeline> resourceDownloadInfo,
                                    FileDownloadListener fileDownloadListener) {

        FaceStickerEntity faceStickerEntity = FaceStickerManager.getInstance().getStickerById(resourceId);
        //数据库有且文件存在，直接返回文件路径
        if (faceStickerEntity != null && !TextUtil.isEmpty(faceStickerEntity.getFilePath())
                && (FileUtil.isPathExists(faceStickerEntity.getFilePath()) || faceStickerEntity.getFilePath().startsWith("assets:"))) {
            fileDownloadListener.onErrorMessage(faceStickerEntity.getFilePath());
            return;
        }

        FaceStickerManager.getInstance().downloadStickerById(resourceId, fileDownloadListener);
    }

    @Override
    protected int doInstallResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo, String str, StringBuilder installPathRef) {
        Debugger.logDebug("FaceStickerResourceExecutor", "installResourceSync，resourcePath =" + str);
        // An empty path, or a missing non-asset path, returns status 2 and leaves installPathRef
        // unchanged.
        if (TextUtil.isEmpty(str) || (!new File(str).exists() && !str.startsWith("assets:"))) {
            Debugger.logError("FaceStickerResourceExecutor",  "installResourceSync，xmlPath isEmpty or xmlPath no exists");
            return 2;
        }
        // checkModel is run on the path before it is recorded as the install path, and status 0 is
        // returned.
        STManagerWrapper.getInstance().checkModel(str);
        installPathRef.append(str);
        return 0;
    }

    @Override
    protected boolean doReplaceResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo,
                                      HashMap<Integer, String> replaceMap) {
        if (replaceMap == null) {
            Debugger.logDebug("FaceStickerResourceExecutor", "startReplaceResource  replaceMap == null");
            return false;
        }

        // 1. replace timeline
        // for face sticker
        IVideoTrack videoTrack = resourceDownloadInfo.timeline.getVideoTrack(0);
        // Unlike doCheckResource, which returns an empty list, a missing first track makes the
        // replacement fail.
        if (videoTrack == null) {
            Debugger.logError("FaceStickerResourceExecutor", "checkResource videoTrack == null");
            return false;
        }
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        for (IVideoClip videoClip : videoClipList) {
            List<BaseVideoClipEffect> baseVideoClipEffects = videoClip.getEffectList();
            for (BaseVideoClipEffect baseVideoClipEffect : baseVideoClipEffects) {
                // Every type-7 effect must be a CustomClipEffect, since the cast below throws a
                // ClassCastException for any other class; ids absent from the map are skipped.
                if (baseVideoClipEffect.getEffectType() == 7) {
                    String pkgId = replaceMap.get(baseVideoClipEffect.getEffectId());
                    Debugger.logDebug("FaceStickerResourceExecutor", "updateResource pkgId: " + pkgId);
                    if (TextUtil.isEmpty(pkgId)) {
                        continue;
                    }
                    // replace face sticker path.
                    baseVideoClipEffect.setName(pkgId);
                    ((CustomClipEffect) baseVideoClipEffect).setStickerPath(pkgId);
                }
            }
        }

        return true;
    }

    @Override
    public String getResourceType() {
        return "face_sticker";
    }

    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug("FaceStickerResourceExecutor", "cancelDownload: key:" + key);
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    @Override
    public String queryResourcePath(Integer id) {
        FaceStickerEntity faceStickerEntity = FaceStickerManager.getInstance().getStickerById(id);
        if (faceStickerEntity == null || TextUtils.isEmpty(faceStickerEntity.getFilePath())) {
            return "";
        }
        String filePath = faceStickerEntity.getFilePath();
        if (filePath.startsWith("assets:")) {
            return "";
        }
        return filePath;
    }
}
