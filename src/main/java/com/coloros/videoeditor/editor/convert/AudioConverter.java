/*
 * Turns the audio tracks of a request timeline (mTimeLine) into clips on the editor's engine
 * timeline (mITimeline). startTasks walks every track and clip and validates each resource. It
 * then does one of three things: applies an already-downloaded file at once, starts a download or
 * content copy through downloadOrCopy, or first checks the song on the server through
 * checkResourceId. onResourceChecked hands a checked song detail to copyOrDownloadResource, and
 * install applies a file path through applyClip. applyAudioClip builds AudioClipParams from the
 * clip's times and adds the clip to the matching engine track. mTaskInfoMap lets clips that share
 * one content Uri share a single copy task.
 */
package com.coloros.videoeditor.editor.convert;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.editor.convert.data.CopyFileTaskInfo;
import com.coloros.videoeditor.editor.convert.impl.BaseFileDownloadListener;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.music.data.base.SongListBean;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.google.gson.Gson;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.clip.AudioClip;
import com.pribelio.requestconverter.data.clip.Clip;
import com.pribelio.requestconverter.data.track.AudioTrack;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频回传，数据转换类,用于数据检查、资源的下载、拷贝等工作
 */
public class AudioConverter extends BaseConverter<AudioClip, SongListBean> {
    private static final String TAG = AudioConverter.class.getSimpleName();

    /**
     * Hook that applies a file path for a clip; it simply forwards to applyClip, so every path
     * into the timeline goes through applyAudioClip's checks.
     */
    @Override
    protected void install(AudioClip mITaskTag, String filePath) {
        applyClip(mITaskTag, filePath);
    }

    /**
     * Hook taking a checked song detail; it forwards to copyOrDownloadResource, which converts the
     * detail into a MusicEntity before fetching the file.
     */
    @Override
    protected void onResourceChecked(SongListBean resourceDetail, AudioClip taskTag) {
        copyOrDownloadResource(resourceDetail, taskTag);
    }

    /**
     * Pairs request track i with engine track i, appending an engine track when getAudioTrack(i)
     * returns null; tracks that are null or have no clips are skipped without touching the engine
     * timeline.
     */
    @Override
    public void startTasks() {
        Debugger.logDebug(TAG, "onConvert start");
        // Without an engine timeline nothing can be applied, so the whole conversion is reported
        // finished with code 134, the value clearState also stores in mInvalidParamErrCode.
        if (mITimeline == null) {
            Debugger.logError(TAG, "onConvert mITimeline == null");
            checkAllTasksFinished(true, null, false, 134);
            return;
        }
        // Source tracks come from the request timeline mTimeLine, a different field from the
        // engine timeline mITimeline checked above.
        List<AudioTrack> audioTrackList = mTimeLine.getAudioTrackList();
        // Having no audio tracks is not an error: the conversion is reported finished with code 0.
        if (audioTrackList == null || audioTrackList.isEmpty()) {
            Debugger.logDebug(TAG, "onConvert has no AudioTrack");
            checkAllTasksFinished(true, null, true, 0);
            return;
        }

        int trackCount = audioTrackList.size();
        Gson gson = new Gson();
        int realClipCnt = 0;
        for (int i = 0; i < trackCount; i++) {
            AudioTrack audioTrack = audioTrackList.get(i);
            if (audioTrack == null) {
                continue;
            }
            List<AudioClip> audioClipList = audioTrack.getAudioClipList();
            if (audioClipList == null || audioClipList.isEmpty()) {
                continue;
            }
            if (mITimeline.getAudioTrack(i) == null) {
                mITimeline.appendAudioTrack();
            }
            int clipCount = audioClipList.size();
            int trackRealClipCnt = 0;
            for (int j = 0; j < clipCount; j++) {
                AudioClip audioClip = audioClipList.get(j);
                prepareClipTime(audioClip);
                if (audioClip == null) {
                    continue;
                }
                // A resource that fails checkResource ends only this clip with 134; the loop goes
                // on with the next clip.
                if (!checkResource(audioClip.getResource())) {
                    onTaskCompleted(audioClip, 134);
                    continue;
                }
                Resource<com.pribelio.requestconverter.data.networkdata.SongListBean> resource =
                        audioClip.getResource();
                com.pribelio.requestconverter.data.networkdata.SongListBean songListBean =
                        audioClip.getDetail();
                // Three cases follow: a local audio file goes straight to downloadOrCopy, a
                // library song without detail fails, and a library song with detail is looked up
                // in the local music store.
                if (resource.getResourceType() == Resource.ResourceType.LOCAL_AUDIO) {
                    trackRealClipCnt++;
                    realClipCnt += trackRealClipCnt;
                    // 当前为本地音频文件;
                    if (songListBean == null) {
                        // Local files carry no song detail, so an empty SongListBean is attached
                        // to the resource.
                        resource.setDetail(
                                new com.pribelio.requestconverter.data.networkdata.SongListBean());
                    }
                    // An empty MusicEntity is passed because downloadOrCopy ends the clip with 134
                    // when the entity is null.
                    downloadOrCopy(new MusicEntity(), audioClip);
                } else if (songListBean == null) {
                    // 从资源库中选择的音乐或者音效，立即失败;
                    Debugger.logError(TAG, "onConvert AUDIO songListBean == null");
                    onTaskCompleted(audioClip, 134);
                } else {
                    trackRealClipCnt++;

                    MusicEntity musicEntity = MusicManager.getInstance()
                            .queryMusicById(songListBean.getSongId());
                    if (musicEntity != null) {
                        // Both the downloaded flag and the file on disk must hold; if the flag is
                        // set but the file is gone, the song goes through downloadOrCopy again.
                        if (musicEntity.isDownloaded()
                                && FileUtil.isPathExists(musicEntity.getFilePath())) {
                            // 音乐已经下载到本地，则直接去应用
                            applyClip(audioClip, musicEntity.getFilePath());
                        } else {
                            // With no network the clip fails with code 3 through onApplyResult,
                            // and startTasks returns immediately.
                            if (!NetworkUtils.isConnected(mContext)) {
                                onApplyResult(audioClip, null, false, 3);
                                return;
                            }
                            downloadOrCopy(musicEntity, audioClip);
                        }
                    } else {
                        if (!NetworkUtils.isConnected(mContext)) {
                            onApplyResult(audioClip, null, false, 3);
                            return;
                        }
                        // The request-side SongListBean is converted to the app's SongListBean by
                        // serializing it to JSON and parsing it back, so fields carry over by
                        // matching JSON names; the server check then runs asynchronously.
                        checkResourceId(gson.fromJson(gson.toJson(songListBean), SongListBean.class),
                                audioClip);
                    }
                }
            }
            realClipCnt += trackRealClipCnt;
        }

        // realClipCnt only feeds this log; checkAllTasksFinished is called with code 0 whether or
        // not any clip was counted.
        if (realClipCnt == 0) {
            Debugger.logError(TAG, "onConvert. realClipCnt == 0");
        }
        checkAllTasksFinished(true, null, true, 0);
        Debugger.logDebug(TAG, "onConvert. end");
    }

    /**
     * The audio-specific error codes and request type are assigned after super.clearState(), so
     * the base reset cannot overwrite them.
     */
    @Override
    public void clearState() {
        super.clearState();
        mInvalidParamErrCode = 134;
        mDisabledErrCode = 135;
        mUnavailableErrCode = 142;
        mRequestEnableType = 2;
    }

    @Override
    protected boolean checkResource(Resource resource) {
        // Adds to the base check that the resource type is AUDIO or LOCAL_AUDIO; any other type
        // fails and is logged.
        boolean result = super.checkResource(resource)
                && (resource.getResourceType() == Resource.ResourceType.AUDIO
                || (resource.getResourceType() == Resource.ResourceType.LOCAL_AUDIO));
        if (!result) {
            Debugger.logError(TAG, "onCheckResourceTypeAndAccessType. failed!");
        }
        return result;
    }

    /**
     * 检测服务器指定资源是否有效
     *
     * @param songListBean music信息
     */
    protected void checkResourceId(SongListBean songListBean, AudioClip audioClip) {
        // If either argument is null, the task ends with 134 before any server call is made.
        if (songListBean == null || audioClip == null) {
            Debugger.logError(TAG, "checkIsResourceIdValid. songListBean == null"
                    + " or clip == null");
            onTaskCompleted(audioClip, 134);
            return;
        }

        // fetchMusic returns a Single, and the observer's onSuccess or onError decides what
        // happens to the clip.
        MusicManager.getInstance().fetchMusic(songListBean.getSongId())
                .subscribe(new SingleObserver<MusicEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(MusicEntity musicEntity) {
                        handleMusicEntity(musicEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Debugger.logError(TAG, "checkIsResourceIdValid. onError. e:" + e);
                        // A failed lookup and a null entity both end the clip with 135, the value
                        // clearState stores in mDisabledErrCode.
                        onTaskCompleted(audioClip, 135);
                    }

                    public void handleMusicEntity(MusicEntity musicEntity) {
                        if (musicEntity == null) {
                            Debugger.logError(TAG, "checkIsResourceIdValid."
                                    + " musicEntity == null. ID invalid");
                            onTaskCompleted(audioClip, 135);
                            return;
                        }
                        // A found entity only proves the ID exists; checkResourceEnabled then runs
                        // the next check with the original song ID and detail.
                        checkResourceEnabled(songListBean.getSongId(), songListBean,
                                audioClip);
                    }
                });
    }

    /**
     * copy or download files.
     *
     * @param resourceDetail SongListBean
     * @param audioClip Music info for copy or download.
     */
    protected void copyOrDownloadResource(SongListBean resourceDetail, AudioClip audioClip) {
        if (resourceDetail == null || audioClip == null) {
            Debugger.logError(TAG, "onCopyOrDownloadResource."
                    + " resourceDetail == null or clip == null");
            onTaskCompleted(audioClip, 134);
            return;
        }

        // toMusicEntities works on lists, so the single detail is wrapped in a one-element list
        // and only the first result is used.
        List<SongListBean> songListBeans = new ArrayList<>();
        songListBeans.add(resourceDetail);
        List<MusicEntity> musicEntityList = MusicManager.getInstance()
                .toMusicEntities(songListBeans);

        // An empty list or a null first entry ends the clip with 134.
        if (musicEntityList == null || musicEntityList.isEmpty()
                || musicEntityList.get(0) == null) {
            Debugger.logError(TAG, "onCopyOrDownloadResource. musicEntityList isEmpty");
            onTaskCompleted(audioClip, 134);
            return;
        }

        downloadOrCopy(musicEntityList.get(0), audioClip);
    }

    /**
     *  download music file or copy music file.
     * @param musicEntity MusicEntity
     * @param audioClip AudioClip
     */
    protected void downloadOrCopy(MusicEntity musicEntity, AudioClip audioClip) {
        // Dispatches on the resource's access type: URL resources are downloaded by song ID,
        // MEDIA_STORE and FILE_PROVIDER resources are copied from a content Uri into a local file,
        // and other access types do nothing. Results reach the clip through the
        // BaseFileDownloadListener built here.
        Debugger.logDebug(TAG, "downloadOrCopy start audioClip:" + audioClip);
        if (musicEntity == null || audioClip == null) {
            Debugger.logError(TAG,
                    "downloadOrCopy. musicEntity == null or audioClip == null");
            onTaskCompleted(audioClip, 134);
            return;
        }

        Resource<com.pribelio.requestconverter.data.networkdata.SongListBean> resource =
                audioClip.getResource();
        // The resource is checked again because this method is also entered from
        // copyOrDownloadResource and from the local-audio branch of startTasks.
        if (!checkResource(resource)) {
            onTaskCompleted(audioClip, 134);
            return;
        }
        BaseFileDownloadListener fileDownloadListener = new BaseFileDownloadListener<>(
                audioClip, this);
        Resource.AccessType accessType = resource.getAccessType();
        Debugger.logDebug(TAG, "downloadOrCopy. accessType:" + accessType);
        switch (accessType) {
            case URL:
                // If the entity's file already exists, its path goes straight to the listener's
                // onErrorMessage instead of starting a download.
                if (musicEntity != null && FileUtil.isPathExists(musicEntity.getFilePath())) {
                    fileDownloadListener.onErrorMessage(musicEntity.getFilePath());
                } else {
                    MusicManager.getInstance().downloadBySongId(
                            musicEntity.getSongId(), fileDownloadListener);
                }
                break;
            case MEDIA_STORE:
            case FILE_PROVIDER:
                Uri uri = null;
                try {
                    // A null Uri, or any exception while the copy is set up, ends the clip with
                    // 136.
                    uri = getCopyFileUri(audioClip);
                    if (uri == null) {
                        Debugger.logError(TAG, "downloadOrCopy. uri == null");
                        onTaskCompleted(audioClip, 136);
                        break;
                    }
                    boolean startCopy = true;
                    // mTaskInfoMap is keyed by Uri, so several clips that use the same source file
                    // share one copy task.
                    CopyFileTaskInfo copyFileTaskInfo = mTaskInfoMap.get(uri);
                    if (copyFileTaskInfo != null) {
                        switch (copyFileTaskInfo.getCopyState()) {
                            // State 0 is the value stored below when a copy starts; a clip that
                            // arrives then is queued on the existing task and no second copy
                            // starts.
                            case 0: {
                                startCopy = false;

                                // 由于该clip对应的视频正在拷贝，因此该clip等待文件拷贝完成后，自动apply
                                copyFileTaskInfo.addCopyFileTask(audioClip);
                                break;
                            }

                            // State 1: if the destination file still exists, the clip is applied
                            // through handleFinish at once and removed from the task; if the file
                            // is gone, a new copy starts.
                            case 1: {
                                String destFilePath = copyFileTaskInfo.getDestFilePath();
                                File  is = new File(destFilePath);
                                startCopy = !is.exists();
                                Debugger.logDebug(TAG, "downloadOrCopy COPY_STATE_FINISH."
                                        + " exists:" + startCopy + " destFilePath:"
                                        + destFilePath);
                                if (!startCopy) {
                                    //文件存在，apply
                                    super.handleFinish(audioClip, destFilePath);
                                    copyFileTaskInfo.removeCopyFileTask(audioClip);
                                }
                                break;
                            }

                            default:
                        }
                    }

                    if (startCopy) {
                        // The descriptor is wrapped in an AutoCloseInputStream, so closing the
                        // stream also closes the descriptor.
                        ParcelFileDescriptor parcelFileDescriptor = mContext
                                .getContentResolver().openFileDescriptor(uri, "r");
                        boolean isLocalAudio = (resource.getResourceType() ==
                                Resource.ResourceType.LOCAL_AUDIO);
                        // isLocalAudio is passed so copyStreamToFile can tell device files from
                        // library songs; the returned destination path is recorded on a new task.
                        String destFilePath = MusicManager.getInstance().copyStreamToFile(
                                isLocalAudio, musicEntity,
                                uri.toString(), new ParcelFileDescriptor.AutoCloseInputStream(
                                        parcelFileDescriptor),
                                fileDownloadListener);

                        // Only the first copy for a Uri creates the task info; a restart after
                        // state 1 reuses the existing object and keeps its state and path.
                        if (copyFileTaskInfo == null) {
                            copyFileTaskInfo = new CopyFileTaskInfo<>();
                            copyFileTaskInfo.setFileUri(uri);
                            copyFileTaskInfo.setCopyState(0);
                            copyFileTaskInfo.setDestFilePath(destFilePath);
                            mTaskInfoMap.put(uri, copyFileTaskInfo);
                        }
                        // The clip is added to the task's clip list in both the new-task and
                        // reused-task cases.
                        copyFileTaskInfo.addCopyFileTask(audioClip);
                    }
                    Debugger.logDebug(TAG, "downloadOrCopy copyFileTaskInfo:"
                            + copyFileTaskInfo);
                } catch (Exception e) {
                    Debugger.logError(TAG, "downloadOrCopy uri:" + uri + "\ne:" + e.getMessage());
                    onTaskCompleted(audioClip, 136);
                }
                break;
            default:
        }
        Debugger.logDebug(TAG, "downloadOrCopy end");
    }

    /**
     * 把目标资源应用到剪辑上
     *
     * @param clip 配乐片段
     * @param filePath 资源文件
     */
    protected void applyClip(AudioClip clip, String filePath) {
        // isNetWorkUrl is passed as true at this, its only call site shown.
        applyAudioClip(clip, true, filePath);
    }

    /**
     * 把目标资源应用到剪辑上
     *
     * @param audioClip 配乐片段
     * @param isNetWorkUrl  是否为网络地址
     * @param destFilePath  文件全路径
     */
    private void applyAudioClip(AudioClip audioClip,
                                 boolean isNetWorkUrl, String destFilePath) {
        Debugger.logDebug(TAG, "onApply start destFilePath:" + destFilePath
                + "\naudioClip:" + audioClip);
        // The clip must be non-null, pass checkResource and carry a request-side SongListBean
        // detail; otherwise the apply fails with 134.
        if (audioClip == null || !checkResource(audioClip.getResource())
                || (!(audioClip.getDetail()
                instanceof com.pribelio.requestconverter.data.networkdata.SongListBean))) {
            onApplyResult(audioClip, destFilePath, false, 134);
            return;
        }
        Resource resource = audioClip.getResource();
        com.pribelio.requestconverter.data.networkdata.SongListBean songListBean =
                audioClip.getDetail();
        MusicEntity musicEntity = MusicManager.getInstance()
                .queryMusicById(songListBean.getSongId());
        // Library songs (AUDIO) must exist in the local music store, while local files may have no
        // entity.
        if (musicEntity == null && resource.getResourceType() == Resource.ResourceType.AUDIO) {
            onApplyResult(audioClip, destFilePath, false, 134);
            return;
        }

        Debugger.logDebug(TAG, "onApply mITimeline:" + mITimeline);
        int trackIndex = audioClip.getTrackIndex();
        // Track indices of 20 or more are rejected through onTaskCompleted rather than
        // onApplyResult; for example, index 19 proceeds and index 20 fails.
        if (trackIndex >= 20) {
            Debugger.logError(TAG, "onApply trackIndex " + trackIndex + " is invalid");
            onTaskCompleted(audioClip, 134);
            return;
        }

        IAudioTrack iAudioTrack = mITimeline.getAudioTrack(trackIndex);
        if (iAudioTrack == null) {
            onApplyResult(audioClip, destFilePath, false, 134);
            return;
        }

        // For library songs the stored entity path replaces the path passed in, so the file
        // applied is the one MusicManager recorded for the song ID.
        if (resource.getResourceType() == Resource.ResourceType.AUDIO) {
            if (musicEntity != null) {
                destFilePath = musicEntity.getFilePath();
            }
        }

        // correctClipTime runs before the times are read, so inPoint, trimIn and trimOut reflect
        // its adjustments.
        correctClipTime(audioClip);
        long inPoint = audioClip.getStartTimeInTimeLine();
        long trimIn = audioClip.getStartTimeInFile();
        long trimOut = audioClip.getEndTimeInFile();
        // local audio files have no song id, -2 marks them
        int channelCount = resource.getResourceType() == Resource.ResourceType.LOCAL_AUDIO
                ? -2 : songListBean.getSongId();
        Debugger.logDebug(TAG, "onApply inPoint:" + inPoint + " trimIn:" + trimIn
                + " trimOut:" + trimOut
                + " AccessType:" + resource.getAccessType()
                + " ResourceType:" + resource.getResourceType());

        // trimIn and trimOut select the span of the file to play, and inPoint, set as the offset,
        // places it on the timeline. For example, trimIn 2000, trimOut 7000 and inPoint 10000 play
        // file time 2000 to 7000 starting at timeline time 10000, in the clip's own time unit.
        AudioClipParams audioClipParams = new AudioClipParams(trimIn, trimOut);
        audioClipParams.setFilePath(destFilePath).setFileName("music")
                .setChannelCount(channelCount)
                .setLabel("")
                .setOffset(inPoint);
        // A null result means the engine added no clip, and the failure is reported with a null
        // path.
        IAudioClip iAudioClip = iAudioTrack.addAudioClip(audioClipParams);
        if (iAudioClip == null) {
            Debugger.logDebug(TAG, "onApply iAudioClip == null");
            onApplyResult(audioClip, null, false, 134);
            return;
        }

        iAudioClip.setVolumeGain(audioClip.getLeftVolume(), audioClip.getRightVolume());

        // The track index is read back from the engine timeline rather than reused from
        // audioClip.getTrackIndex().
        int index = mITimeline.getTrackIndex(iAudioTrack);
        iAudioClip.setTrackIndex(index);
        iAudioClip.setMusicEdited();
        Debugger.logDebug(TAG, "onApply iAudioClip inPoint:"
                + iAudioClip.getInPoint() + " trimIn:" + iAudioClip.getTrimIn()
                + " trimOut:" + iAudioClip.getTrimOut() + " iAudioClip:"
                + iAudioClip);

        // The same channelCount value also becomes the timeline's music ID, stored with the
        // applied path, so each applied clip overwrites the values left by the previous one.
        mITimeline.setMusicId(channelCount);
        mITimeline.setMusicPath(destFilePath);

        String name;
        // The display name follows the system language: getZhName for Simplified Chinese,
        // getChName for Traditional Chinese and getEnName otherwise, and a null name becomes an
        // empty string.
        if (ResourceUtils.isSimplifiedChinese()) {
            name = songListBean.getZhName();
        } else if (ResourceUtils.isTraditionalChinese()) {
            name = songListBean.getChName();
        } else {
            name = songListBean.getEnName();
        }
        iAudioClip.setDisplayName(name == null ? "" : name);

        // Success is reported with code 0 and the final destination path.
        onApplyResult(audioClip, destFilePath, true, 0);
    }
}
