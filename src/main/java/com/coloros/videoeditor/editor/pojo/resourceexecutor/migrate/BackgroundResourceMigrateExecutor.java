/*
 * Updates, in place, the directory, XML, source-name and resource-dir paths of storyboard effects
 * on the first video track's clips after a package-name change. The replaceMap argument is not
 * read.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor.migrate;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.BackgroundResourceExecutor;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;

import java.util.HashMap;
import java.util.List;

/**
 * Used by AppDataMigrateProvider under the "background" key in place of the base background
 * executor.
 */
public class BackgroundResourceMigrateExecutor extends BackgroundResourceExecutor {
    private static final String TAG = "BackgroundResourceMigrateExecutor";
    /**
     * Parameter key whose string value holds the effect's resource directory; it is read and
     * written through the effect's string values.
     */
    private static final String PARAM_RESOURCE_DIR = "Resource Dir";

    /**
     * Returns false only when there is no timeline; a timeline with no video tracks counts as
     * success. Clips without effects are logged and skipped.
     */
    @Override
    protected boolean doReplaceResource(ResourceDownloadInfo<ITimeline> timelineInfo, HashMap<Integer, String> replaceMap) {
        if (timelineInfo == null || timelineInfo.timeline == null) {
            Debugger.logDebug(TAG, "startReplaceResource  replaceMap == null");
            return false;
        }
        List<? extends IVideoTrack> videoTracks = timelineInfo.timeline.getVideoTrackList();
        if (videoTracks == null || videoTracks.isEmpty()) {
            return true;
        }
        // Only the first video track is walked; clips on later tracks keep their old paths.
        List<IVideoClip> videoClips = videoTracks.get(0).getClipList();

        for (int i = 0; i < videoClips.size(); i++) {
            List<BaseVideoClipEffect> effects = videoClips.get(i).getEffectList();
            if (effects == null || effects.isEmpty()) {
                Debugger.logError(TAG, "updateResource effectList error");
                continue;
            }

            for (BaseVideoClipEffect effect : effects) {
                // Only effects with type code 1 that are also BaseStoryBoardVideoClipEffect
                // instances are rewritten; all others pass through unchanged.
                if (effect.getEffectType() == 1) {
                    Debugger.logDebug(TAG, "replaceResource effect.getEffectId:" + effect.getEffectId());
                    if (effect instanceof BaseStoryBoardVideoClipEffect) {
                        BaseStoryBoardVideoClipEffect storyBoardEffect = (BaseStoryBoardVideoClipEffect) effect;
                        // Each of the four paths is replaced only when updateFileOrCachePath
                        // returns a non-empty string; otherwise the old value stays.
                        String updateDirPath = PackNameChangeMigrateUtils.updateFileOrCachePath(storyBoardEffect.getDirPath());
                        if (!TextUtils.isEmpty(updateDirPath)) {
                            storyBoardEffect.setDirPath(updateDirPath);
                        }
                        String updateXmlPath = PackNameChangeMigrateUtils.updateFileOrCachePath(storyBoardEffect.getXmlFilePath());
                        if (!TextUtils.isEmpty(updateXmlPath)) {
                            storyBoardEffect.setXmlFilePath(updateXmlPath);
                        }
                        String updateSourceName = PackNameChangeMigrateUtils.updateFileOrCachePath(storyBoardEffect.getSourceFileName());
                        if (!TextUtils.isEmpty(updateSourceName)) {
                            storyBoardEffect.setSourceFileName(updateSourceName);
                        }
                        String updateResourcePath = PackNameChangeMigrateUtils.updateFileOrCachePath(storyBoardEffect.getStringValue(PARAM_RESOURCE_DIR));
                        if (!TextUtils.isEmpty(updateResourcePath)) {
                            storyBoardEffect.setStringValue(PARAM_RESOURCE_DIR, updateResourcePath);
                        }
                    }
                }
            }
        }
        return true;
    }

}
