/*
 * Downloads video effect packages, unpacks them, records each one in the effect table, and reports
 * progress and the final file path to listeners. Downloads go to videofx/zip under a name made
 * from the md5 of the URL, and each package is unpacked into videofx/<same name>.
 * submitFxDownloadInstall lets several callers share one download of the same zip, while
 * startDownloadFile and copyFxStream give each call its own install listener from
 * createInstallListener. Type-4 effects finish only after AiEffectHelper reports an AI model
 * update, which fills the last 10% of progress. Category and effect lists are also held in
 * soft-reference caches and saved to the database, and built-in effects are loaded from an asset
 * config.
 */
package com.coloros.videoeditor.resource.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.ZipUtil;
import com.coloros.videoeditor.engine.effect.data.FxConfigInfo;
import com.coloros.videoeditor.engine.utils.AiEffectHelper;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.room.entity.FxCategoryEntity;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.helper.FxCategoryTableHelper;
import com.coloros.videoeditor.resource.room.helper.FxTableHelper;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;
import com.coloros.videoeditor.resource.util.CopyUtils;
import com.coloros.videoeditor.template.strategy.TemplateStrategy;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.coloros.videoeditor.videofx.data.FxListBean;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton on top of DownloadManager, which supplies downloadWithDefaultTimeouts,
 * requestFilterList and readAssetText.
 */
public class VideoFxManager extends DownloadManager {
    private static volatile VideoFxManager instance;
    /**
     * Relative path of the built-in effect config. initBuiltinFx passes it to readAssetText with
     * the "videofx" directory.
     */
    private static final String configPath = "videofx" + com.coloros.common.utils.File.SEPARATOR + "videofx.cfg";
    /**
     * Starts as a soft reference to an empty list, so getCategories treats it as a miss until
     * cacheCategories replaces it. The collector may clear it at any time, and callers must handle
     * a null get().
     */
    private SoftReference<List<FxCategoryBean>> categoryCache = new SoftReference<>(new ArrayList<>());
    /**
     * One soft reference per category id. An entry can be cleared independently, after which
     * getCachedFxList returns null for that id.
     */
    private SparseArray<SoftReference<List<FxEntity>>> fxListCache = new SparseArray<>();
    /**
     * Type-4 installs that are waiting for an AI model update. createInstallListener adds an
     * entry, and aiEffectUpdateListener removes it when the update finishes or fails.
     */
    private List<AiFxDownloadInfo> aiDownloadInfos = new ArrayList<>();
    /**
     * Key is the absolute zip path and value is every caller waiting on that download. The list
     * stays in the map after it is cleared and is reused by the next submission for the same path.
     */
    private HashMap<String, List<VideoFxDownLoadTask>> downloadTasks = new HashMap<>();


    /**
     * Private so that getInstance is the only way to get an instance. The string is passed
     * unchanged to DownloadManager.
     */
    private VideoFxManager() {
        super("VideoFxManager");
    }


    /**
     * Double-checked locking: the volatile field lets the unlocked first check see only a fully
     * built instance, and the locked second check stops two threads from both constructing one.
     */
    public static VideoFxManager getInstance() {
        if (null == instance) {
            synchronized (VideoFxManager.class) {
                if (null == instance) {
                    instance = new VideoFxManager();
                }
            }
        }

        return instance;
    }

    /**
     * 下载视频特效
     * @param fxEntity            表示视频特效对象
     * @param fileDownloadListener 表示视频特效下载的进度监听
     * @return id 表示下载任务的id
     */
    public String downloadFxFile(FxEntity fxEntity, final FileDownloadListener fileDownloadListener) {
        // Returns the id of the download task, or null when startDownloadFile rejects the entity
        // or URL; in that case the listener has already received onFailed.
        return startDownloadFile(fxEntity, fileDownloadListener);
    }

    /**
     * Unlike downloadFxFile, concurrent requests for the same URL share one network download. Each
     * caller gets the same progress, failure and finish callbacks as the others.
     */
    public void submitFxDownloadInstall(FxEntity sticker, FileDownloadListener onDownloadListener) {
        if (null == sticker) {
            Debugger.logError("VideoFxManager", "submitFxDownLoadInstallTask, sticker is null");
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(1025);
            }
            return;
        }

        // getFileUrl holds the remote package URL, which toFxEntity copies from the server's
        // filePath field.
        String filePath = sticker.getFileUrl();
        if(TextUtils.isEmpty(filePath)) {
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(1037);
            }
            return;
        }
        // Hashing the URL makes the zip name stable. Two requests for the same URL therefore
        // produce the same zipFile path and land in the same downloadTasks list.
        String fileName = EncryptUtils.md5HexOfString(filePath);
        String zipRoot = ResourceUtils.getDownloadPath("videofx/zip");
        if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(zipRoot)) {
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(1033);
            }
            return;
        }
        File zipFile = new File(zipRoot, fileName);

        List<VideoFxDownLoadTask> taskList;
        // The map is locked only while the list is fetched or created, so two threads asking for a
        // new key cannot end up with separate lists.
        synchronized (downloadTasks) {
            List<VideoFxDownLoadTask> existingTasks = downloadTasks.get(zipFile.getAbsolutePath());
            taskList = existingTasks == null ? new ArrayList<>() : existingTasks;
            downloadTasks.put(zipFile.getAbsolutePath(), taskList);
        }

        // Adding the task and checking the size under the list's lock means only the caller that
        // makes the size 1 starts the download; later callers only wait for callbacks. Once
        // notifyAllError or notifyAllFinish clears the list, the next submission starts a new
        // download.
        synchronized (taskList) {
            taskList.add(new VideoFxDownLoadTask(filePath, zipFile.getAbsolutePath(), onDownloadListener));
            if (taskList.size() == 1) {
                Debugger.logError("VideoFxManager", "submitFxDownLoadInstallTask, start download");
                downloadWithDefaultTimeouts(filePath, zipFile.getAbsolutePath(),new FileDownloadListener() {
                    @Override
                    public void onComplete(String downloadPath) {
                        notifyComplete(downloadPath);
                    }

                    @Override
                    public void onProgress(int percent) {
                        notifyProgress(percent);
                    }

                    // The downloader reports a finished file through onErrorMessage with its saved
                    // path. Installation continues here: unzip, find the effect file, write the
                    // table row, then install.
                    @Override
                    public void onErrorMessage(String downloadPath) {
                        //继续安装，解压，然后修改状态。
                        if (!FileUtil.isPathExists(downloadPath)) {
                            notifyAllError(1033);
                            return;
                        }
                        // Unpacks into videofx/<md5 name>, beside the zip directory, so the
                        // unpacked folder has the same name as the zip file.
                        String filePath = ResourceUtils.getDownloadPath("videofx") + File.separator + fileName;
                        if (!ZipUtil.unZipFile(zipFile, filePath)) {
                            notifyAllError(1025);
                            return;
                        }
                        //解压成功，需要确定谁是videofx的文件，然后添加到数据库
                        FileUtil.deleteFile(zipFile.getAbsolutePath(), true);
                        File fileChild = new File(filePath);
                        File[] files = fileChild.listFiles();
                        if (null == files) {
                            return;
                        }
                        for (File file : files) {
                            // A "config" file describes the whole folder. Only types 2 and 4 are
                            // accepted, and a config of any other type is skipped so the scan
                            // carries on to the next entry.
                            if (TextUtils.equals(file.getName(), "config")) {
                                String content = FileUtil.readStringFromXmlFile(file);
                                FxConfigInfo configInfo = JsonUtil.fromJsonType(content, new TypeToken<FxConfigInfo>() {
                                });
                                if (configInfo == null || (configInfo.getType() != 2 && configInfo.getType() != 4)) {
                                    continue;
                                }
                                String unzipImagePath = fileChild.getAbsolutePath();
                                Debugger.logDebug("VideoFxManager", "submitFxDownLoadInstallTask,onFinish, file path : " + unzipImagePath);
                                //在添加数据库。
                                sticker.setFilePath(unzipImagePath);
                                // Type 2 is marked with download state 2 right away. Type 4 keeps
                                // its current state and stores the effect name from the config.
                                if (configInfo.getType() == 2) {
                                    sticker.setFxType(2);
                                    sticker.setDownloadState(2);
                                } else {
                                    sticker.setFxType(4);
                                    sticker.setEffectName(configInfo.getEffectName());
                                }
                                // A negative insert result counts as failure, and every waiter
                                // gets onFailed(1027).
                                long retCode = FxTableHelper.getInstance().insert(sticker);
                                if (retCode < 0) {
                                    //安装失败
                                    notifyAllError(1027);
                                    return;
                                }
                                //安装视频特效
                                installDownloadedFile(unzipImagePath);
                                return;
                            } else if (file.getName().endsWith(".videofx")) {// 单个文件
                                String unzipVideoFxPath = file.getAbsolutePath();
                                Debugger.logDebug("VideoFxManager", "submitFxDownLoadInstallTask,onFinish, file path : " + unzipVideoFxPath);

                                //在添加数据库。
                                sticker.setFilePath(unzipVideoFxPath);
                                sticker.setDownloadState(2);
                                sticker.setFxType(0);
                                long retCode = FxTableHelper.getInstance().insert(sticker);
                                if (retCode < 0) {
                                    //安装失败
                                    notifyAllError(1027);
                                    return;
                                }
                                //安装视频特效
                                installDownloadedFile(unzipVideoFxPath);
                                return;
                            } else {
                                continue;
                            }
                        }
                        // Reached when no entry in the folder was an accepted config or a .videofx
                        // file.
                        notifyAllError(1025);
                    }

                    @Override
                    public void onFailed(final int errorCode) {
                        notifyAllError(errorCode);
                    }

                    // Hands the path to TemplateStrategy.installFile and turns its boolean result
                    // into a finish for all waiters or onFailed(1038).
                    private void installDownloadedFile(String path) {
                        TemplateStrategy.installFile(new TemplateStrategy.ResourceDownloadListener() {
                            @Override
                            public void onDownloadFinished(boolean success, String message) {
                                if (success) {
                                    notifyAllFinish(path);
                                } else {
                                    notifyAllError(1038);
                                }
                            }
                        }, path, 0);
                    }

                    // Progress is forwarded to every waiter but the list is kept, because more
                    // callbacks will follow.
                    private void notifyProgress(int progress) {
                        synchronized (taskList) {
                            for (VideoFxDownLoadTask downLoadTask : taskList) {
                                if (downLoadTask.listener != null) {
                                    downLoadTask.listener.onProgress(progress);
                                }
                            }
                        }
                    }

                    // Failure ends the shared download: every waiter is told, then the list is
                    // emptied so a later submission for this path starts over.
                    private void notifyAllError(int errorCode) {
                        synchronized (taskList) {
                            for (VideoFxDownLoadTask downLoadTask : taskList) {
                                if (downLoadTask.listener != null) {
                                    downLoadTask.listener.onFailed(errorCode);
                                }
                            }
                            taskList.clear();
                        }

                        Debugger.logDebug("VideoFxManager", "onAllError, errorCode:" + errorCode);
                    }

                    // Forwards the downloader's onComplete without clearing the list, since unzip
                    // and install still follow.
                    private void notifyComplete(String downloadPath) {
                        synchronized (taskList) {
                            for (VideoFxDownLoadTask downLoadTask : taskList) {
                                if (downLoadTask.listener != null) {
                                    downLoadTask.listener.onComplete(downloadPath);
                                }
                            }
                        }
                    }

                    // The installed path reaches waiters through onErrorMessage, the same callback
                    // the download layer uses for a finished file. The list is then cleared like
                    // on failure.
                    private void notifyAllFinish(String filePath) {
                        synchronized (taskList) {
                            for (VideoFxDownLoadTask downLoadTask : taskList) {
                                if (downLoadTask.listener != null) {
                                    downLoadTask.listener.onErrorMessage(filePath);
                                }
                            }
                            taskList.clear();
                        }

                        Debugger.logDebug("VideoFxManager", "onAllFinish, filePath:" + filePath);
                    }
                });
            } else {
                Debugger.logError("VideoFxManager", "submitFxDownLoadInstallTask, downloading wait");
            }
        }
    }

    /**
     * Checks the input and names the zip the same way as submitFxDownloadInstall, but every call
     * starts its own download with its own install listener. Returns the task id, or null after
     * onFailed.
     */
    private String startDownloadFile(FxEntity sticker, final FileDownloadListener onDownloadListener) {
        if (null == sticker) {
            Debugger.logError("VideoFxManager", "startToDownloadFile, sticker is null");
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(1025);
            }
            return null;
        }

        String filePath = sticker.getFileUrl();
        if(TextUtils.isEmpty(filePath)) {
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(1037);
            }
            return null;
        }
        String fileName = EncryptUtils.md5HexOfString(filePath);
        String zipRoot = ResourceUtils.getDownloadPath("videofx/zip");
        if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(zipRoot)) {
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(1033);
            }
            return null;
        }
        File file = new File(zipRoot, fileName);
        return downloadWithDefaultTimeouts(filePath, file.getAbsolutePath(),
                createInstallListener(sticker,onDownloadListener,fileName,file));
    }

    /**
     * Builds the listener that completes one install. Download progress is scaled into 0-90, the
     * package is unpacked and its folder scanned, then the table row is written. Type 0 and type 2
     * finish at once with onProgress(100) and onErrorMessage(path). Type 4 is handed to the AI
     * update flow.
     */
    private FileDownloadListener createInstallListener(FxEntity sticker, final FileDownloadListener onDownloadListener, final String fileName, final File file) {
        FileDownloadListener listener = new FileDownloadListener() {
            @Override
            public void onComplete(String downLoadPath) {
                if (onDownloadListener != null) {
                    onDownloadListener.onComplete(downLoadPath);
                }
            }

            @Override
            public void onProgress(int percent) {
                if (onDownloadListener != null) {
                    // Keeps the top 10% for install work. For example, a download at 50% is
                    // reported as 50*90/100 = 45, and at 100% as 90.
                    int realPercent = (percent * 90) / 100;
                    onDownloadListener.onProgress(realPercent);
                }
            }

            @Override
            public void onErrorMessage(String downLoadPath) {
                //继续安装，解压，然后修改状态。
                boolean result = FileUtil.isPathExists(downLoadPath);
                if (!result) {
                    if (onDownloadListener != null) {
                        onDownloadListener.onFailed(1033);
                    }
                    return;
                }
                String filePath = ResourceUtils.getDownloadPath("videofx") + File.separator + fileName;
                result = ZipUtil.unZipFile(file, filePath);
                if (!result) {
                    if (onDownloadListener != null) {
                        onDownloadListener.onFailed(1025);
                    }
                    return;
                }
                FileUtil.deleteFile(file.getAbsolutePath(), true);
                File fileChild = new File(filePath);
                File[] fileList = fileChild.listFiles();
                // Any ai_fx_resource folder inside the package is moved into videofx/AIRES before
                // the scan. If the package has no such folder, copyFolder returns false and the
                // install goes on.
                String srcDir = filePath + File.separator + "ai_fx_resource";
                String dstDir = ResourceUtils.getDownloadPath("videofx") + File.separator + "AIRES";
                copyFolder(srcDir, dstDir);
                if (null == fileList) {
                    return;
                }
                // Only the first accepted config or .videofx file is installed, because both
                // branches return.
                for (File file : fileList) {
                    //zip里面是videofx，config等类的文件，config里面指明了哪些是videofx的文件
                    String content;
                    FxConfigInfo configInfo;
                    if (TextUtils.equals(file.getName(), "config")) {
                        content = FileUtil.readStringFromXmlFile(file);
                        configInfo = JsonUtil.fromJsonType(content, new TypeToken<FxConfigInfo>() {
                        });
                        if (configInfo == null || (configInfo.getType() != 2 && configInfo.getType() != 4)) {
                            continue;
                        }
                        String unzipImagePath = fileChild.getAbsolutePath();
                        Debugger.logDebug("VideoFxManager", "submitFxDownLoadInstallTask,onFinish, file path : " + unzipImagePath);
                        sticker.setFilePath(unzipImagePath);
                        if (configInfo.getType() == 2) {
                            sticker.setFxType(2);
                            sticker.setDownloadState(2);
                        } else {
                            sticker.setFxType(4);
                            sticker.setEffectName(configInfo.getEffectName());
                        }
                        long retCode = FxTableHelper.getInstance().insert(sticker);
                        if (retCode < 0) {
                            //安装失败
                            if (onDownloadListener != null) {
                                onDownloadListener.onFailed(1027);
                            }
                            return;
                        }
                        // With no caller listener, nothing is reported and no AI update is
                        // started, even for type 4.
                        if (onDownloadListener != null) {
                            if (sticker.getFxType() == 2) {
                                onDownloadListener.onProgress(100);
                                onDownloadListener.onErrorMessage(unzipImagePath);
                            } else {
                                // Type 4 is not finished yet. The shared aiEffectUpdateListener is
                                // registered for this fx id, and the caller's listener is parked
                                // in aiDownloadInfos until the update completes.
                                AiEffectHelper.getInstance().addUpdateListener(sticker.getFxId(), aiEffectUpdateListener);
                                AiFxDownloadInfo aiFxDownloadInfo = new AiFxDownloadInfo();
                                aiFxDownloadInfo.filePath = unzipImagePath;
                                aiFxDownloadInfo.fxId = sticker.getFxId();
                                aiFxDownloadInfo.listener = onDownloadListener;
                                aiDownloadInfos.add(aiFxDownloadInfo);
                                AiEffectHelper.getInstance().startUpdate(sticker.getFxId());
                            }
                        }
                        return;
                    } else if (file.getName().endsWith(".videofx")) {// 单个文件
                        String unzipVideoFxPath = file.getAbsolutePath();
                        Debugger.logDebug("VideoFxManager", "onFinish, file path : " + unzipVideoFxPath);
                        //在添加数据库。
                        sticker.setFilePath(unzipVideoFxPath);
                        sticker.setDownloadState(2);
                        sticker.setFxType(0);
                        long retCode = FxTableHelper.getInstance().insert(sticker);
                        if (retCode < 0) {
                            //安装失败
                            if (onDownloadListener != null) {
                                onDownloadListener.onFailed(1027);
                            }
                        } else {
                            if (onDownloadListener != null) {
                                onDownloadListener.onProgress(100);
                                onDownloadListener.onErrorMessage(unzipVideoFxPath);
                            }
                        }
                        return;
                    } else {
                        continue;
                    }
                }
                // No config of type 2 or 4 and no .videofx file was found in the unpacked folder.
                if (onDownloadListener != null) {
                    onDownloadListener.onFailed(1025);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (onDownloadListener != null) {
                    onDownloadListener.onFailed(errorCode);
                }
            }
        };
        return listener;
    }

    /**
     * One listener serves every type-4 install and finds the waiting caller by fx id. Callbacks to
     * the caller are posted through MainSwitchHandler rather than run on the thread AiEffectHelper
     * calls back on.
     */
    private AiEffectHelper.OnAiEffectUpdateListener aiEffectUpdateListener = new AiEffectHelper.OnAiEffectUpdateListener() {
        @Override
        public void onUpdateFinish(String s, int i) {
            Debugger.logDebug("VideoFxManager", "mOnDownLoadListener onUpdateFinish resourceId =" + i);
            // The row is marked with download state 2, the same value type-2 effects get at
            // install, before the caller is told.
            FxEntity entity = VideoFxManager.getInstance().queryFxById(i);
            entity.setDownloadState(2);
            FxTableHelper.getInstance().update(entity);
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The first entry matching this id is removed and notified. The break straight
                    // after the removal is needed because carrying on with the for-each loop after
                    // remove would throw ConcurrentModificationException.
                    for (AiFxDownloadInfo aiFxDownloadInfo : aiDownloadInfos) {
                        if (aiFxDownloadInfo.fxId == i) {
                            aiDownloadInfos.remove(aiFxDownloadInfo);
                            aiFxDownloadInfo.listener.onProgress(100);
                            aiFxDownloadInfo.listener.onErrorMessage(aiFxDownloadInfo.filePath);
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void onUpdateProgress(int i, int resourceId) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (AiFxDownloadInfo aiFxDownloadInfo : aiDownloadInfos) {
                        if (aiFxDownloadInfo.fxId == resourceId) {
                            //AI模型更新用最后10%的进度表示
                            aiFxDownloadInfo.listener.onProgress((i * 10) / 100 + 90);
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void onUpdateError(String s, int i) {
            Debugger.logError("VideoFxManager", "mOnDownLoadListener onProgress onError =" + i);
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (AiFxDownloadInfo aiFxDownloadInfo : aiDownloadInfos) {
                        if (aiFxDownloadInfo.fxId == i) {
                            aiDownloadInfos.remove(aiFxDownloadInfo);
                            // The waiting caller is removed and gets onFailed(1039). The table row
                            // keeps whatever state the install wrote.
                            aiFxDownloadInfo.listener.onFailed(1039);
                            break;
                        }
                    }
                }
            });

        }
    };

    /**
     * Links one pending type-4 install to its caller's listener and the unpacked folder path that
     * is reported on success.
     */
    public class AiFxDownloadInfo {
        public int fxId;
        public FileDownloadListener listener;
        public String filePath;
    }

    /**
     * One caller waiting on a shared download in submitFxDownloadInstall. The listener field comes
     * from DownLoadTask.
     */
    public static class VideoFxDownLoadTask extends DownLoadTask<FileDownloadListener> {

        public VideoFxDownLoadTask(String downLoadUrl, String savedFilePath, FileDownloadListener listener) {
            super(downLoadUrl, savedFilePath);
            this.listener = listener;
        }
    }

    /**
     * 拷贝文件夹，完成后删除源文件夹
     */
    public boolean copyFolder(String from, String to) {
        // Copies the tree under from into to, recursing into subfolders, then deletes the source
        // folder. Returns false if the target cannot be created, the source cannot be listed, a
        // file cannot be read, or any exception occurs. The results of nested calls do not change
        // the return value.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File dir = new File(to);
            if (!dir.exists()) {
                // 如果文件夹不存在，则新建文件夹
                if (!dir.mkdirs()) {
                    Debugger.logError("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            File file = new File(from);
            String[] files = file.list();
            if (files == null) {
                return false;
            }
            for (String fileName : files) {
                File sourceFile;
                // Joins the path correctly whether or not from already ends with a separator. For
                // example, "a/" and "a" both give "a/x".
                if (from.endsWith(File.separator)) {
                    sourceFile = new File(from + fileName);
                } else {
                    sourceFile = new File(from + File.separator + fileName);
                }
                if (sourceFile.isDirectory()) {
                    copyFolder(from + "/" + fileName, to + "/" + fileName);
                } else {
                    if (!sourceFile.exists()) {
                        return false;
                    } else if (!sourceFile.isFile()) {
                        return false;
                    } else if (!sourceFile.canRead()) {
                        return false;
                    } else {
                        is = new FileInputStream(sourceFile);
                        fos = new FileOutputStream(to + "/" + (sourceFile.getName()));
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                        Utils.closeQuietly(is);
                        fos.flush();
                        Utils.closeQuietly(fos);
                    }
                }
            }
            // The source is deleted only after every entry has been copied, so an early return
            // leaves it in place.
            FileUtil.deleteFile(file,false);
        } catch (Exception e) {
            Debugger.logError("VideoFxManager", "copyFolder e=" + e.getMessage());
            return false;
        } finally {
            Utils.closeQuietly(is);
            Utils.closeQuietly(fos);
        }
        return true;
    }


    /**
     * 获取视频特效的配置列表
     * @param fxId      表示特效的id
     * @param downloadListener 表示视频特效下载的进度监听
     * @return id 表示下载任务的id
     */
    public String fetchFxListById(int fxId, final DownloadListener downloadListener) {
        // Asks the server for one effect's metadata by id. On success the metadata is stored as a
        // table row before the file URL is passed to onErrorMessage. Null response data is only
        // logged, so the listener hears nothing.
        return requestFilterList(NetServiceApi.SubPath.getSpecialEffectByIdPath, fxId, new AppResultCallback<HttpResponseData<FxListBean>>() {
            @Override
            public void onSuccess(HttpResponseData<FxListBean> responseData) {
                if (responseData == null || responseData.getData() == null) {
                    Debugger.logError("VideoFxManager", "onSuccess, responseData is null");
                    return;
                }
                saveFxListBean(responseData.getData());
                downloadListener.onErrorMessage(responseData.getData().getFilePath());

            }

            @Override
            public void onError(int code, String msg) {
                Debugger.logError("VideoFxManager", "getFxById code:" + code + " msg:" + msg);
                downloadListener.onFailed(code);
            }
        });
    }

    /**
     * 根据视频特效id下载视频特效
     * @param fxId          表示视频特效的id
     * @param downloadListener 表示视频特效下载的进度监听
     * @return id 表示下载任务的id
     */
    public String downloadFxById(final int fxId, final FileDownloadListener downloadListener) {
        // Two steps: fetchFxListById stores the metadata row, then the row is read back and its
        // package downloaded and installed. Progress from the second step is passed through
        // unchanged, since createInstallListener has already scaled it.
        return fetchFxListById(fxId, new DownloadListener() {
            @Override
            public void onErrorMessage(String filePath) {
                // This read depends on saveFxListBean having inserted the row just before the
                // listener is called.
                FxEntity sticker = queryFxById(fxId);
                downloadFxFile(sticker, new FileDownloadListener() {
                    @Override
                    public void onComplete(String downLoadPath) {
                        if (downloadListener != null) {
                            downloadListener.onComplete(downLoadPath);
                        }
                    }

                    @Override
                    public void onProgress(int percent) {
                        if (downloadListener != null) {
                            downloadListener.onProgress(percent);
                        }
                    }

                    @Override
                    public void onErrorMessage(String downLoadPath) {
                        if (downloadListener != null) {
                            downloadListener.onErrorMessage(downLoadPath);
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {
                        Debugger.logError("VideoFxManager", "doDownloadFile, errCode is:" + errCode);
                        if (downloadListener != null) {
                            downloadListener.onFailed(errCode);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
                if (downloadListener != null) {
                    int realPercent = (percent * 90) / 100;
                    downloadListener.onProgress(realPercent);
                }
            }

            @Override
            public void onFailed(int errCode) {
                Debugger.logError("VideoFxManager", "downloadFxById, errCode is:" + errCode);
                if (downloadListener != null) {
                    downloadListener.onFailed(errCode);
                }
            }
        });
    }

    /**
     * 根据视频特效id查询视频特效
     * @param fxId 表示视频特效id
     * @return 返回视频特效对象
     */
    public FxEntity queryFxById(int fxId) {
        return FxTableHelper.getInstance().getEffectById(fxId);
    }

    /**
     * 根据视频特效名称查询视频特效
     * @param name 表示视频特效名称
     * @return 返回视频特效对象
     */
    public  FxEntity queryFxByName(String name) {
        // Matches the given string against the stored file path, not against a display name.
        return FxTableHelper.getInstance().getEffectByFilePath(name);
    }

    /**
     * Clears both caches. categoryCache.clear() empties the soft reference, so getCategories then
     * sees null.
     */
    public void clearFxCache() {
        Debugger.logDebug("VideoFxManager", "clear fx cache");
        categoryCache.clear();
        fxListCache.clear();
    }

    /**
     * Replaces the in-memory cache and also writes the categories to the database in a single
     * transaction.
     */
    public void cacheCategories(List<FxCategoryBean> categories) {
        categoryCache = new SoftReference<>(categories);
        saveCategories(categories);
    }

    /**
     * The transaction is marked successful only if every non-null bean was inserted with a
     * non-negative result. endTransaction always runs in finally, so a failed insert or an
     * exception leaves the transaction unmarked. An empty list returns true.
     */
    public boolean saveCategories(List<FxCategoryBean> categories) {
        boolean result = true;
        try {
            ResourceDatabaseHelper.getInstance().beginTransaction();
            for (FxCategoryBean fxCategoryBean : categories) {
                if (fxCategoryBean != null) {
                    long retCode = saveCategory(fxCategoryBean);
                    if (retCode < 0) {
                        result = false;
                        break;
                    }
                }
            }

            if (result) {
                ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
            }
            return result;
        } finally {
            ResourceDatabaseHelper.getInstance().endTransaction();
        }
    }

    /**
     * Each call replaces any earlier list for the same category id.
     */
    public void cacheFxList(int categoryId, List<FxEntity> fxList) {
        fxListCache.put(categoryId, new SoftReference<List<FxEntity>>(fxList));
    }

    /**
     * Returns a non-empty cached list directly. When the network is active, the cache's content
     * (null or empty) is returned without reading the database. Offline, beans are built from the
     * category table and appended to the cached list object if one exists, otherwise to a new
     * list.
     */
    public List<FxCategoryBean> getCategories() {
        List<FxCategoryBean> categories = categoryCache != null ? categoryCache.get() : null;
        if (categories != null && !categories.isEmpty()) {
            return categories;
        }
        if (NetworkUtils.isNetworkActive(AppUtil.getInstance().getAppGlobal().getContext())) {
            return categories;
        }
        List<FxCategoryEntity> categoryEntities = FxCategoryTableHelper.getInstance().getAllFxCategories();
        if (categoryEntities == null) {
            return categories;
        }
        categories = categories != null ? categories : new ArrayList<>();
        for (FxCategoryEntity categoryEntity : categoryEntities) {
            if (categoryEntity == null) {
                continue;
            }
            FxCategoryBean categoryBean = new FxCategoryBean();
            categoryBean.setCategoryName(categoryEntity.getName());
            categoryBean.setId(categoryEntity.getCategoryId());
            categoryBean.setPreviewUrl(categoryEntity.getPreviewPictureUrl());
            categoryBean.setThumbnailUrl(categoryEntity.getThumbnailUrl());
            categoryBean.setOverseasTaskId(categoryEntity.getMaterialTaskId());
            categories.add(categoryBean);
        }
        return categories;
    }

    /**
     * Returns null when the category was never cached or its soft reference has been cleared.
     */
    public List<FxEntity> getCachedFxList(int categoryId) {
        return fxListCache != null && fxListCache.get(categoryId) != null ? fxListCache.get(categoryId).get() : null;
    }

    /**
     * Returns the file name before ".videofx", or null for an empty path or another extension. For
     * example, "/x/glow.videofx" gives "glow".
     */
    public String getFxNameFromPath(String filePath) {
        if (TextUtil.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.getName().endsWith(".videofx")) {
            return null;
        }
        return file.getName().substring(0, file.getName().indexOf(".videofx"));
    }

    /**
     * Stores the server metadata as a table row so queryFxById can find it.
     */
    private void saveFxListBean(FxListBean fxListBean) {
        FxEntity stickerEntity = toFxEntity(fxListBean);
        FxTableHelper.getInstance().insert(stickerEntity);

    }

    /**
     * The server's stickerId becomes fxId and its filePath becomes fileUrl, the remote URL later
     * used for download. Local path, type and download state are left unset.
     */
    public FxEntity toFxEntity(FxListBean fxListBean) {
        FxEntity fxEntity = new FxEntity();
        fxEntity.setFxId(fxListBean.getStickerId());
        fxEntity.setIconUrl(fxListBean.getIconPath());
        fxEntity.setZhName(fxListBean.getZhName());
        fxEntity.setChName(fxListBean.getChName());
        fxEntity.setEnName(fxListBean.getEnName());
        fxEntity.setFileUrl(fxListBean.getFilePath());
        fxEntity.setVersion(fxListBean.getVersion());
        fxEntity.setUpdateTime(fxListBean.getUpdateTime());
        fxEntity.setDuration(fxListBean.getDuration());
        return fxEntity;
    }

    /**
     * Returns the insert result, and saveCategories treats a negative value as failure.
     */
    private long saveCategory(FxCategoryBean fxCategoryBean) {
        FxCategoryEntity stickerCategoryEntity = toCategoryEntity(fxCategoryBean);
        return FxCategoryTableHelper.getInstance().insert(stickerCategoryEntity);
    }

    /**
     * Copies the bean's fields into an entity, with overseasTaskId stored as materialTaskId.
     */
    public FxCategoryEntity toCategoryEntity(FxCategoryBean fxCategoryBean) {
        FxCategoryEntity stickerCategoryEntity = new FxCategoryEntity();
        stickerCategoryEntity.setCategoryId(fxCategoryBean.getId());
        stickerCategoryEntity.setName(fxCategoryBean.getCategoryName());
        stickerCategoryEntity.setPreviewPictureUrl(fxCategoryBean.getPreviewUrl());
        stickerCategoryEntity.setThumbnailUrl(fxCategoryBean.getThumbnailUrl());
        stickerCategoryEntity.setMaterialTaskId(fxCategoryBean.getOverseasTaskId());
        return stickerCategoryEntity;
    }

    /**
     * 从输入流拷贝视频特效文件并安装
     * @param fxEntity            表示视频特效对象
     * @param fxId                表示原始文件名，用于生成保存的文件名
     * @param inputStream          表示输入流
     * @param totalLength          与下载状态一起判断是否需要拷贝
     * @param onDownloadListener 表示视频特效的进度监听
     * @return 返回目标文件路径
     */
    public String copyFxStream(FxEntity fxEntity, final String fxId, InputStream inputStream, final int totalLength, final FileDownloadListener onDownloadListener) {
        //判断输入路径已经创建完成的目标路径
        String filePath = prepareDownloadFile(fxEntity, totalLength, fxId, onDownloadListener);
        // prepareDownloadFile returns null only after it has called the listener itself, with
        // onFailed(651), onFailed(647) or onErrorMessage for an existing file. onFailed(649) is
        // then sent as well.
        if (filePath == null) {
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(649);
            }
            return null;
        }

        // Scales copy progress into 0-90 and remaps failure codes: 2 becomes 646 and any other
        // code becomes 653. Other callbacks pass straight through.
        FileDownloadListener listener = new FileDownloadListener() {
            @Override
            public void onComplete(String downLoadPath) {
                if (onDownloadListener != null) {
                    onDownloadListener.onComplete(downLoadPath);
                }
            }

            @Override
            public void onProgress(int percent) {
                if (onDownloadListener != null) {
                    int realPercent = (percent * 90) / 100;
                    onDownloadListener.onProgress(realPercent);
                }
            }

            @Override
            public void onErrorMessage(String downLoadPath) {
                if (onDownloadListener != null) {
                    onDownloadListener.onErrorMessage(downLoadPath);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                int code = errorCode == 2 ? 646 : 653;
                if (onDownloadListener != null) {
                    onDownloadListener.onFailed(code);
                }
            }
        };
        // The stream is written to the path from prepareDownloadFile. wrapDownloadListener builds
        // its zip path from the same fxId string and suffix rule, so the install listener unpacks
        // the same file the copy wrote.
        CopyUtils.copyFile(inputStream, filePath, wrapDownloadListener(fxEntity, fxId, listener));
        return filePath;
    }

    /**
     * With no entity there is nothing to record, so the plain listener is returned and only the
     * copy happens. Otherwise the install listener points at zipRoot/md5(filePath), plus
     * ".videofx" when filePath ends with it.
     */
    private FileDownloadListener wrapDownloadListener(FxEntity sticker, final String filePath, final FileDownloadListener onDownloadListener) {
        if (sticker == null) {
            return onDownloadListener;
        }
        String fileName = EncryptUtils.md5HexOfString(filePath);
        String zipRoot = ResourceUtils.getDownloadPath("videofx/zip");
        if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(zipRoot)) {
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(1033);
            }
            return null;
        }
        String zipName = filePath != null && filePath.endsWith(".videofx") ? fileName + ".videofx" : fileName;
        File file = new File(zipRoot, zipName);
        return createInstallListener(sticker,onDownloadListener,fileName,file);
    }

    /**
     * 准备下载创建目标文件
     *
     * @param fileEntity  必输 视频特效实体
     * @param filePath    与下载状态一起判断是否需要重新下载
     * @param fileName    必输 文件名字
     * @param onDownloadListener 进度回调监听
     * @return 返回文件地址
     */
    private String prepareDownloadFile(FxEntity fileEntity, int filePath, String fileName, final FileDownloadListener onDownloadListener) {
        // The int filePath argument (totalLength from copyFxStream) is checked against the
        // entity's download state by lacksFlag. A negative state is rejected with 647.
        if (null == fileEntity) {
            Debugger.logError("VideoFxManager", "fxEntity is null!");
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(651);
            }
            return null;
        }
        int downloadState = fileEntity.getDownloadState();
        if (downloadState < 0) {
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(647);
            }
            return null;
        }
        // When lacksFlag reports the flag is not missing, the effect counts as present: its stored
        // path is reported through onErrorMessage and no file is prepared.
        if (!BaseResourceManager.lacksFlag(downloadState, filePath)) {
            if (onDownloadListener != null) {
                onDownloadListener.onErrorMessage(fileEntity.getFilePath());
            }
            return null;
        }
        // For example, "glow.videofx" becomes md5("glow.videofx") + ".videofx", and a name without
        // that suffix becomes the bare hash.
        String saveName = EncryptUtils.md5HexOfString(fileName);
        if (fileName != null && fileName.endsWith(".videofx")) {
            saveName += ".videofx";
        }
        String zipRoot = ResourceUtils.getDownloadPath("videofx/zip");
        File file = new File(zipRoot, saveName);
        Debugger.logDebug("VideoFxManager", "orgFileName =" + fileName + "fileName =" + saveName + ",zipRoot =" + zipRoot + ", file.getAbsolutePath()=" + file.getAbsolutePath());
        // The zip directory is created if needed, then an empty target file. If createNewFile
        // fails, the error is only logged and the path is still returned.
        FileUtil.ensureDirectory(new com.coloros.common.utils.File(zipRoot));
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Debugger.logError("VideoFxManager", "e.getMessage() =" + e.getMessage());
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 检查配置文件里的内置特效配置
     * @param forceInit 表示是否强制重新初始化
     * @return 初始化成功返回true,失败返回false
     */
    public boolean initBuiltinFx(boolean forceInit) {
        // Runs when forced or when the table holds no built-in effects. A missing or empty asset
        // fails. A config that parses to no entries deletes every built-in row and counts as
        // success. Otherwise success means insertAll returned a non-null result.
        if (forceInit || FxTableHelper.getInstance().getBuiltinEffectCount() <= 0) {
            //如果是强制覆盖，需要重新检查
            String info = readAssetText("videofx", configPath);
            if (TextUtil.isEmpty(info)) {
                Debugger.logError("VideoFxManager", "checkBuiltinTransition parseBuiltinConfig failed!");
                return false;
            }
            List<FxEntity> builtInInfos = JsonUtil.fromJsonType(info, new TypeToken<List<FxEntity>>() {
            });
            if (builtInInfos == null || builtInInfos.isEmpty()) {
                FxTableHelper.getInstance().deleteAllBuiltinEffects();
                return true;
            } else {
                return FxTableHelper.getInstance().insertAll(builtInInfos) != null;
            }
        }
        return true;
    }
}
