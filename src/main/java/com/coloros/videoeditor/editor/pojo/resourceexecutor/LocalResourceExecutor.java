/*
 * Finds template timeline clips whose local replacement files are missing, downloads and unzips
 * them into TemplateResourceSetHelper.cacheDir, then points the clips at the replaced files.
 * doCheckResource and doReplaceResource walk video tracks by index and audio clips track by track.
 * They use editableClipInfoList, set beforehand through setEditableClipInfoList, to tell editable
 * slots from fixed ones; while it is null, no video clip is checked or replaced.
 * doDownloadResource reports progress and outcome through the FileDownloadListener. It keeps each
 * started download in downloadDisposables under a random key so cancelDownload can dispose it.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.ZipUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 本地资源执行器
 */
public class LocalResourceExecutor extends BaseTimelineResourceExecutor<String> {
    private static final String TAG = "LocalResourceExecutor";
    /**
     * Positions (track index, clip index) of clips the user may edit. They are matched through
     * List.contains with fresh EditableClipInfo instances, so matching relies on EditableClipInfo
     * equality.
     */
    private List<EditableClipInfo> editableClipInfoList;
    /**
     * Maps each random key passed to listener.onComplete to its running download, so
     * cancelDownload can dispose it. Entries are removed only by cancelDownload.
     */
    private final HashMap<String, Disposable> downloadDisposables = new HashMap<>();

    /**
     * Stores the list by reference. It must be set before doCheckResource or doReplaceResource for
     * any video clip to qualify.
     */
    public void setEditableClipInfoList(List<EditableClipInfo> editableClipInfoList) {
        this.editableClipInfoList = editableClipInfoList;
    }

    @Override
    public List<String> doCheckResource(final ResourceDownloadInfo<ITimeline> resourceDownloadInfo) {
        List<String> needsToDownloadList = new ArrayList<>();
        List<? extends IVideoTrack> videoTrackList = resourceDownloadInfo.timeline.getVideoTrackList();
        if (videoTrackList != null && !videoTrackList.isEmpty()) {
            Debugger.logDebug(TAG, "checkoutResource videoTrack size " + videoTrackList.size());
            for (int videoTrackIndex = 0; videoTrackIndex < videoTrackList.size(); videoTrackIndex++) {
                IVideoTrack videoTrack = videoTrackList.get(videoTrackIndex);
                // Tracks with no user clips are skipped and logged as an error; clip indexes
                // restart at 0 for each track.
                if (videoTrack != null && videoTrack.getUserClipCount() != 0) {
                    Debugger.logDebug(TAG, "mEditableClipInfoList empty " + (editableClipInfoList == null));
                    List<IVideoClip> videoClipList = videoTrack.getClipList();
                    for (int videoClipIndex = 0; videoClipIndex < videoClipList.size(); videoClipIndex++) {
                        IVideoClip videoClip = videoClipList.get(videoClipIndex);
                        // Fixed-clip branch: the clip is not from assets and its position is not
                        // editable. For example, the third clip of the first track is checked as
                        // (0, 2).
                        if (editableClipInfoList != null && !videoClip.getSrcFilePath().startsWith("assets:/")
                                && !editableClipInfoList.contains(new EditableClipInfo(videoTrackIndex, videoClipIndex))) {
                            File replaceVideoFile = TemplateResourceSetHelper.getReplaceVideoFile(videoClip);
                            Debugger.logDebug(TAG, "checkoutResource, need replace file path:" + replaceVideoFile.getAbsolutePath());
                            // A directory at the replace path fails isFile, so it also counts as
                            // missing.
                            if (!replaceVideoFile.isFile() || !replaceVideoFile.exists()) {
                                needsToDownloadList.add(videoClip.getSrcFilePath());
                            }
                        } else if (editableClipInfoList != null && editableClipInfoList.contains(new EditableClipInfo(videoTrackIndex, videoClipIndex))) {
                            if (videoClip.getReferencePortraitDetectInfo() != null) {
                                File file = TemplateResourceSetHelper.getPortraitGrabAudioFile(resourceDownloadInfo.feed.getFeedId(),
                                        videoClip, videoClip.getReferencePortraitDetectInfo().timeStamp);
                                if (!file.exists()) {
                                    needsToDownloadList.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                } else {
                    Debugger.logError(TAG, "checkoutResource videoTrack error");
                }
            }
        }

        List<? extends IAudioTrack> audioTrackList = resourceDownloadInfo.timeline.getAudioTrackList();
        if (audioTrackList != null && !audioTrackList.isEmpty()) {
            for (IAudioTrack audioTrack : audioTrackList) {
                List<IAudioClip> audioClipList = audioTrack.getClipList();
                for (IAudioClip audioClip : audioClipList) {
                    // Only non-asset audio clips whose music id equals -2 are handled here; other
                    // audio clips are left to other executors.
                    if (!audioClip.getFilePath().startsWith("assets:/") && audioClip.getMusicId() == -2) {
                        File replaceAudioFile = TemplateResourceSetHelper.getReplaceAudioFile(audioClip);
                        Debugger.logDebug(TAG, "checkoutResource, replace audio file path:" + replaceAudioFile.getAbsolutePath());
                        if (!replaceAudioFile.isFile() || !replaceAudioFile.exists()) {
                            needsToDownloadList.add(audioClip.getFilePath());
                        }
                    }
                }
            }
        }
        return needsToDownloadList;
    }

    @Override
    public void doDownloadResource(String downloadUrl, final ResourceDownloadInfo<ITimeline> resourceDownloadInfo,
                                 FileDownloadListener listener) {
        // The MD5 hex of the URL names the archive, so one URL always maps to the same cache file.
        final String name = EncryptUtils.md5HexOfString(downloadUrl);
        final File destFile = new File(TemplateResourceSetHelper.cacheDir, name);
        // An empty URL starts no download and calls no listener method.
        if (!TextUtils.isEmpty(downloadUrl)) {
            Debugger.logDebug(TAG, "downLoadResource file path:" + destFile.getAbsolutePath());
            Disposable disposable = CommonRepository.getInstance().downloadFile(downloadUrl, destFile.getAbsolutePath(),
                new DownloadFileListener() {
                    @Override
                    public void onProgress(int percent) {
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }

                    @Override
                    public void onSuccess(String destFilePath) {
                        // On download success, unzips the archive, moves its entries into the
                        // cache directory and reports the result. Any IOException, including a
                        // failed mkdirs, ends in onFailed(-1).
                        try {
                            // Each archive unzips into its own subdirectory, named by the current
                            // time in milliseconds.
                            final String unZipDir = TemplateResourceSetHelper.cacheDir + File.separator + System.currentTimeMillis();
                            File outFileDir = new File(unZipDir);
                            if (!outFileDir.exists()) {
                                if (!outFileDir.mkdirs()) {
                                    throw new IOException("mkdirs failed: " + unZipDir);
                                }
                            }
                            boolean result = ZipUtil.unZipFile(destFile, unZipDir);
                            Debugger.logDebug(TAG, "onFinish unzip:" + result);
                            // Unzip failure reports -1 and keeps the downloaded archive, because
                            // the delete below is only reached after success.
                            if (!result) {
                                if (listener != null) {
                                    listener.onFailed(-1);
                                }
                                return;
                            }

                            destFile.delete();

                            if (outFileDir.exists()) {
                                File[] files = outFileDir.listFiles();
                                if (files != null && files.length > 0) {
                                    for (File fileItem : files) {
                                        if (fileItem.isFile()) {
                                            // Files whose names contain portraitScreenShoot go
                                            // into a per-feed directory, cacheDir/feedId. Other
                                            // files and subdirectories move flat into cacheDir,
                                            // replacing any same-named entry only if renameTo
                                            // allows it.
                                            if (fileItem.getName().contains("portraitScreenShoot")) {
                                                File yuvDir = new File(TemplateResourceSetHelper.cacheDir + File.separator + resourceDownloadInfo.feed.getFeedId());
                                                if (!yuvDir.exists()) {
                                                    yuvDir.mkdir();
                                                }
                                                Debugger.logDebug(TAG, "onFinish templateIdDir:" + yuvDir.getAbsolutePath());
                                                fileItem.renameTo(new File(yuvDir.getAbsolutePath() + File.separator + fileItem.getName()));
                                            } else {
                                                fileItem.renameTo(new File(TemplateResourceSetHelper.cacheDir + File.separator + fileItem.getName()));
                                            }
                                        } else  {
                                            fileItem.renameTo(new File(TemplateResourceSetHelper.cacheDir + File.separator + fileItem.getName()));
                                        }
                                    }
                                } else {
                                    Debugger.logDebug(TAG, "onFinish unzip fileList is empty");
                                }
                            }
                            // File.delete removes only an empty directory, so the temporary
                            // directory remains if any entry was not moved out.
                            outFileDir.delete();

                            if (listener != null) {
                                // Success is reported by passing the cache directory to
                                // onErrorMessage; onFailed is not called on this path.
                                listener.onErrorMessage(TemplateResourceSetHelper.cacheDir);
                            }
                        } catch (IOException e) {
                            Debugger.logError(TAG, "onFinish e:" + e.getMessage());
                            if (listener != null) {
                                listener.onFailed(-1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String destFilePath) {
                        Debugger.logError(TAG, "downResource onError destFilePath:" + destFilePath);
                        if (listener != null) {
                            listener.onFailed(-1);
                        }
                    }
                });
            // The key reaches the listener through onComplete right after the download starts, not
            // when it finishes. A null disposable means no key is stored and onComplete is not
            // called.
            if (disposable != null) {
                String key = UUID.randomUUID().toString();
                downloadDisposables.put(key, disposable);
                if (listener != null) {
                    listener.onComplete(key);
                }
            }
        }
    }

    @Override
    public boolean doReplaceResource(ResourceDownloadInfo<ITimeline> resourceDownloadInfo, HashMap<String, String> extendInfo) {
        // success1 tracks the audio clips and success2 the video clips; both must hold for a true
        // result.
        boolean success1 = true;
        boolean success2 = true;
        List<? extends IVideoTrack> videoTrackList = resourceDownloadInfo.timeline.getVideoTrackList();
        Debugger.logDebug(TAG, "replaceResource mEditableClipInfoList empty " + (editableClipInfoList == null));
        if (videoTrackList != null && !videoTrackList.isEmpty()) {
            for (int videoTrackIndex = 0; videoTrackIndex < videoTrackList.size(); videoTrackIndex++) {
                IVideoTrack videoTrack = videoTrackList.get(videoTrackIndex);
                if (videoTrack != null && videoTrack.getUserClipCount() != 0) {
                    List<IVideoClip> videoClipList = videoTrack.getClipList();
                    for (int videoClipIndex = 0; videoClipIndex < videoClipList.size(); videoClipIndex++) {
                        IVideoClip videoClip = videoClipList.get(videoClipIndex);
                        Debugger.logDebug(TAG, "replaceResource videoClip trim in" + videoClip.getTrimIn() + ", trim out " + videoClip.getTrimOut());
                        if (editableClipInfoList != null && !videoClip.getSrcFilePath().startsWith("assets:/")
                                && !editableClipInfoList.contains(new EditableClipInfo(videoTrackIndex, videoClipIndex))) {
                            File replaceVideoFile = TemplateResourceSetHelper.getReplaceVideoFile(videoClip);
                            Debugger.logDebug(TAG, "replaceResource src:" + videoClip.getSrcFilePath() + ", replace file: "
                                    + replaceVideoFile.getAbsolutePath() + ", track index:" + videoTrackIndex + ", clip index:" + videoClipIndex);
                            if (!replaceVideoFile.exists()) {
                                success2 = false;
                                Debugger.logError(TAG, "replaceResource replace file do no exit" + replaceVideoFile.getAbsolutePath());
                            } else {
                                // File path, source path and file system path are all set to the
                                // same replace file.
                                videoClip.setFilePath(replaceVideoFile.getAbsolutePath());
                                videoClip.setSrcFilePath(replaceVideoFile.getAbsolutePath());
                                videoClip.setFileSystemPath(replaceVideoFile.getAbsolutePath());
                                videoClip.setNeedConvert(false);
                            }
                        }
                    }
                } else {
                    Debugger.logError(TAG, "replaceResource videoTrack error");
                }
            }
        }

        List<? extends IAudioTrack> audioTrackList = resourceDownloadInfo.timeline.getAudioTrackList();
        if (audioTrackList != null && !audioTrackList.isEmpty()) {
            for (IAudioTrack audioTrack : audioTrackList) {
                List<IAudioClip> audioClipList = audioTrack.getClipList();
                for (IAudioClip audioClip : audioClipList) {
                    // Unlike doCheckResource, audio clips with an empty path are skipped here.
                    if (!TextUtils.isEmpty(audioClip.getFilePath()) && !audioClip.getFilePath().startsWith("assets:/")
                            && audioClip.getMusicId() == -2) {
                        File replaceAudioFile = TemplateResourceSetHelper.getReplaceAudioFile(audioClip);
                        Debugger.logDebug(TAG, "updateResource src:" + audioClip.getFilePath() + ", replace file: " + replaceAudioFile.getAbsolutePath());
                        if (!replaceAudioFile.exists()) {
                            success1 = false;
                            Debugger.logError(TAG, "replace audio file do no exit:" + replaceAudioFile.getAbsolutePath());
                        } else {
                            audioClip.setFilePath(replaceAudioFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return success1 && success2;
    }

    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug(TAG, "cancelDownload: key:" + key);
        Disposable disposable = downloadDisposables.get(key);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        downloadDisposables.remove(key);
        return true;
    }

    @Override
    public String getResourceType() {
        return "local";
    }

    @Override
    public String queryResourcePath(String key) {
        // Always returns an empty string, for any key.
        return "";
    }

    @Override
    public int doInstallResource(ResourceDownloadInfo<ITimeline> asset, String extra, StringBuilder output) {
        // Nothing is installed; returns 0.
        return 0;
    }
}
