/*
 * Resolves music clips of a timeline to local files by music id. doCheckResource collects distinct
 * positive ids of non-asset clips whose resource type is music and whose id is not -2.
 * doDownloadResource reuses a file MusicManager already records or starts a download, and
 * doReplaceResource writes the paths from extendInfo back into matching clips. doInstallResource
 * only appends extra to output, and cancelDownload forwards non-empty keys to DownloadManager.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicResourceExecutor extends BaseTimelineResourceExecutor<Integer> {
    private static final String TAG = "MusicResourceExecutor";
    @Override
    public List<Integer> doCheckResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo) {
        List<Integer> musicIdList = new ArrayList<>();
        List<? extends IAudioTrack> audioTrackList = resourceDownloadInfo.timeline.getAudioTrackList();
        if (audioTrackList != null && !audioTrackList.isEmpty()) {
            for (IAudioTrack audioTrack : audioTrackList) {
                List<IAudioClip> audioClipList = audioTrack.getClipList();
                for (IAudioClip audioClip : audioClipList) {
                    if (!audioClip.getFilePath().startsWith("assets:/")) {
                        String type = audioClip.getResourceType();
                        Debugger.logDebug(TAG, "checkResource resourceType :" + type);
                        if (type.equalsIgnoreCase("music")
                                && audioClip.getMusicId() != -2 && audioClip.getMusicId() > 0) {
                            if (!musicIdList.contains(audioClip.getMusicId())) {
                                musicIdList.add(audioClip.getMusicId());
                            }
                        }
                    }
                }
            }
        }
        return musicIdList;
    }

    @Override
    public void doDownloadResource(Integer id, ResourceDownloadInfo<ITimeline> asset, final FileDownloadListener listener) {
        // When the recorded file exists, its path goes to onErrorMessage and no download starts.
        // The listener is used without a null check here.
        MusicEntity musicEntity = MusicManager.getInstance().queryMusicById(id);
        if (musicEntity != null && FileUtil.isPathExists(musicEntity.getFilePath())) {
            listener.onErrorMessage(musicEntity.getFilePath());
        } else {
            MusicManager.getInstance().downloadBySongId(id, listener);
        }
    }

    @Override
    public int doInstallResource(ResourceDownloadInfo<ITimeline> asset, String extra, StringBuilder output) {
        // A null output is replaced by a local builder, so the appended text does not reach the
        // caller; 0 is returned in every case.
        if (output == null) {
            output = new StringBuilder();
        }
        output.append(extra);
        return 0;
    }

    @Override
    public boolean doReplaceResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo, HashMap<Integer, String> extendInfo) {
        if (extendInfo == null) {
            Debugger.logDebug(TAG, "startReplaceResource  replaceMap == null");
            return false;
        }
        List<? extends IAudioTrack> audioTrackList = resourceDownloadInfo.timeline.getAudioTrackList();
        if (audioTrackList != null && !audioTrackList.isEmpty()) {
            for (IAudioTrack audioTrack : audioTrackList) {
                List<IAudioClip> audioClipList = audioTrack.getClipList();
                for (IAudioClip audioClip : audioClipList) {
                    if (!TextUtils.isEmpty(audioClip.getFilePath()) && !audioClip.getFilePath().startsWith("assets:/")
                            && audioClip.getResourceType().equalsIgnoreCase("music")
                            && audioClip.getMusicId() != -2) {
                        audioClip.setFilePath(extendInfo.get(audioClip.getMusicId()));
                    }
                }
            }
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
    public String queryResourcePath(Integer musicId) {
        String path = "";
        MusicEntity entity = MusicManager.getInstance().queryMusicById(musicId);
        if (entity != null) {
            path = entity.getFilePath();
        }
        return path;
    }

    @Override
    public String getResourceType() {
        return "music";
    }
}
