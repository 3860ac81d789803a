/*
 * Prepares cartoon effects on a timeline by overriding the resource hooks of
 * BaseTimelineResourceExecutor for the resource type "cartoon". doCheckResource gathers the
 * distinct positive ids of type-0 clip effects. doDownloadResource skips the download when
 * CartoonManager already holds a usable file path for an id. doInstallResource decides whether the
 * downloaded directory holds a filter XML for the timeline's aspect ratio, and otherwise installs
 * it through assetManager. doReplaceResource takes a map from those effect ids to installed paths
 * and writes each path back into the matching effects.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.StoryBoardUtils;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.CartoonManager;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartoonResourceExecutor extends BaseTimelineResourceExecutor<Integer> {
    @Override
    public void doDownloadResource(Integer id, ResourceDownloadInfo<ITimeline> resourceDownloadInfo, FileDownloadListener fileDownloadListener) {
        CartoonEntity cartoon = CartoonManager.getInstance().getCartoonById(id);
        Debugger.logDebug("CartoonResourceExecutor","id:"+id +", cartoon" + JsonUtil.toJson(cartoon));
        // A record counts as usable when its path is non-empty and either exists on disk or names
        // a bundled asset with the "assets:" prefix; the existing path is then handed to
        // onErrorMessage and no download starts.
        if (cartoon != null && !TextUtil.isEmpty( cartoon.getFilePath()) &&
                (FileUtil.isPathExists(cartoon.getFilePath()) || cartoon.getFilePath().startsWith("assets:"))) {
            fileDownloadListener.onErrorMessage(cartoon.getFilePath());
            return;
        }
        CartoonManager.getInstance().downloadById(id, fileDownloadListener);
    }

    @Override
    public int doInstallResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo, String resourcePath,  StringBuilder
installPathRef) {
        // The ratio passed to findFilterFile is the index from getRatioIndex, not the plain
        // width/height quotient that doReplaceResource uses.
        float ratio = VideoUtils.getRatioIndex(
                resourceDownloadInfo.timeline.getWidth(), resourceDownloadInfo.timeline.getHeight(), true);
        String xmlPath = StoryBoardUtils.findFilterFile(resourcePath, ratio);
        Debugger.logDebug("CartoonResourceExecutor", "resourcePath:"+resourcePath +", xmlPath" +  xmlPath);
        // An empty result, or a non-asset path that does not exist, means no XML matched, so
        // installation falls back to installAssetSync and returns its status and install path.
        if (TextUtil.isEmpty(xmlPath) || (!new File(xmlPath).exists() && !xmlPath.startsWith("assets:"))) {
            Debugger.logError("CartoonResourceExecutor", "xmlPath isEmpty or xmlPath no exists");
            return assetManager.installAssetSync(resourcePath, null, 0, installPathRef);
        }
        // On success the install path is the resource directory itself, not the XML that was
        // found, and 0 is returned.
        installPathRef.append(resourcePath);
        return 0;
    }

    @Override
    public boolean doReplaceResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo, HashMap<Integer, String> replaceMap) {
        if (replaceMap == null) {
            Debugger.logDebug("CartoonResourceExecutor", "startReplaceResource  replaceMap == null");
            return false;
        }
        // 1. replace timeline
        // For video track
        List<? extends IVideoTrack> videoTrackList = resourceDownloadInfo.timeline.getVideoTrackList();
        if (videoTrackList == null || videoTrackList.isEmpty()) {
            return true;
        }

        for (int i = 0; i < videoTrackList.size(); i++) {
            IVideoTrack videoTrack = videoTrackList.get(i);
            // Tracks that are null or have no user clips are skipped, and the clip list of the
            // other tracks is read without a null check.
            if (videoTrack == null || videoTrack.getUserClipCount() == 0) {
                Debugger.logError("CartoonResourceExecutor", "updateResource videoTrack error");
                continue;
            }

            List<IVideoClip> videoClipList = videoTrack.getClipList();
            // For every video track item
            for (int j = 0; j < videoClipList.size(); j++) {
                IVideoClip videoClip = videoClipList.get(j);
                List<BaseVideoClipEffect> effectList = videoClip.getEffectList();
                if (effectList == null || effectList.isEmpty()) {
                    Debugger.logError("CartoonResourceExecutor", "updateResource effectList error");
                    continue;
                }

                // 可能有多个Effect
                for (BaseVideoClipEffect effect : effectList) {
                    // Only effects of type 0 are cartoon effects; effects of any other type keep
                    // their settings.
                    if (effect.getEffectType() == 0) {
                        Debugger.logDebug("CartoonResourceExecutor","replaceResource effect.getEffectId:" + effect.getEffectId());
                        String pkgId = replaceMap.get(effect.getEffectId());
                        if (TextUtil.isEmpty(pkgId)) {
                            Debugger.logError("CartoonResourceExecutor", "updateResource pkgId empty");
                            continue;
                        }
                        Debugger.logError("CartoonResourceExecutor", "updateResource effect type empty:" + (effect instanceof BaseStoryBoardVideoClipEffect));
                        // Effects whose getType() is 0 take the path as their name, while the
                        // others get the XML chosen for the current ratio plus the directory; for
                        // a 1080x1920 timeline the ratio passed is 1080/1920 = 0.5625.
                        if (effect.getType() == 0) {
                            effect.setName(pkgId);
                        } else {
                            effect.setStringValue("Xml File Path",
                                    StoryBoardUtils.findFilterFile(pkgId, resourceDownloadInfo.timeline.getWidth()
                                            / (float) resourceDownloadInfo.timeline.getHeight()));
                            effect.setStringValue("Resource Dir", pkgId);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public List<Integer> doCheckResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo) {
        List<Integer> replaceIds = new ArrayList<>();

        List<? extends IVideoTrack> videoTrackList = resourceDownloadInfo.timeline.getVideoTrackList();
        if (videoTrackList == null || videoTrackList.isEmpty()) {
            return replaceIds;
        }
        Debugger.logDebug("CartoonResourceExecutor", "checkoutResource videoTrack size " + videoTrackList.size());
        for (int i = 0; i < videoTrackList.size(); i++) {
            IVideoTrack videoTrack = videoTrackList.get(i);
            if (videoTrack == null || videoTrack.getUserClipCount() == 0) {
                Debugger.logError("CartoonResourceExecutor", "checkoutResource videoTrack error");
                continue;
            }

            List<IVideoClip> videoClipList = videoTrack.getClipList();

            // For every video track item
            for (int j = 0; j < videoClipList.size(); j++) {
                IVideoClip videoClip = videoClipList.get(j);
                List<BaseVideoClipEffect> effectList = videoClip.getEffectList();
                if (effectList == null || effectList.isEmpty()) {
                    Debugger.logError("CartoonResourceExecutor", " effectList error");
                    continue;
                }

                // 可能有多个Effect
                for (BaseVideoClipEffect effect : effectList) {
                    Debugger.logDebug("CartoonResourceExecutor", "checkResource, effect.getEffectId："+effect.getEffectId());
                    if (effect.getEffectType() == 0
                            && effect.getEffectId() > 0 && !replaceIds.contains(effect.getEffectId())) {
                        replaceIds.add(effect.getEffectId());
                    }
                }
            }

        }
        return replaceIds;
    }

    @Override
    public String queryResourcePath(Integer id) {
        CartoonEntity cartoon = CartoonManager.getInstance().getCartoonById(id);
        if (cartoon == null) {
            return "";
        }
        if (!TextUtil.isEmpty(cartoon.getFilePath()) && cartoon.getFilePath().endsWith(".videofx")) {
            return cartoon.getFilePath();
        }
        return cartoon.getDirPath();
    }

    @Override
    public String getResourceType() {
        return "cartoon";
    }

    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug("CartoonResourceExecutor","cancelDownload: key:" + key);
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }
}
