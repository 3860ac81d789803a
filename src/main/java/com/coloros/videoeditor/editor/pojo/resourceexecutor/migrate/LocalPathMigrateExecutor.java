/*
 * Finds and rewrites local media paths in a timeline that still contain the old package name, so a
 * project saved before the package name changed can be reopened. The check step goes through
 * doCheckResource to collectPaths, which lists each matching path in the video clips, their
 * reverse-video info and cloud effects, and in the audio clips. The replace step goes through
 * doReplaceResource to replaceResourcePaths, which walks the same tracks and edits the clips in
 * place. Nothing is downloaded or installed: the download step only notifies the listener, install
 * reports 0 and the path query returns null. The two walks visit the same clip fields, so a field
 * added to one should be added to the other.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor.migrate;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.BaseTimelineResourceExecutor;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.ReverseVideoInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 恢复本地文件路径的执行器
 *
 */
public class LocalPathMigrateExecutor extends BaseTimelineResourceExecutor {
    /**
     * Identifies this executor by the fixed type string "local".
     */
    @Override
    public String getResourceType() {
        return "local";
    }

    /**
     * This executor never starts a download, so there is nothing to cancel and it always reports
     * false.
     */
    @Override
    public boolean cancelDownload(String resourceId) {
        return false;
    }

    /**
     * The Object argument is cast to a timeline download info, so any other type throws
     * ClassCastException; the result is whatever installLocalResource returns, which is 0 here.
     */
    @Override
    protected int doInstallResource(Object resourceId, String executingId, StringBuilder errReason) {
        return installLocalResource((ResourceDownloadInfo<ITimeline>) resourceId, executingId, errReason);
    }

    /**
     * The id must be a String; resolveLocalPath returns null, so no local path is ever resolved.
     */
    @Override
    public String queryResourcePath(Object resourceId) {
        return resolveLocalPath((String) resourceId);
    }

    /**
     * No file transfer happens; the id is cast to String and the listener is notified at once
     * through onReplaceDone.
     */
    @Override
    protected void doDownloadResource(Object resourceId, ResourceDownloadInfo downloadInfo, FileDownloadListener downloadListener) {
        onReplaceDone((String) resourceId, downloadInfo, downloadListener);
    }

    /**
     * Casts the arguments and hands the map to replaceResourcePaths, whose result is always false.
     */
    @Override
    protected boolean doReplaceResource(Object o, HashMap replaceMap) {
        return replaceResourcePaths((ResourceDownloadInfo<ITimeline>) o, replaceMap);
    }

    /**
     * Casts the info and returns the list of old-package paths built by collectPaths.
     */
    @Override
    protected List doCheckResource(Object downloadInfo) {
        return collectPaths((ResourceDownloadInfo<ITimeline>) downloadInfo);
    }


    /**
     * Returns every path in the timeline that still holds the old package name, in track and clip
     * order; an empty list means nothing needs migrating.
     */
    protected List<String> collectPaths(final ResourceDownloadInfo<ITimeline> downloadInfo) {
        ITimeline timeline = downloadInfo.timeline;
        // A missing timeline yields an empty list rather than null, so callers can iterate the
        // result without a null check.
        if (timeline == null) {
            Debugger.logError("LocalPathMigrateExecutor", "replaceResource error timeline null");
            return new ArrayList<>();
        }
        List<String> localPaths = new ArrayList<>();
        // 处理视频轨道中的媒体资源
        List videoTracks = timeline.getVideoTrackList();
        if (videoTracks != null && !videoTracks.isEmpty()) {
            for (IVideoTrack videoTrack : (List<IVideoTrack>) videoTracks) {
                List<IVideoClip> videoClips = videoTrack.getClipList();
                if (videoClips != null && !videoClips.isEmpty()) {
                    for (IVideoClip videoClip : videoClips) {
                        // Each clip contributes up to three of its own paths (file, source file,
                        // file system), and each one is tested on its own.
                        if (PackNameChangeMigrateUtils.containsOldPackage(videoClip.getFilePath())) {
                            localPaths.add(videoClip.getFilePath());
                        }
                        if (PackNameChangeMigrateUtils.containsOldPackage(videoClip.getSrcFilePath())) {
                            localPaths.add(videoClip.getSrcFilePath());
                        }
                        if (PackNameChangeMigrateUtils.containsOldPackage(videoClip.getFileSystemPath())) {
                            localPaths.add(videoClip.getFileSystemPath());
                        }
                        // Both the source and the target path of the reversed video are checked,
                        // but only when the clip has reverse info.
                        ReverseVideoInfo reverseVideoInfo = videoClip.getReverseInfo();
                        if (reverseVideoInfo != null) {
                            if (PackNameChangeMigrateUtils.containsOldPackage(reverseVideoInfo.getSourcePath())) {
                                localPaths.add(reverseVideoInfo.getSourcePath());
                            }
                            if (PackNameChangeMigrateUtils.containsOldPackage(reverseVideoInfo.getTargetPath())) {
                                localPaths.add(reverseVideoInfo.getTargetPath());
                            }
                        }
                        List<BaseCloudEffectInfo> cloudEffectInfos = videoClip.getCloudEffectList();
                        if (cloudEffectInfos != null && !cloudEffectInfos.isEmpty()) {
                            for (BaseCloudEffectInfo baseCloudEffectInfo :
                                    cloudEffectInfos) {
                                // Null entries in the cloud effect list are skipped instead of
                                // throwing.
                                if (baseCloudEffectInfo != null) {
                                    if (PackNameChangeMigrateUtils.containsOldPackage(baseCloudEffectInfo.getOrgPath())) {
                                        localPaths.add(baseCloudEffectInfo.getOrgPath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 处理音频轨道中的媒体资源
        List audioTracks = timeline.getAudioTrackList();
        // Audio clips carry only a file path and a file system path, so only those two are
        // checked.
        if (audioTracks != null && !audioTracks.isEmpty()) {
            for (IAudioTrack audioTrack : (List<IAudioTrack>) audioTracks) {
                List<IAudioClip> audioClips = audioTrack.getClipList();
                if (audioClips != null && !audioClips.isEmpty()) {
                    for (IAudioClip audioClip : audioClips) {
                        if (PackNameChangeMigrateUtils.containsOldPackage(audioClip.getFilePath())) {
                            localPaths.add(audioClip.getFilePath());
                        }
                        if (PackNameChangeMigrateUtils.containsOldPackage(audioClip.getFileSystemPath())) {
                            localPaths.add(audioClip.getFileSystemPath());
                        }
                    }
                }
            }
        }
        // Paths are not de-duplicated: a clip whose file path and file system path are the same
        // old-package path adds that string twice.
        return localPaths;
    }

    /**
     * 通知监听器
     *
     * @param key 替换的本地路径
     * @param downloadInfo 待处理的包内容
     * @param downloadListener 监听
     */
    protected void onReplaceDone(String key, ResourceDownloadInfo<ITimeline> downloadInfo, FileDownloadListener downloadListener) {
        // A null listener is allowed; otherwise onErrorMessage is called with an empty message,
        // whatever the key.
        if (downloadListener != null) {
            downloadListener.onErrorMessage("");
        }
    }

    /**
     * 替换本地路径为新的路径
     *
     * @param downloadInfo 下载内容
     * @param replaceResourcePath 待替换的本地路径
     * @return 始终为 false
     */
    protected boolean replaceResourcePaths(ResourceDownloadInfo<ITimeline> downloadInfo, HashMap<String, String> replaceResourcePath) {
        // Rewrites, in place, the paths of the clips in the given timeline; the map argument is
        // not read.
        ITimeline timeline = downloadInfo.timeline;
        if (timeline == null) {
            Debugger.logError("LocalPathMigrateExecutor", "replaceResource error timeline null");
            // A missing timeline is logged and nothing is changed.
            return false;
        }
        // 处理视频轨道中的媒体资源
        List videoTracks = timeline.getVideoTrackList();
        if (videoTracks != null && !videoTracks.isEmpty()) {
            for (IVideoTrack videoTrack : (List<IVideoTrack>) videoTracks) {
                List<IVideoClip> videoClips = videoTrack.getClipList();
                if (videoClips != null && !videoClips.isEmpty()) {
                    for (IVideoClip videoClip : videoClips) {
                        // A field is overwritten only when updateFileOrCachePath returns a
                        // non-empty string; an empty or null result leaves the old value in place.
                        String key = PackNameChangeMigrateUtils.updateFileOrCachePath(videoClip.getFilePath());
                        if (!TextUtils.isEmpty(key)) {
                            videoClip.setFilePath(key);
                        }
                        key = PackNameChangeMigrateUtils.updateFileOrCachePath(videoClip.getSrcFilePath());
                        if (!TextUtils.isEmpty(key)) {
                            videoClip.setSrcFilePath(key);
                        }
                        key = PackNameChangeMigrateUtils.updateFileOrCachePath(videoClip.getFileSystemPath());
                        if (!TextUtils.isEmpty(key)) {
                            videoClip.setFileSystemPath(key);
                        }
                        ReverseVideoInfo reverseVideoInfo = videoClip.getReverseInfo();
                        if (reverseVideoInfo != null) {
                            // The reverse info is rebuilt from the migrated source path with its
                            // start and end times kept; the target path is not passed.
                            videoClip.setReverseInfo(PackNameChangeMigrateUtils.tryUpdateFileOrCachePath(reverseVideoInfo.getSourcePath()),
                                reverseVideoInfo.getStartTime(), reverseVideoInfo.getEndTime());
                        }
                        List<BaseCloudEffectInfo> cloudEffectInfos = videoClip.getCloudEffectList();
                        if (cloudEffectInfos != null && !cloudEffectInfos.isEmpty()) {
                            for (BaseCloudEffectInfo baseCloudEffectInfo :
                                    cloudEffectInfos) {
                                // Null entries are skipped, as in collectPaths.
                                if (baseCloudEffectInfo != null) {
                                    key = PackNameChangeMigrateUtils.updateFileOrCachePath(baseCloudEffectInfo.getOrgPath());
                                    if (!TextUtils.isEmpty(key)) {
                                        baseCloudEffectInfo.setOrgPath(key);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 处理音频轨道中的媒体资源
        List audioTracks = timeline.getAudioTrackList();
        if (audioTracks != null && !audioTracks.isEmpty()) {
            for (IAudioTrack audioTrack : (List<IAudioTrack>) audioTracks) {
                List<IAudioClip> audioClips = audioTrack.getClipList();
                if (audioClips != null && !audioClips.isEmpty()) {
                    for (IAudioClip audioClip : audioClips) {
                        // Audio clips get the same two-field update as in collectPaths: file path,
                        // then file system path.
                        String key = PackNameChangeMigrateUtils.updateFileOrCachePath(audioClip.getFilePath());
                        if (!TextUtils.isEmpty(key)) {
                            audioClip.setFilePath(key);
                        }
                        key = PackNameChangeMigrateUtils.updateFileOrCachePath(audioClip.getFileSystemPath());
                        if (!TextUtils.isEmpty(key)) {
                            audioClip.setFileSystemPath(key);
                        }
                    }
                }
            }
        }
        // Every path through this method returns false, including when paths were rewritten.
        return false;
    }

    /**
     * 获取本地资源路径
     *
     * @param localResourcePath 本地资源
     * @return 文件路径
     */
    public String resolveLocalPath(String localResourcePath) {
        // Returns null for every input.
        return null;
    }

    /**
     * 执行本地文件安装
     *
     * @param downloadInfo 下载内容
     * @param localResourcePath 本地资源路径
     * @param errReason 错误信息
     * @return 错误码
     */
    protected int installLocalResource(ResourceDownloadInfo<ITimeline> downloadInfo, String localResourcePath, StringBuilder errReason) {
        // Returns 0 for every input and writes nothing into errReason.
        return 0;
    }
}
