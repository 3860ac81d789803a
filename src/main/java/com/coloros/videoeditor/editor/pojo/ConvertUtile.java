/*
 * Turns a list of picked media items into SimplePickerItem results for an IConvertUtileListion,
 * converting files first where needed. startConvert builds one ConvertFileInfo per usable item. It
 * marks videos for which hasLostAudioStream reports true and images that need a size change, and
 * it resolves their cache target paths. When something must be converted, convertNext walks
 * fileInfos: it handles images synchronously and hands videos to IFileConverter, resuming from
 * onConvertFinished. Past the end it calls reportResult, which calls onFinish or onError. With
 * nothing to convert, or no converter, normalImport reports the original files.
 */
package com.coloros.videoeditor.editor.pojo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.cache.CacheManager;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IConvertTimeoutListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConvertListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConverter;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.gallery.data.LocalMediaItem;
import com.coloros.videoeditor.gallery.data.LocalMixAlbum;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.data.WrapperMediaItem;
import com.coloros.videoeditor.gallery.util.MediaUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.PickerUtils;
import com.heytap.mediascanner.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 转换工具类
 */
public class ConvertUtile implements IConvertTimeoutListener,
        IFileConvertListener {

    /**
     * Supplies the application context for file checks and converter setup, and the context for
     * failure toasts.
     */
    private Context context;

    private boolean converting;
    /**
     * 包含需要转换的文件，保留原始文件（已经转换好的也包括）
     */
    protected ArrayList<ConvertFileInfo> fileInfos;
    /**
     * Position in fileInfos of the entry being processed. convertNext and onConvertFinished share
     * it, and onConvertFinished assumes the finished conversion belongs to this entry, so it must
     * not move while a video conversion is pending.
     */
    protected int index = 0;
    /**
     * Created lazily by initConverter and kept for later runs.
     */
    protected IFileConverter converter;
    protected IConvertUtileListion listener;
    private boolean hasReverseMedia = false;
    /**
     * Set when conversion starts; convertNext subtracts it from the current time to pass elapsed
     * milliseconds to reportResult.
     */
    protected long startTime = 0;
    /**
     * Bound to the main looper, so the failure toasts posted by reportResult run on the UI thread
     * whichever thread reportResult runs on.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Leaves listener null, and every listener call in this class is guarded by a null check.
     * Until setListener is called, onStart, onFinish, onError and onCancel are silently dropped.
     */
    public ConvertUtile(Context cthis) {
        context = cthis;
        fileInfos = new ArrayList<ConvertFileInfo>();
    }

    /**
     * 转换工具类的构造函数
     *
     * @param context  Context对象
     * @param listener IConvertUtileListion对象
     */
    public ConvertUtile(Context context,IConvertUtileListion listener) {
        this.context = context;
        fileInfos = new ArrayList<ConvertFileInfo>();
        this.listener = listener;
    }

    /**
     * 设置转换工具类监听器
     *
     * @param listener IConvertUtileListion对象
     */
    public void setListener(IConvertUtileListion listener) {
        this.listener = listener;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * A null list reports onError and stops. Otherwise fileInfos, index and the shared
     * picked-items list are reset before entries are built. Items that are null or have an empty
     * file path get no entry, so fileInfos can be shorter than ids.
     */
    public void startConvert(List<MediaItem> ids) {
        if (ids == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        int count = ids.size();
        fileInfos.clear();
        index = 0;
        PickerUtils.getPickedItems().clear();
        hasReverseMedia = false;
        ConvertCacheManager cache = (ConvertCacheManager) CacheManager.getInstance().getCache(
                "cache_convert");
        // Without a converter nothing can be converted, so the else branch falls back to
        // delivering the original files.
        if (initConverter()) {
            int convertCount = 0;
            for (int i = 0; i < count; i++) {
                MediaItem item = ids.get(i);
                if (item == null) {
                    continue;
                }
                // The wrapper supplies the label, tab index, album owner path and lat/long array
                // stored in the entry.
                WrapperMediaItem mediaItem = new WrapperMediaItem(item, 0,
                        LocalMixAlbum.mixAlbumPath);
                mediaItem.label = "recent_";
                String path = item.getFilePath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                ConvertFileInfo fileInfo = new ConvertFileInfo();
                fileInfo.sourcePath = path;
                fileInfo.fileSystemPath = item.getSubtitle();
                fileInfo.needConvert = false;
                fileInfo.converted = false;
                fileInfo.failed = false;
                fileInfo.mediaType = item.getMediaType();
                fileInfo.width = item.getWidth();
                fileInfo.height = item.getHeight();
                fileInfo.bitrate = item.getMediaTypeName();
                fileInfo.rotation = item.getRotationDefault();
                fileInfo.sizeBytes = item.getDuration();
                fileInfo.mixFlag = mediaItem.mTabIndex;
                fileInfo.prefix = mediaItem.label;
                fileInfo.mediaPath = mediaItem.mAlbumOwnerPath;
                double[] latLong = new double[2];
                mediaItem.mMediaItem.getLatLong(latLong);
                fileInfo.bounds = latLong;
                fileInfo.labelNames = item.getTags();
                // For videos the duration is read from the source file here; onConvertFinished may
                // later replace it with the converted file's duration.
                if (fileInfo.mediaType == 4) {
                    fileInfo.duration = FileConvertUtil.getVideoFileDuration(path);
                    String convertPath;
                    // When URI access is enabled and the item is a LocalMediaItem, the check runs
                    // on a URI built from its mediaId instead of the raw path. The source path is
                    // still what gets converted and used as the cache key.
                    if (AppUtil.getInstance().getAppGlobal().isUriAccessEnabled()
                            && item instanceof LocalMediaItem) {
                        convertPath = UriUtils.getExternalFilesUri(((LocalMediaItem) item).mediaId);
                    } else {
                        convertPath = path;
                    }
                    if (needsConvert(convertPath)) {
                        convertCount++;
                        fileInfo.needConvert = true;
                        // The cache lookup has three outcomes. An empty target path cancels the
                        // conversion and takes back the count. An existing target file marks the
                        // entry converted, so convertNext skips it and its file is reused.
                        // Otherwise the new target is registered with the cache before conversion.
                        if (useCache()) {
                            fileInfo.targetPath = cache.getCachePath(path);
                            if (TextUtil.isEmpty(fileInfo.targetPath)) {
                                Debugger.logError(ConvertUtile.class.getSimpleName(),
                                        "convert file path is invalid!");
                                fileInfo.needConvert = false;
                                convertCount--;
                            } else if (FileUtil.isPathExists(fileInfo.targetPath)) {
                                fileInfo.converted = true;
                            } else {
                                cache.addNewCacheFile(fileInfo.targetPath, 2);
                            }
                        }
                    }
                    if (!hasReverseMedia) {
                        hasReverseMedia = FileConvertUtil.hasLostAudioStream(path,
                                getContext().getApplicationContext());
                    }
                }
                // Images whose dimensions need a size change get a target from
                // generateCacheFilePath, with the same three outcomes as videos. This branch does
                // not consult useCache.
                if (fileInfo.mediaType == 2
                        && FileConvertUtil.needsSizeConvert(path,
                        fileInfo.width, fileInfo.height)) {
                    convertCount++;
                    fileInfo.needConvert = true;
                    fileInfo.targetPath = cache.generateCacheFilePath(path,
                            item.getSubtitle());
                    if (TextUtil.isEmpty(fileInfo.targetPath)) {
                        Debugger.logError(ConvertUtile.class.getSimpleName(),
                                "compress file path is invalid!");
                        fileInfo.needConvert = false;
                        convertCount--;
                    } else if (FileUtil.isPathExists(fileInfo.targetPath)) {
                        fileInfo.converted = true;
                    } else {
                        cache.addNewCacheFile(fileInfo.targetPath, 2);
                    }
                }
                fileInfos.add(fileInfo);
            }
            // convertCount still includes entries whose target already exists. Two videos needing
            // conversion, one already cached, give 2, so the converter path is taken and the
            // cached one is skipped inside convertNext.
            if (convertCount > 0) {
                if (listener != null) {
                    listener.onStart();
                }
                converting = true;
                // Both listeners must be registered before convertNext, because a started video
                // conversion reports back through onConvertFinished or onConvertTimeout.
                converter.setFileConvertListener(this);
                converter.setConvertorTimeoutListener(this);
                startTime = System.currentTimeMillis();
                // False means no asynchronous conversion is pending. Either the chain completed
                // synchronously, or a target directory could not be created; both are already
                // reported.
                convertNext();
            } else {
                // No entry needs work, so the originals are delivered; normalImport rebuilds
                // results from ids rather than from fileInfos.
                converting = false;
                normalImport(ids);
            }
        } else {
            Debugger.logError(ConvertUtile.class.getSimpleName(),
                    "File converter is null");
            normalImport(ids);
        }
    }

    /**
     * Walks fileInfos from index, recursing past entries that need no work, are already converted,
     * lack a path, are images, or whose video conversion failed to start. It returns true only
     * after starting a video conversion, whose result arrives in onConvertFinished. When index
     * reaches the end, it resets index and calls reportResult. Recursion depth grows with each run
     * of entries handled synchronously.
     */
    protected boolean convertNext() {
        if (index >= fileInfos.size()) {
            Debugger.logDebug(ConvertUtile.class.getSimpleName(),
                    "All reverse convert complete");
            index = 0;
            long time = System.currentTimeMillis() - startTime;
            reportResult(time);
            return false;
        }
        ConvertFileInfo fileInfo = fileInfos.get(index);
        if (fileInfo == null) {
            Debugger.logError(ConvertUtile.class.getSimpleName(),"fileInfo is null!");
            index++;
            return convertNext();
        }
        if (fileInfo.needConvert) {
            // Entries whose target already exists fail this test and are skipped by the else
            // branch below.
            if (!fileInfo.needConvert || !fileInfo.converted) {
                String srcPath = fileInfo.sourcePath;
                String dstPath = fileInfo.targetPath;
                int mediaType = fileInfo.mediaType;
                Debugger.logError("ConvertUtile", "convertMediaFile srcFile: "
                        + srcPath + " dstFile: " + dstPath);
                if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(dstPath)) {
                    if (mediaType == 4) {// 视频
                        // The parent directory is the part of dstPath before its last '/', so
                        // a/b/c.mp4 gives a/b, which is created when absent. dstPath must contain
                        // a '/', since lastIndexOf would return -1 and substring would throw.
                        String parentFilePath = dstPath.substring(0,
                                dstPath.lastIndexOf('/'));
                        if (!FileUtil.isFileExist(parentFilePath)) {
                            boolean mkdirs = false;
                            Debugger.logDebug("ConvertUtile", "Reverse directory is not exist!");
                            File file = new File(parentFilePath);
                            mkdirs = file.mkdirs();
                            if (!mkdirs) {
                                Debugger.logError("ConvertUtile",
                                        "Reverse directory make failed!");
                                // Reports the error and returns without advancing index, so the
                                // caller sees false.
                                if (listener != null) {
                                    listener.onError();
                                }
                                return false;
                            }
                        }
                        // The code treats a result of 0 as a started conversion: it falls through
                        // to return true without advancing index, leaving onConvertFinished to
                        // continue.
                        int result = converter.convertFile(srcPath, dstPath,
                                0f, Long.MAX_VALUE, false, true, true);
                        // On a nonzero result, any target file present after a 50 ms pause is
                        // deleted and the entry is marked failed. The walk then moves on
                        // synchronously.
                        if (result != 0) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                            boolean pathExists = FileUtil
                                    .isPathExists(dstPath);
                            if (pathExists) {
                                File file = new File(dstPath);
                                file.delete();
                            }
                            if (index < fileInfos.size()) {
                                fileInfos.get(index).failed = true;
                            }
                            index++;
                            return convertNext();
                        }
                    } else if (mediaType == 2) {// 图片
                        // Compression runs synchronously and its outcome is not checked, so image
                        // entries are never marked failed.
                        BitmapUtils.compressImage(srcPath, 3840, 3840, dstPath);
                        index++;
                        return convertNext();
                    }
                } else {
                    // An entry missing its source or target path is skipped without being marked
                    // failed, so reportResult still includes it.
                    Debugger.logError("ConvertUtile", "File path is invalid!");
                    index++;
                    return convertNext();
                }
            } else {
                index++;
                return convertNext();
            }
        } else {
            index++;
            return convertNext();
        }
        return true;
    }

    /**
     * Builds one SimplePickerItem per entry in fileInfos order, dropping only entries that needed
     * conversion and failed. Entries marked for conversion report targetPath as path and keep the
     * source as srcFilePath; the others report the source for both.
     */
    protected void reportResult(long time) {
        int count = fileInfos.size();
        ArrayList<SimplePickerItem> result = new ArrayList<SimplePickerItem>();
        int cancel = 0;
        for (int i = 0; i < count; i++) {
            ConvertFileInfo fileInfo = fileInfos.get(i);
            SimplePickerItem info = new SimplePickerItem();
            // Media type 4 maps to 0 and every other type to 1, the same mapping normalImport
            // uses.
            info.mediaType = fileInfo.mediaType == 4 ? 0 : 1;
            info.duration = fileInfo.duration;
            info.width = fileInfo.width;
            info.height = fileInfo.height;
            if (fileInfo.needConvert) {
                info.path = fileInfo.targetPath;
            } else {
                info.path = fileInfo.sourcePath;
            }
            // For non-video entries that isRotated90or270 reports as rotated, width and height are
            // swapped: 4000x3000 becomes 3000x4000.
            if (info.mediaType == 1
                    && MediaUtils.isRotated90or270(fileInfo.rotation)) {
                int curtWidth = info.width;
                info.width = info.height;
                info.height = curtWidth;
            }
            info.srcFilePath = fileInfo.sourcePath;
            info.fileSystemPath = fileInfo.fileSystemPath;
            info.needConvert = !TextUtil.isEmpty(fileInfo.targetPath);
            info.labelNames = fileInfo.labelNames;
            if (fileInfo.needConvert && fileInfo.failed) {
                cancel++;
            } else {
                result.add(info);
            }
        }
        // The toast compares failures with all entries, including ones never converted. With 3
        // entries and 1 failure, the partial-failure toast shows and 2 items are delivered. With 1
        // entry that failed, the full-failure toast shows and, with nothing left, onError follows.
        if (cancel > 0) {
            if (cancel >= fileInfos.size()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScreenUtils.showToast(getContext(),
                                R.string.picker_convert_failed);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScreenUtils.showToast(getContext(),
                                R.string.picker_some_convert_failed);
                    }
                });
            }
        }
        if (!result.isEmpty()) {
            deliverItems(result);
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Delivers the original files without touching fileInfos. Unlike startConvert it skips only
     * null items, so an item with an empty path is still delivered. Video duration is read from
     * the file path.
     */
    private void normalImport(List<MediaItem> ids) {
        Debugger.logDebug(ConvertUtile.class.getSimpleName(), "normalImport");
        PickerUtils.getPickedItems().clear();
        ArrayList<SimplePickerItem> result = new ArrayList<SimplePickerItem>();
        for (int i = 0; i < ids.size(); i++) {
            MediaItem item = ids.get(i);
            if (item == null)
                continue;
            SimplePickerItem info = new SimplePickerItem();
            info.path = item.getFilePath();
            info.srcFilePath = item.getFilePath();
            info.fileSystemPath = item.getSubtitle();
            info.width = item.getWidth();
            info.height = item.getHeight();
            info.mediaType = item.getMediaType() == 4 ? 0 : 1;
            info.needConvert = false;
            if (info.mediaType == 0) {
                info.duration = FileConvertUtil.getVideoFileDuration(info.path);
            }
            if (info.mediaType == 1
                    && MediaUtils.isRotated90or270(item.getRotationDefault())) {
                int width = info.width;
                info.width = info.height;
                info.height = width;
            }
            info.labelNames = item.getTags();
            result.add(info);
        }
        deliverItems(result);
    }

    /**
     * 发送item给外面
     *
     * @param items 选取项列表
     */
    public void deliverItems(ArrayList<SimplePickerItem> items) {
        if (listener != null) {
            listener.onFinish(items);
        }
    }

    /**
     * A video needs conversion exactly when hasLostAudioStream reports true for the given path or
     * URI; subclasses can override the rule.
     */
    protected boolean needsConvert(String uri) {
        return FileConvertUtil.hasLostAudioStream(uri,
                getContext().getApplicationContext());
    }

    /**
     * Creates the converter once and reuses it on later runs, so initConvertor runs only on a
     * freshly created converter. It returns false when the engine context or the created converter
     * is null, which makes startConvert fall back to normalImport.
     */
    protected boolean initConverter() {
        if (converter != null) {
            return true;
        }
        EditorEngineGlobalContext engine = EditorEngineGlobalContext
                .getInstance();
        if (engine == null) {
            return false;
        }
        converter = engine.createFileConverter();
        if (converter != null) {
            converter.initConvertor(getContext().getApplicationContext());
        }
        return converter != null;
    }

    @Override
    public void onConvertTimeout(String uri) {
        if (converter != null) {
            converter.cancelConvert();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onConvertFinished(String convertedUri, int err) {
        ConvertFileInfo fileInfo = null;
        if (index < fileInfos.size()) {
            fileInfo = fileInfos.get(index);
        }
        Debugger.logDebug("ConvertUtile", "convertComplete:" + err);
        if (err == 0) {
            if (fileInfo != null) {
                long duration = FileConvertUtil
                        .getVideoFileDuration(convertedUri);
                if (duration > 0) {
                    fileInfo.duration = duration;
                }
            }
        } else {
            if (fileInfo != null) {
                fileInfo.failed = true;
            }
        }
        index++;
        convertNext();
    }

    @Override
    public void onConvertProgress(int progress) {

    }

    /**
     * Only the video branch of startConvert consults this; true makes it take target paths from
     * the convert cache.
     */
    protected boolean useCache() {
        return true;
    }

    /**
     * 该内部类表示转换的文件信息
     */
    protected class ConvertFileInfo {

        /**
         * 原始文件路径
         */
        public String sourcePath;
        /**
         * 转换后的文件路径
         */
        public String targetPath;
        /**
         * 是否需要转换
         */
        public boolean needConvert;
        /**
         * 转换后的文件已存在标识
         */
        public boolean converted;
        /**
         * 转换失败标识
         */
        public boolean failed;
        /**
         * 媒体文件类型
         */
        public int mediaType;
        /**
         * 媒体文件时长
         */
        public long duration;
        /**
         * 媒体文件宽度
         */
        public int width;
        /**
         * 媒体文件高度
         */
        public int height;
        /**
         * 媒体文件前缀
         */
        public String prefix;

        /**
         * Album owner path taken from the wrapper item.
         */
        public Path mediaPath;
        /**
         * 经纬度
         */
        public double[] bounds;

        /**
         * The item's tags, passed through to the result unchanged.
         */
        public ArrayList<String> labelNames;

        public long sizeBytes;

        public String bitrate;

        /**
         * reportResult uses this to decide whether width and height are swapped.
         */
        public int rotation;

        /**
         * The item's subtitle. It also serves as the second argument when an image's cache path is
         * generated, and is copied to the result.
         */
        public String fileSystemPath;

        public int mixFlag = 0;
    }

}
