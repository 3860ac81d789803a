/*
 * Resolves narrator audio clips of a timeline to local files by id, the id being read through
 * getMusicId. doCheckResource collects distinct positive ids of narrator clips. doDownloadResource
 * reuses a file NarratorManager already records or starts a download, and doReplaceResource writes
 * paths from extendInfo back into the clips. doInstallResource only appends extra to output, and
 * cancelDownload forwards non-empty keys to DownloadManager.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.NarratorManager;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NarratorResourceExecutor extends BaseTimelineResourceExecutor<Integer> {

    @Override
    public List doCheckResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo) {
        List narratorIdList = new ArrayList();
        List<? extends IAudioTrack> audioTrackList = resourceDownloadInfo.timeline.getAudioTrackList();
        if (audioTrackList != null && !audioTrackList.isEmpty()) {
            for (IAudioTrack audioTrack : audioTrackList) {
                List<IAudioClip> audioClipList = audioTrack.getClipList();
                for (IAudioClip audioClip : audioClipList) {
                    if (audioClip.getResourceType().equalsIgnoreCase("narrator")) {
                        if (audioClip.getMusicId() > 0) {
                            if (!narratorIdList.contains(audioClip.getMusicId())) {
                                narratorIdList.add(audioClip.getMusicId());
                            }
                        }
                    }
                }
            }
        }
        return narratorIdList;
    }

    @Override
    public void doDownloadResource(Integer id, ResourceDownloadInfo<ITimeline> asset, FileDownloadListener listener) {
        // When the recorded narrator file exists, its path goes to onErrorMessage without
        // downloading; otherwise NarratorManager downloads by id and reports to the same listener.
        NarratorEntity narratorEntity = NarratorManager.getInstance().getNarrator(id);
        if (narratorEntity != null && FileUtil.isPathExists(narratorEntity.getFilePath())) {
            listener.onErrorMessage(narratorEntity.getFilePath());
        } else {
            NarratorManager.getInstance().downloadById(id, listener);
        }
    }

    @Override
    public int doInstallResource(ResourceDownloadInfo<ITimeline> asset, String extra, StringBuilder output) {
        // A null output is replaced by a local builder that the caller never sees; 0 is returned
        // in every case.
        if (output == null) {
            output = new StringBuilder();
        }
        output.append(extra);
        return 0;
    }

    @Override
    public boolean doReplaceResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo, HashMap<Integer, String> extendInfo) {
        if (extendInfo == null) {
            return false;
        }
        List<? extends IAudioTrack> audioTrackList = resourceDownloadInfo.timeline.getAudioTrackList();
        if (audioTrackList != null && !audioTrackList.isEmpty()) {
            for (IAudioTrack audioTrack : audioTrackList) {
                List<IAudioClip> audioClipList = audioTrack.getClipList();
                for (IAudioClip audioClip : audioClipList) {
                    if (!TextUtils.isEmpty(audioClip.getFilePath()) && !audioClip.getFilePath().startsWith("assets:/")
                            && audioClip.getResourceType().equalsIgnoreCase("narrator")) {
                        audioClip.setFilePath(extendInfo.get(audioClip.getMusicId()));
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean cancelDownload(String key) {
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    @Override
    public String queryResourcePath(Integer id) {
        String path = "";
        NarratorEntity entity = NarratorManager.getInstance().getNarrator(id);
        if (entity != null) {
            path = entity.getFilePath();
        }
        return path;
    }

    @Override
    public String getResourceType() {
        return "narrator";
    }
}
