/*
 * Runs a three-stage publish chain. queryCloudUrl asks the common repository for upload targets
 * for the video and cover file names. uploadVideoFile sends the video to the returned URL and,
 * only after that succeeds, sends the cover. publishVideo then posts both URLs as a topic video,
 * or, when a task id is set, as a task video that wraps the same topic payload. Each stage runs
 * its request on the io scheduler and starts the next stage from its success callback on the main
 * thread; the first failure ends the chain with onUploadFailed, and only a completed publish calls
 * onUploadSuccess.
 */
package com.coloros.videoeditor.publish;

import android.text.TextUtils;

import com.coloros.common.pojo.release.CloudUrlInfo;
import com.coloros.common.pojo.release.UploadCloudResponseVo;
import com.coloros.common.pojo.release.UploadFileInfo;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.publish.pojo.release.TaskPublishRequestVO;
import com.coloros.videoeditor.publish.pojo.release.TaskPublishToPictorialInfo;
import com.coloros.videoeditor.publish.pojo.release.UploadTaskVideoInfo;
import com.coloros.videoeditor.publish.pojo.release.UploadTopicVideoInfo;
import com.coloros.videoeditor.repository.PublishRepository;
import com.coloros.videoeditor.user.UserInfoHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Uploads a video and its cover to cloud storage, then publishes the video to a topic or a task.
 */
public class UploadFileLoader {
    private static final String TAG = "UploadFileLoader";
    private File videoFile;
    private String videoPath;
    /**
     * coverPath must be non-null, because queryCloudUrl builds a File from it.
     */
    private String coverPath;
    private String topicId;
    private String activityId;
    private String taskId;
    private String description;
    private boolean publishToPictorial;
    /**
     * Sent only on the task path, and only when publishToPictorial is true.
     */
    private TaskPublishToPictorialInfo pictorialInfo;
    /**
     * Set through setUploadListener; every callback checks it for null, so a chain started without
     * a listener runs silently.
     */
    private OnUploadListener uploadListener;
    /**
     * Holds the subscription of whichever file upload is in flight, first the video and then the
     * cover. The cloud URL query and the publish request are not stored here, so cancelUpload and
     * isUploading do not see them.
     */
    private Disposable uploadDisposable;
    /**
     * Sent as parentFeedId in the topic payload only when non-empty.
     */
    private String parentFeedId;
    /**
     * Progress listener for the video upload, held weakly so this loader does not keep it alive;
     * cancelUpload sets this reference to null.
     */
    private WeakReference<PublishActivity.UploadVideoFileListener> videoFileListenerRef;

    /**
     * Stores the request data as given; later, publishVideo uses the topic path when taskId is
     * null and the task path otherwise.
     */
    public UploadFileLoader(File videoFile, String videoPath, String coverPath, String topicId,
                            String activityId, String taskId, String description,
                            PublishActivity.UploadVideoFileListener videoFileListener, boolean publishToPictorial,
                            TaskPublishToPictorialInfo pictorialInfo, String parentFeedId) {
        this.videoFile = videoFile;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.topicId = topicId;
        this.activityId = activityId;
        this.taskId = taskId;
        this.description = description;
        this.publishToPictorial = publishToPictorial;
        this.pictorialInfo = pictorialInfo;
        this.parentFeedId = parentFeedId;
        this.videoFileListenerRef = new WeakReference<>(videoFileListener);
    }

    public void setUploadListener(OnUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Entry point of the chain. Sends the signed-in user's ids, a fresh random UUID nonce and the
     * two file names, video first and then cover, and on a non-empty reply hands the file list to
     * uploadVideoFile. For a video a.mp4 and a cover c.jpg the request lists [a.mp4, c.jpg].
     * videoSource, videoWidth and videoHeight are not used here; they are carried through to the
     * publish request.
     */
    public void queryCloudUrl(String videoSource, int videoWidth, int videoHeight) {
        Debugger.logDebug(TAG, "begin obtain sign url");
        // begin query cloud url
        CloudUrlInfo cloudUrl = new CloudUrlInfo();
        // Expects the user info to be present; the publish requests later read their ids from the
        // same helper.
        cloudUrl.setSsoId(UserInfoHelper.getInstance().getUserInfo().getSsoid());
        cloudUrl.setSoloopId(UserInfoHelper.getInstance().getUserInfo().getSoloopId());
        // A new nonce is made on each call, so repeated calls never send the same nonce value.
        cloudUrl.setNonce(UUID.randomUUID().toString());
        List<String> fileNames = new ArrayList<>();
        // These locals are captured by the callbacks, so the files looked up and uploaded later
        // are the ones whose names were sent here.
        File videoFile = this.videoFile;
        File coverFile = new File(this.coverPath);
        fileNames.add(videoFile.getName());
        fileNames.add(coverFile.getName());
        cloudUrl.setFileNames(fileNames);
        // The callbacks below, onUploadFailed included, run on the main thread, as the later steps do.
        CommonRepository.getInstance().uploadCloudInfo(cloudUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UploadCloudResponseVo>() {
            @Override
            public void accept(UploadCloudResponseVo uploadCloudResponseVo) throws Exception {
                // A null reply and an empty file list both end the chain as a failure before any
                // upload starts.
                if (uploadCloudResponseVo == null) {
                    Debugger.logDebug(TAG, "queryCloudUrl, uploadCloudResponseVo is null");
                    if (uploadListener != null) {
                        uploadListener.onUploadFailed();
                    }
                    return;
                }
                List<UploadFileInfo> fileList = uploadCloudResponseVo.getFileList();
                if (fileList == null || fileList.isEmpty()) {
                    Debugger.logDebug(TAG, "queryCloudUrl, fileList is empty");
                    if (uploadListener != null) {
                        uploadListener.onUploadFailed();
                    }
                    return;
                }
                uploadVideoFile(fileList, videoFile, coverFile, videoSource, videoWidth, videoHeight);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // uploadDisposable is not set during this stage, so cancelUpload cannot stop the
                // query.
                Debugger.logDebug(TAG, "queryCloudUrl, msg =" + throwable.getMessage());
                if (uploadListener != null) {
                    uploadListener.onUploadFailed();
                }
            }
        });
    }

    // upload video file
    private void uploadVideoFile(List<UploadFileInfo> fileList, File videoFile, File coverFile,
                                      String videoSource, int videoWidth, int videoHeight) {
        // Looks up each file's upload entry by name in the reply and uploads the video with the
        // progress listener. Only after that succeeds does it upload the cover, with no progress
        // listener, and then call publishVideo with both URLs. A missing cover entry is detected
        // only after the video has already been uploaded.
        Debugger.logDebug(TAG, "uploadAllFile, begin upload video file");
        //upload video
        UploadFileInfo videoFileInfo = findFileInfo(fileList, videoFile.getName());
        // findFileInfo gives the first entry whose name equals the video file's name, or null when
        // there is none.
        if (videoFileInfo == null) {
            Debugger.logDebug(TAG, "uploadAllFile, videoFileInfo is null");
            if (uploadListener != null) {
                uploadListener.onUploadFailed();
            }
            return;
        }
        // Stored so cancelUpload can stop the video upload; getVideoFileListener gives null once
        // the listener has been collected or the upload was cancelled.
        uploadDisposable = CommonRepository.getInstance().uploadFile(videoFileInfo.getUrl(), videoFile,
                videoFileInfo.getContentType(), getVideoFileListener()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Debugger.logDebug(TAG, "begin publish video cover");
                // The cover lookup and upload start only after the video upload succeeds. The
                // cover upload then replaces uploadDisposable, so from that point cancelling stops
                // the cover, not the video.
                UploadFileInfo coverFileInfo = findFileInfo(fileList, coverFile.getName());
                if (coverFileInfo == null) {
                    Debugger.logDebug(TAG, "uploadAllFile, coverFileInfo is null");
                    if (uploadListener != null) {
                        uploadListener.onUploadFailed();
                    }
                    return;
                }
                //upload cover
                uploadDisposable = CommonRepository.getInstance().uploadFile(coverFileInfo
                        .getUrl(), coverFile, coverFileInfo.getContentType(), null)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // The upload URLs themselves are passed on as the video and cover
                                // URLs of the publish request.
                                publishVideo(videoFileInfo.getUrl(), coverFileInfo.getUrl(),
                                        videoFile, videoSource, videoWidth, videoHeight);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A cover failure ends the chain even though the video is already
                                // uploaded.
                                Debugger.logDebug(TAG, "uploadAllFile, upload video cover fail: "
                                        + "msg = " + throwable.getMessage());
                                if (uploadListener != null) {
                                    uploadListener.onUploadFailed();
                                }
                            }
                        });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Debugger.logDebug(TAG, "uploadFile, upload video file fail: msg = "
                        + throwable.getMessage());
                if (uploadListener != null) {
                    uploadListener.onUploadFailed();
                }
            }
        });
    }

    // publish video to topic or task
    private void publishVideo(String videoFileUrl, String coverFileUrl, File videoFile,
                             String videoSource, int videoWidth, int videoHeight) {
        // A null taskId sends the plain topic payload; any non-null taskId, even an empty string,
        // wraps the same payload in a task request.
        if (taskId == null) {
            Debugger.logDebug(TAG, "begin publish video");
            //publish
            UploadTopicVideoInfo uploadTopicVideoInfo = buildTopicVideoInfo(videoFileUrl, coverFileUrl, videoFile);
            // Source and size go to the repository call as separate arguments; they are not set on
            // the payload built here.
            PublishRepository.getInstance().uploadTopicVideo(uploadTopicVideoInfo, videoSource,
                    videoWidth, videoHeight).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            Debugger.logDebug(TAG, "topicPublish, publish success! s: " + s);
                            if (uploadListener != null) {
                                uploadListener.onUploadSuccess();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Debugger.logError(TAG, "cloudCallback, fail: msg = "
                                    + throwable.getMessage());
                            if (uploadListener != null) {
                                uploadListener.onUploadFailed();
                            }
                        }
                    });
        } else {
            Debugger.logDebug(TAG, "begin publish TaskVideoInfo");
            // The task request carries the activity, task and user ids, status 1, and the current
            // epoch time in milliseconds as finishTime; its payload holds the topic info and the
            // pictorial flag.
            UploadTaskVideoInfo<TaskPublishRequestVO> uploadTaskVideoInfo = new UploadTaskVideoInfo<>();
            uploadTaskVideoInfo.setActivityId(activityId);
            uploadTaskVideoInfo.setTaskId(taskId);
            uploadTaskVideoInfo.setSoloopId(UserInfoHelper.getInstance().getUserInfo().getSoloopId());
            uploadTaskVideoInfo.setSsoId(UserInfoHelper.getInstance().getUserInfo().getSsoid());
            uploadTaskVideoInfo.setStatus(1);
            uploadTaskVideoInfo.setFinishTime(System.currentTimeMillis());
            uploadTaskVideoInfo.setDescription(description);
            TaskPublishRequestVO requestVO = new TaskPublishRequestVO();
            requestVO.setPublishToPictorial(publishToPictorial);
            requestVO.setUploadTopicVideoInfo(buildTopicVideoInfo(videoFileUrl, coverFileUrl, videoFile));
            // When the flag is false the pictorial info is left unset in the payload.
            if (publishToPictorial) {
                requestVO.setPublishToPictorialInfo(pictorialInfo);
            }
            uploadTaskVideoInfo.setPayload(requestVO);
            PublishRepository.getInstance().uploadTaskVideo(uploadTaskVideoInfo)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            Debugger.logDebug(TAG, "UploadTaskVideoInfo, publish success! s: " + o);
                            if (uploadListener != null) {
                                uploadListener.onUploadSuccess();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Debugger.logError(TAG, "UploadTaskVideoInfo, fail: msg = "
                                    + throwable.getMessage());
                            if (uploadListener != null) {
                                uploadListener.onUploadFailed();
                            }
                        }
                    });
        }
    }

    /**
     * Fills the payload from the current user's soloopId, this loader's topicId and description,
     * the video file's name and the two uploaded URLs, with fileType 1; both publish paths use it.
     */
    private UploadTopicVideoInfo buildTopicVideoInfo(String videoUrl, String videoCoverUrl, File videoFile) {
        UploadTopicVideoInfo uploadTopicVideoInfo = new UploadTopicVideoInfo();
        uploadTopicVideoInfo.setSoloopId(UserInfoHelper.getInstance().getUserInfo().getSoloopId());
        uploadTopicVideoInfo.setTopicId(topicId);
        uploadTopicVideoInfo.setDescription(description);
        uploadTopicVideoInfo.setFileName(videoFile.getName());
        uploadTopicVideoInfo.setVideoUrl(videoUrl);
        uploadTopicVideoInfo.setVideoCoverUrl(videoCoverUrl);
        uploadTopicVideoInfo.setFileType(1);
        // Null and an empty string both leave parentFeedId unset.
        if (!TextUtil.isEmpty(parentFeedId)) {
            uploadTopicVideoInfo.setParentFeedId(parentFeedId);
        }
        return uploadTopicVideoInfo;
    }

    /**
     * Disposes the in-flight file upload, if there is one, and drops the progress listener
     * reference. It does nothing when no upload was stored or the stored one is already disposed,
     * and it never disposes a pending URL query or publish request.
     */
    public void cancelUpload() {
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
            videoFileListenerRef = null;
            Debugger.logDebug(TAG, "cancelUpload, cancel upload file");
        }
    }

    /**
     * True while the last stored file upload subscription is not disposed; false before the first
     * upload starts.
     */
    public boolean isUploading() {
        if (uploadDisposable != null) {
            return !uploadDisposable.isDisposed();
        }
        return false;
    }

    /**
     * Linear search by exact name, where duplicate names resolve to the first entry. An entry with
     * a null name never matches, because the names passed in come from File.getName.
     */
    private UploadFileInfo findFileInfo(List<UploadFileInfo> fileList, String name) {
        for (UploadFileInfo info : fileList) {
            if (TextUtils.equals(name, info.getFileName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Gives null once cancelUpload has run or the listener has been garbage collected.
     */
    private PublishActivity.UploadVideoFileListener getVideoFileListener() {
        return videoFileListenerRef != null ? videoFileListenerRef.get() : null;
    }

    /**
     * At most one of these is called for each run of queryCloudUrl, always on the main thread; a
     * cancelled upload calls neither.
     */
    interface OnUploadListener {
        void onUploadSuccess();

        void onUploadFailed();
    }
}
