/*
 * Backs the template release screen: it loads stored templates for one id and type, saves and
 * deletes them, and uploads a template to the cloud. uploadToCloud first works on an io thread:
 * when the timeline uses local media or head-portrait clips, it copies that media and grabbed
 * portrait frames into a folder and zips it. It then rewrites clip and filter paths, writes the
 * timeline to a JSON file, asks CommonRepository for upload URLs, and uploads video, cover, GIF
 * cover, JSON and zip one after another before registering the template. Progress and results
 * reach uploadLiveData through an UploadListener and an UploadConsumer. These are kept, with the
 * progress, in static maps keyed by the external path, so a later load() can rebind them to a new
 * instance's LiveData. postUploadError posts each failure and clears those map entries.
 */
package com.coloros.videoeditor.template.release.viewmodel;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.pojo.release.CloudUrlInfo;
import com.coloros.common.pojo.release.UploadCloudResponseVo;
import com.coloros.common.pojo.release.UploadFileInfo;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.ZipUtil;
import com.coloros.videoeditor.PortraitDetectInfo;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IImageGrabListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;
import com.coloros.videoeditor.template.db.entity.TemplateEntity;
import com.coloros.videoeditor.template.pojo.release.CloudFileInfo;
import com.coloros.videoeditor.template.pojo.release.TemplateUploadInfo;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TemplateReleaseViewModel extends BaseViewModel<List<TemplateEntity>> {

    /**
     * Payload of each uploadLiveData post, identified by the template's external path. state is
     * set to 1 on a successful registration, set to -1 by postUploadError, and left at 0 for
     * progress posts. Only UploadListener fills progress.
     */
    public static class UploadStatus {
        private int state;
        private int progress;
        private TemplateEntity entity;
        private String id;

        public void setState(int state) {
            this.state = state;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public TemplateEntity getEntity() {
            return entity;
        }

        public void setEntity(TemplateEntity entity) {
            this.entity = entity;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Relative path of a built-in config read by findFilterPath. It holds a JSON object whose keys
     * are filter paths and whose values are integer filter ids.
     */
    private static final String filterPathConfig = "filter" + File.separator + "filter_path_to_id.cfg";
    private static final String TAG = "TemplateReleaseViewModel";

    /**
     * templateId and templateType are passed unchanged to the repository query in load().
     */
    private String templateId;
    private int templateType;
    /**
     * Looked up once through ARouter at the "/mine/api" route; registerTemplate reads the user
     * type from it.
     */
    private IUserInfoProvider userInfoProvider;
    // 上传进度
    private static HashMap<String, Integer> progressMap = new HashMap<>();
    // 暂存上传的Listener, Consumer，在重新加载数据时复用
    private static HashMap<String, UploadListener> uploadListeners = new HashMap<>();
    /**
     * Static, so entries outlive this ViewModel. Keys are the external path, which
     * onTemplatesLoaded matches against each entity's feed id. Entries are added in uploadToCloud
     * and uploadAllFiles, and removed on success or through postUploadError.
     */
    private static HashMap<String, UploadConsumer> uploadConsumers = new HashMap<>();
    /**
     * Receives loading, success and error Resources of UploadStatus. onTemplatesLoaded points
     * listeners and consumers from earlier instances here.
     */
    private MutableLiveData<Resource<UploadStatus>> uploadLiveData = new MutableLiveData<>();
    /**
     * Both a finished save and a finished delete post true here, so observers can't tell them
     * apart from the value alone.
     */
    private MutableLiveData<Resource<Boolean>> saveLiveData = new MutableLiveData<>();
    /**
     * Filter-path-to-id table, loaded on the first findFilterPath call and then reused by this
     * instance. If the config can't be parsed it stays null, and each later call tries the load
     * again.
     */
    private Map<String, Integer> filterIdMap;

    public TemplateReleaseViewModel(String templateId, int templateType) {
        this.templateId = templateId;
        this.templateType = templateType;
        this.userInfoProvider =  (IUserInfoProvider) ARouter.getInstance().build("/mine/api").navigation();
    }

    @Override
    public void load() {
        // Results are observed on the main thread and handed to onTemplatesLoaded or onLoadError;
        // both of these post rather than set the value.
        TemplateRepository.getInstance().fetchTemplatesByType(templateId, templateType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onTemplatesLoaded(o), e -> onLoadError(e));
    }

    /**
     * An empty list becomes an empty Resource. For each entity with upload state 0, the cached
     * progress is restored, or -1 when none is cached. Any listener or consumer still registered
     * under its feed id is rebound to this instance's uploadLiveData, so an upload started by an
     * earlier instance keeps reporting to the current observers.
     */
    private void onTemplatesLoaded(List<TemplateEntity> templates) throws Exception {
        Resource<List<TemplateEntity>> resource;
        if (templates.isEmpty()) {
            resource = Resource.empty();
        } else {
            for (TemplateEntity entity : templates) {
                if (entity.getUploadState() == 0) {
                    Integer progress = progressMap.get(entity.getFeedId());
                    if (progress != null) {
                        entity.setProgress(progress);
                    } else {
                        entity.setProgress(-1);
                    }
                    UploadListener uploadListener = uploadListeners.get(entity.getFeedId());
                    if (uploadListener != null) {
                        uploadListener.setStatusData(uploadLiveData);
                    }
                    UploadConsumer uploadConsumer = uploadConsumers.get(entity.getFeedId());
                    if (uploadConsumer != null) {
                        uploadConsumer.setStatusData(uploadLiveData);
                    }
                }
            }
            resource = Resource.success(templates);
        }
        resultLiveData.postValue(resource);
    }

    /**
     * Any load failure becomes an error Resource with no data; the throwable itself is not logged.
     */
    private void onLoadError(Throwable e) throws Exception {
        Debugger.logError(TAG, "initData, getVideo by type error.");
        Resource<List<TemplateEntity>> error = Resource.error("getVideo list error", null);
        resultLiveData.postValue(error);
    }

    /**
     * Copies into externalPath every video clip not of type 1 that is not among the editable
     * clips, and every audio clip whose music id is -2, then adds the portrait frames. Each copy
     * is named by the MD5 hex of its source (for content URIs, the URI plus "/" plus the system
     * path) followed by the extension, so the same source always maps to the same name. Returns
     * false for an unusable info or timeline, or on the first failed copy; earlier copies stay in
     * place.
     */
    private boolean copyLocalResources(TemplateUploadInfo info, String externalPath) {
        if (info == null || TextUtils.isEmpty(info.getTimelineContent())) {
            Debugger.logError(TAG, "composeResource, info is null");
            return false;
        }

        ITimeline timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(info.getTimelineContent(), ITimeline.class);

        if (timeline == null) {
            Debugger.logError(TAG, "composeResource, timeline is null");
            return false;
        }

        File path = new File(externalPath);
        if (!path.exists()) {
            // mkdir creates only the last directory, so the parent must already exist.
            path.mkdir();
        }
        List<EditableClipInfo> selectClipList = null;
        // An empty editable-clip string leaves no clip selected, so every video clip is copied and
        // the portrait step is skipped, as hasUnselectedResources expects.
        if (!TextUtils.isEmpty(info.getEditableClip())) {
            selectClipList = JsonUtil.fromJsonType(info.getEditableClip(), new TypeToken<List<EditableClipInfo>>() {});
        }
        if (selectClipList == null) {
            selectClipList = new ArrayList<>();
        }

        if (selectClipList != null) {
            for (int j = 0; j < timeline.getVideoTrackCount(); j++) {
                if (timeline.getVideoTrack(j) == null) {
                    continue;
                }
                List<IVideoClip> clips = timeline.getVideoTrack(j).getClipList();
                if (clips == null || clips.size() <= 0) {
                    continue;
                }
                for (int i = 0; i < clips.size(); i++) {
                    // Clips of type 1 are skipped here, in hasUnselectedResources and in
                    // composePortraitHeadClips alike, so the copy, the check and the frame grab
                    // agree on which clips count.
                    if (clips.get(i).getClipType() == 1) {
                        continue;
                    }
                    boolean unselected = true;
                    for (EditableClipInfo editableClip : selectClipList) {
                        // A clip is editable when an entry matches both its track index and its
                        // position i in this track's list; the list position is what is compared
                        // as the clip index.
                        if (editableClip.getTrackIndex() == clips.get(i).getTrackIndex() &&
                                editableClip.getClipIndex() == i) {
                            unselected = false;
                            break;
                        }
                    }

                    if (unselected) {
                        String srcPath = clips.get(i).getFilePath();
                        Debugger.logDebug(TAG, "composeResource, un select clip src path : " + srcPath);
                        // For a content URI the extension comes from the system path rather than
                        // the URI. A null system path is treated as empty, which gives no
                        // extension.
                        if (UriUtils.isContentUri(srcPath)) {
                            String systemPath = clips.get(i).getFileSystemPath() == null ? "" : clips.get(i).getFileSystemPath();
                            // The extension is kept only when the last dot comes after the last
                            // slash: "dir/a.mp4" gives ".mp4", while "dir.v1/a" gives "".
                            String suffix = systemPath.lastIndexOf(".") > systemPath.lastIndexOf('/') ? systemPath.substring(systemPath.lastIndexOf(".")) : "";
                            File dest = new File(externalPath, EncryptUtils.md5HexOfString(srcPath + "/"
                                    + clips.get(i).getFileSystemPath()) + suffix);
                            Debugger.logDebug(TAG, "composeResource, un select clip dest path : " + dest.getAbsolutePath());
                            // The URI actually opened is resolved from both the content URI and
                            // the system path. The file name above stays tied to the original
                            // pair.
                            Uri uri = Uri.parse(UriUtils.checkAndGetUriByFilePath(BaseApplication.getAppContext().getApplicationContext(), srcPath,
                                    clips.get(i).getFileSystemPath()));
                            // The first failed copy aborts the whole composition, and
                            // uploadToCloud then reports an upload error.
                            if (!copyUriToFile(uri, dest)) {
                                return false;
                            }
                        } else {
                            // Plain file paths are hashed alone, so the same media reached through
                            // a path and through a content URI gets different names.
                            String suffix = srcPath.lastIndexOf(".") > srcPath.lastIndexOf('/') ? srcPath.substring(srcPath.lastIndexOf(".")) : "";
                            File dest = new File(externalPath,
                                    EncryptUtils.md5HexOfString(srcPath) + suffix);
                            Debugger.logDebug(TAG, "composeResource, un select clip dest path : " + dest.getAbsolutePath());
                            if (!copyFile(new File(srcPath), dest)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        for (int j = 0; j < timeline.getAudioTrackCount(); j++) {
            if (timeline.getAudioTrack(j) == null) {
                continue;
            }
            List<IAudioClip> audios = timeline.getAudioTrack(j).getClipList();
            if (audios == null || audios.size() <= 0) {
                continue;
            }
            for (IAudioClip clip : audios) {
                // Only audio clips with music id -2 are copied; hasUnselectedResources uses the
                // same test to decide that a zip is needed.
                if (clip.getMusicId() == -2) {
                    String srcPath = clip.getFilePath();
                    String systemPath = clip.getFileSystemPath();
                    Debugger.logDebug(TAG, "composeResource, local music src path : " + srcPath
                            + "; system file path : " + systemPath);
                    // Unlike the video branch, an audio content URI also needs a non-empty system
                    // path; otherwise it is handled by the file-copy branch below.
                    if (UriUtils.isContentUri(srcPath) && !TextUtils.isEmpty(systemPath)) {
                        String suffix = systemPath.lastIndexOf(".") > systemPath.lastIndexOf('/') ? systemPath.substring(systemPath.lastIndexOf(".")) : "";
                        File dest = new File(externalPath, EncryptUtils.md5HexOfString(srcPath + "/" + clip.getFileSystemPath()) + suffix);
                        Debugger.logDebug(TAG, "composeResource, un select clip dest path : " + dest.getAbsolutePath());
                        Uri uri = Uri.parse(UriUtils.checkAndGetUriByFilePath(BaseApplication.getAppContext().getApplicationContext(), srcPath,
                                clip.getFileSystemPath()));
                        if (!copyUriToFile(uri, dest)) {
                            return false;
                        }
                    } else {
                        String suffix = srcPath.lastIndexOf(".") > srcPath.lastIndexOf('/') ? srcPath.substring(srcPath.lastIndexOf(".")) : "";
                        File dest = new File(externalPath,
                                EncryptUtils.md5HexOfString(srcPath) + suffix);
                        Debugger.logDebug(TAG, "composeResource, local music dest path : "
                                + dest.getAbsolutePath());
                        if (!copyFile(new File(srcPath), dest)) {
                            return false;
                        }
                    }
                }
            }
        }
        // Runs only after every copy succeeded. It adds head frames to the same folder and
        // rewrites info's timeline content, which uploadToCloud serializes afterwards.
        composePortraitHeadClips(info, externalPath, selectClipList);
        return true;
    }

    /**
     * Handles each selected clip not of type 1 whose detect type is HeadAi and whose mask is
     * available, one clip at a time. It stores a PortraitDetectInfo on the clip and saves a frame
     * grabbed from a copy of the timeline into externalPath. The timeline parsed here, now
     * carrying the detect info, replaces info's timeline content at the end. Returns early and
     * leaves info untouched when nothing is selected or the timeline can't be parsed.
     */
    private void composePortraitHeadClips(TemplateUploadInfo info, String externalPath, List<EditableClipInfo> selectClipList) {
        if (selectClipList == null || selectClipList.isEmpty()) {
            Debugger.logError(TAG, "onComposePortraitHeadClip ,error selectClipList  empty");
            return;
        }
        // One ConditionVariable serves every clip: it is closed before each grab and opened by the
        // save callback.
        final ConditionVariable conditionVariable = new ConditionVariable();
        String timelineJson = info.getTimelineContent();
        ITimeline timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(timelineJson, ITimeline.class);
        if (timeline == null) {
            Debugger.logError(TAG, "onComposePortraitHeadClip ,timeline  error");
            return;
        }
        // A separate engine is created for the grabs and released after the loop; the early
        // returns above happen before it exists.
        EditorEngine editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        editorEngine.initialize(AppUtil.getInstance().getAppGlobal().getContext());
        for (int trackIndex = 0; trackIndex < timeline.getVideoTrackCount(); trackIndex++) {
            if (timeline.getVideoTrack(trackIndex) == null) {
                continue;
            }
            List<IVideoClip> clips = timeline.getVideoTrack(trackIndex).getClipList();
            if (clips == null || clips.size() <= 0) {
                continue;
            }

            for (int clipIndex = 0; clipIndex < clips.size(); clipIndex++) {
                IVideoClip videoClip = clips.get(clipIndex);
                if (videoClip == null || videoClip.getClipType() == 1) {
                    continue;
                }
                boolean hasMatch = false;
                for (EditableClipInfo editableClip : selectClipList) {
                    if (editableClip.getTrackIndex() == clips.get(clipIndex).getTrackIndex() &&
                            editableClip.getClipIndex() == clipIndex &&
                            MattingUtil.getDetectType(clips.get(clipIndex)) == DetectType.HeadAi) {
                        hasMatch = true;
                        break;
                    }
                }
                if (hasMatch) {
                    // The mask is looked up with the clip's own parameters. A clip whose mask is
                    // missing is logged and skipped, and gets neither a frame nor detect info.
                    MattingMaskWrapper mattingMaskWrapper = MattingEffectHelper.getInstance().getMask(MattingEffectHelper.buildParams(clips.get(clipIndex)),
                            DetectType.HeadAi);
                    if (mattingMaskWrapper == null) {
                        Debugger.logError(TAG, "onComposePortraitHeadClip mattingMaskWrapper null, trackIndex:" + trackIndex + ", clipIndex:" + clipIndex);
                        continue;
                    }
                    long finalInPoint;
                    // Images use the clip's in point as is. For video, the mask's buffer timestamp
                    // is mapped from source time to timeline time. Example: in point 2,000,000,
                    // trim-in 500,000, buffer timestamp 1,500,000 and speed 2.0 give 2,000,000 +
                    // 1,000,000 / 2.0 = 2,500,000.
                    if (videoClip.isImage()) {
                        finalInPoint = videoClip.getInPoint();
                    } else {
                        finalInPoint = videoClip.getInPoint() + (long) ((mattingMaskWrapper.bufferTimestamp - videoClip.getTrimIn()) / videoClip.getSpeed());
                    }
                    PortraitDetectInfo detectInfo = new PortraitDetectInfo(finalInPoint, mattingMaskWrapper.rectF);
                    IAVFileInfo iavFileInfo = null;
                    iavFileInfo = EditorEngineGlobalContext.getInstance().getAVFileInfo(videoClip.getSrcFilePath());
                    // File width, height and rotation are filled only when the engine returns file
                    // info whose type is not -1; otherwise this method leaves them unset.
                    if (iavFileInfo != null && iavFileInfo.getAVFileType() != -1) {
                        detectInfo.fileWidth = iavFileInfo.getVideoWidth();
                        detectInfo.fileHeight = iavFileInfo.getVideoHeidht();
                        detectInfo.fileDegree = iavFileInfo.getVideoRotation();
                    }
                    Debugger.logDebug(TAG, "onComposePortraitHeadClip, trackIndex:" + trackIndex + ", clipIndex:" + clipIndex + ", PortraitDetectInfo:" + detectInfo.toString());
                    // Set on the clip of the parsed timeline, so it ends up in the JSON written
                    // back at the end.
                    videoClip.setReferencePortraitDetectInfo(detectInfo);
                    // The grab uses a clone set on the engine, and the clip at this index is
                    // removed from the clone only, so the timeline written back keeps every clip.
                    ITimeline copyTimeline = timeline.clone();
                    editorEngine.trySetTimeline(copyTimeline);
                    copyTimeline.getVideoTrack(trackIndex).getClip(clipIndex);
                    copyTimeline.getVideoTrack(trackIndex).removeClip(clipIndex, true);
                    // Closed before posting, so an open left over from the previous clip can't end
                    // the wait below early.
                    conditionVariable.close();
                    // Copies of the loop indices for the anonymous classes, which need effectively
                    // final values.
                    int grabTrackIndex = trackIndex;
                    int grabClipIndex = clipIndex;
                    // The grab is posted to MainSwitchHandler and finishes through two callbacks.
                    // The bitmap is saved asynchronously into externalPath under a name built from
                    // track index, clip index and time, and only the save's completion opens the
                    // condition variable.
                    MainSwitchHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            copyTimeline.grabImageFromTimelineAsync(finalInPoint, 720, new IImageGrabListener() {
                                @Override
                                public void onImageGrabbed(Bitmap bitmap, long timestamp) {
                                    Debugger.logDebug(TAG, "onComposePortraitHeadClip,onImageGrabbedArrived grapImage success, timestamp:" + timestamp);
                                    String name = FileUtil.generateScreenShotName(grabTrackIndex, grabClipIndex, finalInPoint);
                                    BitmapUtils.saveBitmapToLocalAsync(bitmap, externalPath, name, new FutureListener<File>() {
                                        @Override
                                        public void onFutureDone(Future<File> future) {
                                            Debugger.logDebug(TAG, "onComposePortraitHeadClip,onFutureDone grapImage success, name:" + name);
                                            conditionVariable.open();
                                        }
                                    });
                                }
                            });
                        }
                    });
                    Debugger.logDebug(TAG, "onComposePortraitHeadClip start wait grabImage, trackIndex:" + trackIndex + ", clipIndex:" + clipIndex + ",finalInPoint:" + finalInPoint);
                    // Waits at most 3000 ms. If the grab or save hasn't finished by then, the loop
                    // moves on, and the close() before the next grab resets any late open.
                    conditionVariable.block(3000);
                }
            }
        }
        // Writes the parsed timeline, including each PortraitDetectInfo set above, back into info.
        info.setTimelineContent(EditorEngineGlobalContext.getInstance().getGson().toJson(timeline));
        editorEngine.releaseContext(AppUtil.getInstance().getAppGlobal().getContext());
    }

    /**
     * Replaces dest with the contents of src through a channel transfer. The transferred count is
     * only logged: true is returned whenever no IOException is raised, and both channels are
     * closed in every case.
     */
    private boolean copyFile(File src, File dest) {
        if (src == null || dest == null) {
            return false;
        }
        if (dest.exists()) {
            dest.delete();
        }
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            dest.createNewFile();
            inputChannel = new FileInputStream(src).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            final long result = inputChannel.transferTo(0, inputChannel.size(), outputChannel); // 返回的是实际拷贝的多少字节
            Debugger.logDebug(TAG, "copyFile, transferTo num : " + result);
            return true;
        } catch (IOException e) {
            Debugger.logError(TAG, "copyFile, error : " + e.getMessage());
        } finally {
            Utils.closeQuietly(inputChannel);
            Utils.closeQuietly(outputChannel);
        }
        return false;
    }

    /**
     * Streams the content behind src into dest in 1024-byte chunks, creating dest if needed.
     * FileOutputStream truncates an existing file, so no old bytes remain after the copy. Any
     * exception yields false after both streams are closed.
     */
    private boolean copyUriToFile(Uri src, File dest) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (!dest.exists()) {
                if (!dest.createNewFile()) {
                    Debugger.logError(TAG, "create private file error");
                    return false;
                }
            }
            is = BaseApplication.getAppContext().getApplicationContext().getContentResolver().openInputStream(src);
            if (is != null) {
                fos = new FileOutputStream(dest.getAbsolutePath());
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            Debugger.logError(TAG, "copyFile error : " + e.getMessage());
        } finally {
            Utils.closeQuietly(is);
            Utils.closeQuietly(fos);
        }
        return false;
    }

    /**
     * Saves on the io scheduler and reports only success, posting true to saveLiveData; the string
     * the repository returns is ignored.
     */
    public void saveTemplate(TemplateEntity entity) {
        TemplateRepository.getInstance().saveTemplate(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> onSaveDone(s));
    }

    private void onSaveDone(String s) throws Exception {
        Resource<Boolean> resource = Resource.success(true);
        saveLiveData.postValue(resource);
    }

    /**
     * Deletes by id and, like saveTemplate, reports through saveLiveData with true.
     */
    public void deleteTemplate(String id) {
        TemplateRepository.getInstance().deleteTemplate(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> onDeleteDone(s));
    }

    private void onDeleteDone(String s) throws Exception {
        Resource<Boolean> resource = Resource.success(true);
        saveLiveData.postValue(resource);
    }

    /**
     * Decides whether a resource zip must be built and uploaded. A missing info or timeline
     * returns false, and so does video type 1, which also skips portrait frames. Otherwise the zip
     * is needed when any clip needs copying or any selected head-portrait clip has a mask.
     */
    private boolean hasLocalResources(TemplateUploadInfo info) {
        if (info == null || TextUtils.isEmpty(info.getTimelineContent())) {
            Debugger.logError(TAG, "composeResource, info is null");
            return false;
        }

        if (info.getVideoType() == 1) {
            Debugger.logError(TAG, "composeResource, tutorial not check local resource.");
            return false;
        }

        // uploadResourceFile repeats this check when no zip was uploaded, and fails the upload if
        // it then returns true.
        return hasUnselectedResources(info) || hasPortraitImageResource(info);
    }

    /**
     * Returns true as soon as any audio clip has music id -2, or any video clip not of type 1 has
     * no matching editable entry; this is the same selection rule copyLocalResources uses. With a
     * null or unparsable editable-clip list, every such video clip counts as unselected.
     */
    private boolean hasUnselectedResources(TemplateUploadInfo info) {
        ITimeline timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(info.getTimelineContent(), ITimeline.class);

        if (timeline == null) {
            Debugger.logError(TAG, "composeResource, timeline is null");
            return false;
        }

        for (int j = 0; j < timeline.getAudioTrackCount(); j++) {
            if (timeline.getAudioTrack(j) == null) {
                continue;
            }
            List<IAudioClip> audios = timeline.getAudioTrack(j).getClipList();
            if (audios == null || audios.size() <= 0) {
                continue;
            }
            for (IAudioClip clip : audios) {
                if (clip.getMusicId() == -2) {
                    return true;
                }
            }
        }

        // Parsed without an emptiness check; a null result is handled by the null test inside the
        // loop.
        List<EditableClipInfo> selectClipList = JsonUtil.fromJsonType(info.getEditableClip(), new TypeToken<List<EditableClipInfo>>() {});

        for (int j = 0; j < timeline.getVideoTrackCount(); j++) {
            if (timeline.getVideoTrack(j) == null) {
                continue;
            }
            List<IVideoClip> clips = timeline.getVideoTrack(j).getClipList();
            if (clips == null || clips.size() <= 0) {
                continue;
            }

            for (int i = 0; i < clips.size(); i++) {
                if (clips.get(i).getClipType() == 1) {
                    continue;
                }
                boolean hasMatch = false;
                if (selectClipList != null) {
                    for (EditableClipInfo editableClip : selectClipList) {
                        if (editableClip.getTrackIndex() == clips.get(i).getTrackIndex() &&
                                editableClip.getClipIndex() == i) {
                            hasMatch = true;
                            break;
                        }
                    }
                }

                if (!hasMatch) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 判断是否需要上传人像抠图的图片
     * @return 如果 有人像抠图的片段 , 则上传
     */
    private boolean hasPortraitImageResource(TemplateUploadInfo info) {
        // An empty selection returns false before the timeline is parsed. A selected clip counts
        // only if its detect type is HeadAi and a mask is found, the same conditions
        // composePortraitHeadClips needs before it grabs a frame.
        List<EditableClipInfo> selectClipList = JsonUtil.fromJsonType(info.getEditableClip(), new TypeToken<List<EditableClipInfo>>() {});
        if (selectClipList == null || selectClipList.isEmpty()) {
            Debugger.logError(TAG, "hasPortraitImageResource, selectClipList is null");
            return false;
        }
        ITimeline timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(info.getTimelineContent(), ITimeline.class);
        if (timeline == null) {
            Debugger.logError(TAG, "hasPortraitImageResource, timeline is null");
            return false;
        }

        for (int trackIndex = 0; trackIndex < timeline.getVideoTrackCount(); trackIndex++) {
            if (timeline.getVideoTrack(trackIndex) == null) {
                continue;
            }
            List<IVideoClip> clips = timeline.getVideoTrack(trackIndex).getClipList();
            if (clips == null || clips.size() <= 0) {
                continue;
            }

            for (int clipIndex = 0; clipIndex < clips.size(); clipIndex++) {
                IVideoClip clip = clips.get(clipIndex);
                if (clip == null || clip.getClipType() == 1) {
                    continue;
                }
                boolean hasMatch = false;
                for (EditableClipInfo editableClip : selectClipList) {
                    if (editableClip.getTrackIndex() == clip.getTrackIndex() && editableClip.getClipIndex() == clipIndex) {
                        hasMatch = true;
                        break;
                    }
                }

                if (hasMatch) {
                    if (MattingUtil.getDetectType(clip) == DetectType.HeadAi) {
                        MattingMaskWrapper mattingMaskWrapper = MattingEffectHelper.getInstance().getMask(MattingEffectHelper.buildParams(clip), DetectType.HeadAi);
                        if (mattingMaskWrapper != null) {
                            Debugger.logError(TAG, "hasPortraitImageResource, needUpload");
                            return  true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Entry point of the upload. The first stage runs on an io thread: it builds the resource zip
     * when hasLocalResources says so and emits the zip's path, or an empty string. The second
     * stage prepares the JSON and the upload-URL request and starts the chained uploads.
     * externalPath is both the key of the static maps and the id carried in every UploadStatus.
     */
    public void uploadToCloud(TemplateUploadInfo info, String externalPath, String videoPath, String coverPath, String gifCoverPath) {
        Single.create(new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(SingleEmitter<String> emitter) throws Exception {
                        // 将本地资源打包
                        String resourcePath = "";
                        // The consumer made here only supplies uploadLiveData to postUploadError;
                        // it is not registered in uploadConsumers.
                        if (hasLocalResources(info)) {
                            UploadConsumer uploadConsumer = new UploadConsumer(uploadLiveData, externalPath);
                            // The zip is named after externalPath and written to the template
                            // folder, while the files to pack are gathered in its resource
                            // subfolder. For example, externalPath "abc" gives template/abc.zip.
                            String zipName = externalPath + ".zip";
                            String sourcePath = FileUtil.getExternalFilesDirPath() + "/template/resource";
                            File dest = new File(FileUtil.getExternalFilesDirPath() + "/template", zipName);
                            if (!copyLocalResources(info, sourcePath)) { // 创建本地资源文件
                                Debugger.logError(TAG, "uploadToCloud, composeResource failed.");
                                postUploadError(uploadConsumer.statusData, externalPath);
                                emitter.tryOnError(new Throwable(""));
                                return;
                            }
                            if (!ZipUtil.zipFolder(sourcePath, dest.getAbsolutePath())) { // 打包
                                Debugger.logError(TAG, "uploadToCloud, zipFile failed.");
                                postUploadError(uploadConsumer.statusData, externalPath);
                                emitter.tryOnError(new Throwable(""));
                                return;
                            }
                            FileUtil.deleteFile(sourcePath, true); // 删除源文件
                            resourcePath = dest.getAbsolutePath();
                        }
                        emitter.onSuccess(resourcePath);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String resourcePath) throws Exception {
                        // 修复本地文件路径
                        ITimeline tl = fixClipPaths(info.getTimelineContent());
                        // 获取上传的json信息
                        String json = "";
                        // info's timeline content already includes any PortraitDetectInfo added
                        // while the zip was built. If the timeline can't be parsed or Gson is
                        // missing, json stays empty, writeStringToFile returns null and no JSON
                        // file name is requested.
                        if (tl != null) {
                            Gson gson = EditorEngineGlobalContext.getInstance().getGson();
                            if (gson != null) {
                                json = gson.toJson(tl);
                            }
                            // 从timeline中获取特效信息
                            info.setTemplateInfoList(tl.getTimelineEffectInfo());
                        }
                        // Registered so a reload can rebind it. It receives the registration
                        // result as well as every upload error.
                        UploadConsumer uploadConsumer = new UploadConsumer(uploadLiveData, externalPath);
                        uploadConsumers.put(externalPath, uploadConsumer);

                        Debugger.logDebug(TAG, "upload accept, resource path : " + resourcePath);

                        CloudUrlInfo urlInfo = new CloudUrlInfo();
                        urlInfo.setSsoId(info.getSsoid());
                        urlInfo.setSoloopId(info.getSoloopId());
                        // A fresh random nonce for each request.
                        String nonce = UUID.randomUUID().toString();
                        urlInfo.setNonce(nonce);

                        List<String> fileNames = new ArrayList<>();
                        File video = null;
                        File cover = null;
                        File gif = null;
                        File resource = null;

                        // A content-URI video is first copied to temp_video.mp4 in the app's files
                        // directory. That copy is deleted after the video upload succeeds or when
                        // UploadConsumer receives an error.
                        if (!TextUtils.isEmpty(videoPath)) {
                            if (UriUtils.isContentUri(videoPath)) {
                                // videoPath为uri时，需要将uri指向的文件拷贝到本地
                                video = new File(BaseApplication.getAppContext().getBaseContext().getFilesDir() + "/temp_video.mp4");
                                if (!copyUriToFile(Uri.parse(videoPath), video)) {
                                    Debugger.logError(TAG, "uploadToCloud, copy video file failed.");
                                    postUploadError(uploadConsumer.statusData, externalPath);
                                    return;
                                }
                            } else {
                                video = new File(videoPath);
                            }
                            // Only the names are sent, and uploadAllFiles later finds each
                            // returned URL by the same name, so two files with the same name would
                            // both get the first match.
                            fileNames.add(video.getName());
                        }
                        if (!TextUtils.isEmpty(coverPath)) {
                            cover = new File(coverPath);
                            fileNames.add(cover.getName());
                        }
                        if (!TextUtils.isEmpty(gifCoverPath)) {
                            gif = new File(gifCoverPath);
                            fileNames.add(gif.getName());
                        }
                        if (!TextUtils.isEmpty(resourcePath)) {
                            resource = new File(resourcePath);
                            fileNames.add(resource.getName());
                        }
                        // 创建 json 文件
                        String json2Path = FileUtil.getExternalFilesDirPath() + "/template/" + info.getUuid() + ".json";
                        // The JSON file is named after info's uuid and placed in the template
                        // folder; an empty json string creates no file.
                        File json2File = writeStringToFile(json, json2Path);
                        if (json2File != null) {
                            fileNames.add(json2File.getName());
                        }

                        urlInfo.setFileNames(fileNames);
                        Debugger.logDebug(TAG, "upload, urlInfo : " + urlInfo);
                        File finalVideo = video;
                        File finalCover = cover;
                        File finalGif = gif;
                        File finalResource = resource;
                        // The response lists entries by file name, and each upload takes its URL
                        // and content type from them. A failure of this request also goes to
                        // uploadConsumer.
                        CommonRepository.getInstance().uploadCloudInfo(urlInfo).subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe(new Consumer<UploadCloudResponseVo>() {
                                    @Override
                                    public void accept(UploadCloudResponseVo vo) throws Exception {
                                        Debugger.logDebug(TAG, "upload, uploadCloudResponseVo : " + vo);
                                        if (!(vo instanceof UploadCloudResponseVo)) {
                                            return;
                                        }
                                        // 上传 视频、封面图、json文件等
                                        uploadAllFiles(info, externalPath, uploadConsumer, vo.getFileList(), finalVideo, finalCover, finalGif, finalResource, json2File);
                                    }
                                }, uploadConsumer);
                    }
                });
    }


    // 修复Timeline中片段的资源路径，并替换滤镜路径
    private ITimeline fixClipPaths(String content) {
        // Parses a fresh timeline from content. For each clip whose file path (and, for video,
        // source path) has no dot while its system path has a dot after position 0, appends "/"
        // and the system path: "media/42" with system path "v.mp4" becomes "media/42/v.mp4". The
        // result then goes through replaceFilterPaths; null comes back only when content can't be
        // parsed.
        ITimeline tl = EditorEngineGlobalContext.getInstance().getGson().fromJson(content, ITimeline.class);
        if (tl == null) {
            Debugger.logError(TAG, "composeResource, timeline is null");
            return null;
        }
        List<IVideoTrack> videoTrackList = (List<IVideoTrack>) tl.getVideoTrackList();
        if (videoTrackList != null) {
            for (IVideoTrack iVideoTrack : videoTrackList) {
                if (iVideoTrack == null) {
                    continue;
                }
                List<IVideoClip> videoClips = iVideoTrack.getClipList();
                if (videoClips != null) {
                    for (IVideoClip clip : videoClips) {
                        Debugger.logDebug(TAG, "video clip path : " + clip.getFilePath()
                                + "; system path : " + clip.getFileSystemPath());
                        String filePath = clip.getFilePath();
                        if (!TextUtils.isEmpty(filePath) && filePath.lastIndexOf(".") < 0 &&
                                !TextUtils.isEmpty(clip.getFileSystemPath()) && clip.getFileSystemPath().lastIndexOf(".") > 0) {
                            clip.setFilePath(filePath + "/" + clip.getFileSystemPath());
                        }
                        // The source path is checked on its own, so either path can be extended
                        // without the other.
                        String srcFilePath = clip.getSrcFilePath();
                        if (!TextUtils.isEmpty(srcFilePath) && srcFilePath.lastIndexOf(".") < 0 &&
                                !TextUtils.isEmpty(clip.getFileSystemPath()) && clip.getFileSystemPath().lastIndexOf(".") > 0) {
                            clip.setSrcFilePath(srcFilePath + "/" + clip.getFileSystemPath());
                        }
                    }
                }
            }
        }

        List<IAudioTrack> audioTrackList = (List<IAudioTrack>) tl.getAudioTrackList();
        if (audioTrackList != null) {
            for (IAudioTrack iAudioTrack : audioTrackList) {
                if (iAudioTrack == null) {
                    continue;
                }
                List<IAudioClip> audioClips = iAudioTrack.getClipList();
                if (audioClips != null) {
                    for (IAudioClip clip : audioClips) {
                        Debugger.logDebug(TAG, "audio clip path : " + clip.getFilePath()
                                + "; system path : " + clip.getFileSystemPath());
                        // Audio clips follow the same dot rule, but only their file path is
                        // checked.
                        if (!TextUtils.isEmpty(clip.getFilePath()) && clip.getFilePath().lastIndexOf(".") < 0 &&
                                !TextUtils.isEmpty(clip.getFileSystemPath()) && clip.getFileSystemPath().lastIndexOf(".") > 0) {
                            clip.setFilePath(clip.getFilePath() + "/" + clip.getFileSystemPath());
                        }
                    }
                }
            }
        }

        return replaceFilterPaths(tl);
    }

    /**
     * Points the "Data File Path" of timeline-level filters, and of clip effects of type 3 with a
     * positive id, at the built-in path found for their id. Effects with no match keep their
     * current value. tl is edited in place and returned.
     */
    private ITimeline replaceFilterPaths(ITimeline tl) {
        if (tl == null) {
            Debugger.logError(TAG, "composeResource, timeline is null");
            return null;
        }

        // timeline 滤镜
        List<BaseVideoFx> timelineFilterFxList = tl.getFilterVideoFxs();
        if (timelineFilterFxList != null) {
            for (BaseVideoFx filterFx : timelineFilterFxList) {
                // Fx ids are cast to int before the lookup, to match the int values of the config
                // map.
                int id = (int) filterFx.getFxId();
                String filterPath = findFilterPath(id);
                Debugger.logDebug(TAG, "replaceFilterPath timeline filter path : " + filterPath);
                if (!TextUtil.isEmpty(filterPath)) {
                    filterFx.setStringValue("Data File Path", filterPath);
                }
            }
        }

        List<IVideoTrack> trackList = (List<IVideoTrack>) tl.getVideoTrackList();
        if (trackList != null) {
            for (IVideoTrack track : trackList) {
                if (track == null) {
                    continue;
                }
                List<IVideoClip> videoClips = track.getClipList();
                if (videoClips != null) {
                    for (IVideoClip clip : videoClips) {
                        List<BaseVideoClipEffect> effectList = clip.getEffectList();
                        if (effectList == null) {
                            continue;
                        }

                        for (BaseVideoClipEffect effect : effectList) {
                            // 3 为滤镜特效
                            if (effect.getEffectType() == 3
                                    && effect.getEffectId() > 0) {
                                String filterPath = findFilterPath(effect.getEffectId());
                                Debugger.logDebug(TAG, "replaceFilterPath clip filter path : " + filterPath);
                                if (!TextUtil.isEmpty(filterPath)) {
                                    effect.setStringValue("Data File Path", filterPath);
                                }
                            }
                        }
                    }
                }
            }
        }
        return tl;
    }

    /**
     * Reverse lookup: scans the entries for one whose value equals id and returns its key. If
     * several keys share an id, the one met first in the map's iteration order wins. Returns null
     * when no entry matches or the config can't be loaded.
     */
    public String findFilterPath(int id) {
        if (filterIdMap == null) {
            filterIdMap = JsonUtil.fromJsonType(FileUtil.readBuiltinConfig(filterPathConfig),
                    new TypeToken<Map<String, Integer>>() {
            });
        }

        if (filterIdMap != null) {
            for (String key : filterIdMap.keySet()) {
                int filterId = 0;
                // The value is read only after a null check, so an entry with a null value is
                // skipped instead of being unboxed.
                if (filterIdMap.get(key) != null) {
                    filterId = filterIdMap.get(key);
                    if (filterId == id) {
                        return key;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes str as UTF-8 to path, replacing any earlier content, and returns a new File for that
     * path. Returns null for empty input or for any failure while writing.
     */
    private File writeStringToFile(String str, String path) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BufferedWriter br = null;
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            br = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsoluteFile()), StandardCharsets.UTF_8));
            br.write(str);
        } catch (Exception e) {
            Debugger.logWarnWithThrowable(TAG, "the path of file:" + file.getAbsolutePath(), e);
            return null;
        } finally {
            Utils.closeQuietly(br);
        }
        return new File(path);
    }

    /**
     * Uploads the files strictly in order (video, cover, GIF cover, JSON, resource zip), each one
     * started from the previous one's success callback, and then registers the template. Optional
     * files that are missing are skipped, but the video is required: without it the upload fails
     * at once. Every upload shares one UploadListener, whose total is the sum of all file sizes.
     */
    private void uploadAllFiles(TemplateUploadInfo info, String externalPath, UploadConsumer consumer, List<UploadFileInfo> fileList,
                                File video, File cover, File gifCover, File resource, File json) {
        if (fileList == null) {
            Debugger.logError(TAG, "uploadAllFiles, file list is null");
            postUploadError(consumer.statusData, externalPath);
            return;
        }

        // Example: video 8,000,000 bytes, cover 200,000 and JSON 50,000, with no GIF or zip, give
        // a total of 8,250,000, against which UploadListener measures the running byte count.
        long total = 0;
        if (video != null) {
            total += video.length();
        }
        if (cover != null) {
            total += cover.length();
        }
        if (gifCover != null) {
            total += gifCover.length();
        }
        if (json != null) {
            total += json.length();
        }
        if (resource != null) {
            total += resource.length();
        }

        Debugger.logDebug(TAG, "uploadAllFiles, total length : " + total);

        UploadListener uploadListener = new UploadListener(uploadLiveData, externalPath, total);
        // Registered so a reload can rebind progress reporting; it replaces any listener left
        // under the same path.
        uploadListeners.put(externalPath, uploadListener);

        // Collects one CloudFileInfo per upload, in upload order, and is handed to
        // registerTemplate as the template's file list.
        List<CloudFileInfo> files = new ArrayList<>();
        if (video != null) {
            // 上传视频文件
            UploadFileInfo fileInfo = findUploadFileInfo(fileList, video.getName());
            // The URL is looked up by the name requested in uploadToCloud. If the response has no
            // entry for it, the whole upload fails.
            if (fileInfo == null) {
                Debugger.logError(TAG, "video file info from cloud url error");
                postUploadError(consumer.statusData, externalPath);
                return;
            }

            String videoUrl = fileInfo.getUrl();
            // 视频文件信息
            CloudFileInfo cloudVideoInfo = new CloudFileInfo();
            cloudVideoInfo.setFileName(video.getName());
            cloudVideoInfo.setUrl(videoUrl);
            // File types set in this flow: 1 for the video, 2 for the cover, 5 for the GIF cover,
            // 4 for the JSON and 3 for the resource zip.
            cloudVideoInfo.setFileType(1);
            cloudVideoInfo.setFileSize(video.length());
            files.add(cloudVideoInfo);

            uploadFile(videoUrl, video, fileInfo.getContentType(), uploadListener, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    // 如果是从content uri导入的，需要删除拷贝在本地的临时文件
                    File tempVideo = new File(BaseApplication.getAppContext().getBaseContext().getFilesDir() + "/temp_video.mp4");
                    // Deleted after any successful video upload, whether or not the video came
                    // from a content URI; the error path in UploadConsumer does the same.
                    if (tempVideo.exists()) {
                        tempVideo.delete();
                    }

                    if (cover != null) {
                        // 上传封面图
                        UploadFileInfo coverFileInfo = findUploadFileInfo(fileList, cover.getName());
                        if (coverFileInfo == null) {
                            Debugger.logError(TAG, "cover file info from cloud url error");
                            postUploadError(consumer.statusData, externalPath);
                            return;
                        }

                        String coverUrl = coverFileInfo.getUrl();
                        CloudFileInfo cloudCoverInfo = new CloudFileInfo();
                        cloudCoverInfo.setFileName(cover.getName());
                        cloudCoverInfo.setUrl(coverUrl);
                        cloudCoverInfo.setFileType(2);
                        cloudCoverInfo.setFileSize(cover.length());
                        files.add(cloudCoverInfo);
                        uploadFile(coverUrl, cover, coverFileInfo.getContentType(), uploadListener, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                uploadGifCover(gifCover, fileList, consumer, externalPath, files, uploadListener, json, resource, info);
                            }
                        }, consumer);
                    } else {
                        uploadGifCover(gifCover, fileList, consumer, externalPath, files, uploadListener, json, resource, info);
                    }
                }

                // 上传动图封面图
                private void uploadGifCover(File gifCover, List<UploadFileInfo> fileList, UploadConsumer consumer, String externalPath,
                                            List<CloudFileInfo> files, UploadListener uploadListener,
                                            File json, File resource, TemplateUploadInfo info) {
                    // 上传 GIF 封面图
                    if (gifCover != null) {
                        // Same lookup, record and upload steps as for the cover; the JSON step
                        // follows in either branch.
                        UploadFileInfo gifFileInfo = findUploadFileInfo(fileList, gifCover.getName());
                        if (gifFileInfo == null) {
                            Debugger.logError(TAG, "gif cover file info from cloud url error");
                            postUploadError(consumer.statusData, externalPath);
                            return;
                        }

                        String gifUrl = gifFileInfo.getUrl();
                        CloudFileInfo cloudGifInfo = new CloudFileInfo();
                        cloudGifInfo.setFileName(gifCover.getName());
                        cloudGifInfo.setUrl(gifUrl);
                        cloudGifInfo.setFileType(5);
                        cloudGifInfo.setFileSize(gifCover.length());
                        files.add(cloudGifInfo);

                        uploadFile(gifUrl, gifCover, gifFileInfo.getContentType(), uploadListener, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                uploadTimelineFile(json, fileList, consumer, externalPath, files, uploadListener, resource, info);
                            }
                        }, consumer);
                    } else {
                        uploadTimelineFile(json, fileList, consumer, externalPath, files, uploadListener, resource, info);
                    }
                }
            }, consumer);
        } else {
            Debugger.logError(TAG, "uploadAllFiles, video file is null");
            postUploadError(consumer.statusData, externalPath);
        }
    }

    /**
     * Uploads the JSON and hands over to uploadResourceFile on success. A missing URL entry ends
     * the flow through postUploadError, as in the earlier steps.
     */
    private void uploadTimelineFile(File json, List<UploadFileInfo> fileList, UploadConsumer consumer, String externalPath,
                                    List<CloudFileInfo> files, UploadListener uploadListener, File resource, TemplateUploadInfo info) {
        // 上传 timeline json 文件
        if (json != null) {
            UploadFileInfo jsonFileInfo = findUploadFileInfo(fileList, json.getName());
            if (jsonFileInfo == null) {
                Debugger.logError(TAG, "timeline file info from cloud url error");
                postUploadError(consumer.statusData, externalPath);
                return;
            }

            String jsonUrl = jsonFileInfo.getUrl();
            CloudFileInfo cloudJsonInfo = new CloudFileInfo();
            cloudJsonInfo.setFileName(json.getName());
            cloudJsonInfo.setUrl(jsonUrl);
            cloudJsonInfo.setFileType(4);
            cloudJsonInfo.setFileSize(json.length());
            files.add(cloudJsonInfo);
            uploadFile(jsonUrl, json, jsonFileInfo.getContentType(), uploadListener, o ->
                            uploadResourceFile(resource, fileList, consumer, externalPath, files, uploadListener, info, o),
                    consumer);
        }
    }

    /**
     * Uploads the resource zip when one was built, then registers the template. Without a zip it
     * runs hasLocalResources again and fails the upload if local media or portrait frames would
     * have been needed.
     */
    private void uploadResourceFile(File resource, List<UploadFileInfo> fileList, UploadConsumer consumer, String externalPath, List<CloudFileInfo> files, UploadListener uploadListener, TemplateUploadInfo info, Object o) throws Exception {
        // 上传 本地资源包 文件
        if (resource != null) {
            UploadFileInfo resourceFileInfo = findUploadFileInfo(fileList, resource.getName());
            if (resourceFileInfo == null) {
                Debugger.logError(TAG, "resource file info from cloud url error");
                postUploadError(consumer.statusData, externalPath);
                return;
            }

            String resourceUrl = resourceFileInfo.getUrl();
            CloudFileInfo cloudResourceInfo = new CloudFileInfo();
            cloudResourceInfo.setFileName(resource.getName());
            cloudResourceInfo.setUrl(resourceUrl);
            cloudResourceInfo.setFileType(3);
            cloudResourceInfo.setFileSize(resource.length());
            files.add(cloudResourceInfo);
            uploadFile(resourceUrl, resource, resourceFileInfo.getContentType(), uploadListener, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    registerTemplate(externalPath, info, files, consumer);
                }
            }, consumer);
        } else {
            if (hasLocalResources(info)) {
                Debugger.logError(TAG, "nextUpload, has local resource, but not upload localResource zip.");
                postUploadError(consumer.statusData, externalPath);
                return;
            }
            // Registered only after the check above, which must still see a tutorial's type 1.
            registerTemplate(externalPath, info, files, consumer);
        }
    }

    /**
     * The last step of both upload paths: sets the user's video type and the uploaded files on info,
     * then registers the template.
     */
    private void registerTemplate(String externalPath, TemplateUploadInfo info, List<CloudFileInfo> files,
                                  UploadConsumer consumer) {
        // Any user type other than 0 sets video type 4 before registration. The registered entity
        // and any error both go to the same UploadConsumer, whose accept tells them apart by type.
        if (userInfoProvider.getUserInfo().getUserType() != 0) {
            info.setVideoType(4);
        }
        info.setFileInfoList(files);
        TemplateRepository.getInstance().uploadTemplate(externalPath, info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, consumer);
    }


    /**
     * Linear search by exact name, null-tolerant through TextUtils.equals; returns the first match
     * or null.
     */
    private UploadFileInfo findUploadFileInfo(List<UploadFileInfo> list, String fileName) {
        for (UploadFileInfo info : list) {
            if (TextUtils.equals(fileName, info.getFileName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Each upload reports progress to listener and calls consumer on the main thread after
     * success. Failures go to uploadConsumer, which posts the error and clears the map entries.
     */
    private void uploadFile(String url, File file, String contentType, UploadListener listener, Consumer consumer, UploadConsumer uploadConsumer) {
        CommonRepository.getInstance().uploadFile(url, file, contentType, listener)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, uploadConsumer);
    }

    public LiveData<Resource<UploadStatus>> getUploadLiveData() {
        return uploadLiveData;
    }

    public LiveData<Resource<Boolean>> getSaveLiveData() {
        return saveLiveData;
    }

    /**
     * Posts an error Resource with state -1 and the stored entity for externalPath, if uploadData
     * is non-null. In every case it removes the path's progress, listener and consumer from the
     * static maps, so a later load restores progress -1 for that template.
     */
    private void postUploadError(MutableLiveData<Resource<UploadStatus>> uploadData, String externalPath) {
        UploadStatus status = new UploadStatus();
        status.setId(externalPath);
        TemplateEntity templateEntity = TemplateRepository.getInstance().getTemplate(externalPath);
        status.setState(-1);
        status.setEntity(templateEntity);
        Resource<UploadStatus> resource = Resource.error("upload error", status);
        if (uploadData != null) {
            uploadData.postValue(resource);
        }
        progressMap.remove(externalPath);
        uploadListeners.remove(externalPath);
        uploadConsumers.remove(externalPath);
    }

    /**
     * Builds the ViewModel from the id and type given to the factory, whatever modelClass is
     * requested; the cast to T is unchecked.
     */
    public static class TemplateReleaseModelFactory implements ViewModelProvider.Factory {

        private String templateId;
        private int templateType;

        public TemplateReleaseModelFactory(String id, int type) {
            this.templateId = id;
            this.templateType = type;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new TemplateReleaseViewModel(templateId, templateType);
        }
    }

    /**
     * Final receiver for one upload, keyed by externalPath. A TemplateEntity, the registration
     * result, posts success with state 1 and clears the map entries. A Throwable posts the error
     * and deletes the temporary video copy. Any other value is ignored.
     */
    private class UploadConsumer implements Consumer {
        private MutableLiveData<Resource<UploadStatus>> statusData;
        private String externalPath;

        private UploadConsumer(MutableLiveData<Resource<UploadStatus>> data, String externalPath) {
            this.statusData = data;
            this.externalPath = externalPath;
        }

        @Override
        public void accept(Object o) throws Exception {
            if (o instanceof TemplateEntity) {
                UploadStatus status = new UploadStatus();
                status.setId(externalPath);
                status.setState(1);
                status.setEntity((TemplateEntity) o);
                Resource<UploadStatus> resource = Resource.success(status);
                if (statusData != null) {
                    statusData.postValue(resource);
                }
                // Clearing here mirrors postUploadError, so both the success and the error path
                // leave no map entries behind.
                progressMap.remove(externalPath);
                uploadListeners.remove(externalPath);
                uploadConsumers.remove(externalPath);
            } else if (o instanceof Throwable) {
                postUploadError(statusData, externalPath);
                File tempVideo = new File(BaseApplication.getAppContext().getBaseContext().getFilesDir() + "/temp_video.mp4");
                if (tempVideo.exists()) {
                    tempVideo.delete();
                }
            }
        }
        /**
         * Called by onTemplatesLoaded to redirect posts to a newer ViewModel's LiveData.
         */
        public void setStatusData(MutableLiveData<Resource<UploadStatus>> statusData) {
            this.statusData = statusData;
        }
    }

    /**
     * Turns per-file progress into overall progress for one upload. byteIndex holds the sizes of
     * the files already finished, and the current file's bytes are added to it.
     */
    private static class UploadListener implements ProgressListener {
        private MutableLiveData<Resource<UploadStatus>> statusData;
        private String externalPath;
        private long totalBytes;
        private long byteIndex;

        private UploadListener(MutableLiveData<Resource<UploadStatus>> data, String externalPath, long totalBytes) {
            this.statusData = data;
            this.externalPath = externalPath;
            this.totalBytes = totalBytes;
        }

        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            // contentLength 是当前文件的大小，所以在每传完一个文件，contentLength都是变化的
            // 因此需要计算整个文件的进度，需要totalBytes
            long total = totalBytes > 0 ? totalBytes : contentLength;
            // The done call only advances byteIndex; it posts no status.
            if (done) {
                byteIndex += contentLength;
                Debugger.logDebug(TAG, "upload progress, " + byteIndex + "byte done");
                return;
            }
            int progress = (int)(((float)(bytesRead + byteIndex) / (float) total) * 100);
            Debugger.logDebug(TAG, "upload progress, feedId : " + externalPath + "; progress : " + progress);

            // An entity carrying only the feed id identifies the template in the loading post.
            TemplateEntity entity = new TemplateEntity();
            entity.setFeedId(externalPath);
            UploadStatus status = new UploadStatus();
            status.setId(externalPath);
            status.setProgress(progress);
            status.setEntity(entity);

            Resource<UploadStatus> resource = Resource.loading(status);
            if (statusData != null) {
                statusData.postValue(resource);
            }
            // 缓存上传进度
            progressMap.put(externalPath, progress);
        }

        public void setStatusData(MutableLiveData<Resource<UploadStatus>> statusData) {
            this.statusData = statusData;
        }
    }
}
