/*
 * Prepares a list of media items for editing by converting the ones that need it into cache files,
 * one at a time. The constructor builds a ConvertInfo for each item and decides whether it needs
 * conversion: type 4 items are checked with FileConvertUtil.needConvert, and type 2 items with a
 * size check. It also sets the cache output path. convertAll then walks the list by currentIndex.
 * It skips items that need no work or already have output, compresses type 2 items in place, and
 * hands type 4 items to the engine converter. When the converter's onConvertFinished callback
 * fires, it records the outcome and resumes the walk on a thread-pool job. After the last item,
 * the ConvertListener receives the whole list, so set the listener before calling convertAll.
 */
package com.coloros.videoeditor.editor.guest;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.cache.CacheManager;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IConvertTimeoutListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConvertListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConverter;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.gallery.data.LocalMediaItem;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.heytap.mediascanner.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Help to convert file by gop or size
 */
public class FileConvertHelper implements IConvertTimeoutListener, IFileConvertListener {
    private static final String TAG = "FileConvertHelper";

    /**
     * Built once in the constructor; the same instance is updated in place, returned by convertAll
     * and passed to the listener.
     */
    private List<ConvertInfo> convertInfos;
    /**
     * Index of the item being processed. convertNext and onConvertFinished share it, so only one
     * engine conversion is in flight at a time.
     */
    private int currentIndex = 0;

    /**
     * Created lazily by prepareConvertor and reused by later convertAll calls.
     */
    private IFileConverter convertor;
    private long startTime = 0;
    private boolean hasFailure = false;
    private AtomicInteger counter = new AtomicInteger();
    private ConvertListener listener;

    public FileConvertHelper(List<MediaItem> itemList) {
        convertInfos = buildConvertList(itemList);
    }

    /**
     * A null list yields an empty list. Null items and items with an empty path are dropped, so
     * the result can be shorter than the input and its indices need not match the input's.
     */
    private List<ConvertInfo> buildConvertList(List<MediaItem> itemList) {
        List<ConvertInfo> result = new ArrayList<>();
        if (itemList == null) {
            Debugger.e(TAG, "itemListToConvertList item list is null");
            return result;
        }
        Debugger.info(TAG, "itemListToConvertList mediaItemList.size = " + itemList.size());
        for (MediaItem item : itemList) {
            ConvertInfo convertInfo = toConvertInfo(item);
            if (convertInfo != null) {
                result.add(convertInfo);
            }
        }
        Debugger.info(TAG, "itemListToConvertList result.size = " + result.size());
        return result;
    }

    private ConvertInfo toConvertInfo(MediaItem item) {
        if (item == null) {
            return null;
        }
        String filePath = item.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        ConvertInfo fileInfo = new ConvertInfo();
        fileInfo.srcFilePath = filePath;
        fileInfo.needConvert = false;
        fileInfo.convertFileExists = false;
        fileInfo.convertFailed = false;
        fileInfo.mediaType = item.getMediaType();
        fileInfo.width = item.getWidth();
        fileInfo.height = item.getHeight();
        fileInfo.mimeType = item.getMediaTypeName();
        fileInfo.fileSize = (item instanceof LocalMediaItem) ? ((LocalMediaItem) item).size : 0;
        fileInfo.labelNames = item.getTags();
        // Type 4 items are probed as video files. The duration comes from the source file, and a
        // type 2 item keeps duration 0.
        if (fileInfo.mediaType == 4) {
            ConvertCacheManager reverseCache = (ConvertCacheManager) CacheManager.getInstance()
                    .getCache("cache_convert");
            fileInfo.duration = FileConvertUtil.getVideoFileDuration(filePath);
            String source = filePath;
            // When URI access is required, the need-convert check for a local item uses a content
            // URI built from mediaId rather than the raw path.
            if (AppUtil.getInstance().getAppGlobal().isUriAccessRequired() && (item instanceof LocalMediaItem)) {
                LocalMediaItem localMediaItem = (LocalMediaItem) item;
                source = UriUtils.getExternalFilesUri(localMediaItem.mediaId);
            }
            boolean isReverseNeeded = FileConvertUtil.needConvert(source,
                    BaseApplication.getInstance().getContext());
            if (isReverseNeeded) {
                fileInfo.needConvert = true;
                // If no cache path can be produced, needConvert is cleared so the item passes
                // through unconverted. If the cache file already exists, convertFileExists makes
                // convertNext skip it.
                fileInfo.convertFilePath = reverseCache.getCachePath(filePath);
                if (TextUtil.isEmpty(fileInfo.convertFilePath)) {
                    Debugger.e(TAG, "convert file path is invalid!");
                    fileInfo.needConvert = false;
                } else if (FileUtil.isPathExists(fileInfo.convertFilePath)) {
                    Debugger.info(TAG,
                            "transMediaItemToFileInfo isConvertFileExist:" + fileInfo.convertFilePath);
                    // File already reversed
                    fileInfo.convertFileExists = true;
                }
            }
            if (!hasFailure
                    && FileConvertUtil.hasLostAudioStream(filePath,
                    BaseApplication.getInstance().getContext())) {
                hasFailure = true;
            }
        }
        // Type 2 items needing a size change get a cache path from the source path and the item's
        // subtitle, with the same empty-path and existing-file handling as type 4.
        if (fileInfo.mediaType == 2
                && FileConvertUtil.needsSizeConvert(filePath, fileInfo.width, fileInfo.height)) {
            fileInfo.needConvert = true;
            ConvertCacheManager compressCache = (ConvertCacheManager) CacheManager.getInstance()
                    .getCache("cache_convert");
            fileInfo.convertFilePath = compressCache.generateCacheFilePath(filePath,
                    item.getSubtitle());
            if (TextUtil.isEmpty(fileInfo.convertFilePath)) {
                Debugger.e(TAG, "compress file path is invalid!");
                fileInfo.needConvert = false;
            } else if (FileUtil.isPathExists(fileInfo.convertFilePath)) {
                // converted file already exists
                fileInfo.convertFileExists = true;
            }
        }
        return fileInfo;
    }

    @Override
    public void onConvertProgress(int progress) {
        // Not need to do right now
    }

    /**
     * Returns as soon as the first engine conversion starts, so entries in the returned list can
     * still change until the listener fires. If nothing needs engine conversion, the listener is
     * called before this returns.
     */
    public List<ConvertInfo> convertAll() {
        startTime = System.currentTimeMillis();
        prepareConvertor();
        convertNext();
        return convertInfos;
    }

    /**
     * Registers this helper as both the file-convert and timeout listener, so the engine's
     * completion callback drives the walk forward.
     */
    private boolean prepareConvertor() {
        if (convertor != null) {
            return true;
        }
        EditorEngineGlobalContext engine = EditorEngineGlobalContext.getInstance();
        if (engine == null) {
            return false;
        }
        convertor = engine.createFileConverter();
        convertor.initConvertor(BaseApplication.getInstance().getContext());
        convertor.setFileConvertListener(this);
        convertor.setConvertorTimeoutListener(this);
        return convertor != null;
    }

    private void notifyConvertListener() {
        if (listener != null) {
            listener.onConvertFinished(convertInfos);
        }
    }

    /**
     * convert file
     *
     * @return true if convert started, else false
     */
    private boolean convertNext() {
        // Past the end, the index resets to 0 so a later convertAll starts from the first item,
        // and the listener is notified once.
        if (currentIndex >= convertInfos.size()) {
            Debugger.info(TAG, "All reverse convert complete");
            currentIndex = 0;
            notifyConvertListener();
            return false;
        }
        ConvertInfo info = convertInfos.get(currentIndex);
        if (info == null) {
            Debugger.e(TAG, "fileInfo is null!");
            currentIndex++;
            return convertNext();
        }
        // Items not needing conversion, or whose output already exists, are skipped without
        // touching the engine.
        if (!info.needConvert || (info.needConvert && info.convertFileExists)) {
            currentIndex++;
            return convertNext();
        } else {
            String srcFile = info.srcFilePath;
            String dstFile = info.convertFilePath;
            int mediaType = info.mediaType;
            Debugger.info(TAG, "convertGOPFile srcFile: " + srcFile + " dstFile: " + dstFile);
            if (TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(dstFile)) {
                Debugger.e(TAG, "File path is invalid!");
                currentIndex++;
                return convertNext();
            }

            if (mediaType == 4) {
                // Parent directory of the output, taken up to the last '/'. For example,
                // "/data/cache/a.mp4" gives "/data/cache".
                String parentPath = dstFile.substring(0, dstFile.lastIndexOf('/'));
                if (!FileUtil.isFileExist(parentPath)) {
                    Debugger.info(TAG, "Reverse directory is not exist!");
                    boolean isMkdirSuccess = new File(parentPath).mkdirs();
                    // On failure the item is marked failed and the loop continues with the next item.
                    if (!isMkdirSuccess) {
                        Debugger.e(TAG, "Reverse directory make failed!");
                        info.convertFailed = true;
                        currentIndex++;
                        return convertNext();
                    }
                }

                // A nonzero return means the conversion did not start. A zero return falls through
                // to return true and pauses the walk until onConvertFinished.
                int convertResult = convertor.convertFile(srcFile, dstFile, 0, Long.MAX_VALUE,
                        false, true, true);
                if (convertResult != 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignore) {
                    }
                    // Any file left at dstFile is deleted so a later run does not treat it as an
                    // existing converted file and skip the item.
                    if (FileUtil.isPathExists(dstFile)) {
                        new File(dstFile).delete();
                    }
                    if (currentIndex < convertInfos.size()) {
                        convertInfos.get(currentIndex).convertFailed = true;
                    }
                    currentIndex++;
                    return convertNext();
                }
            } else if (mediaType == 2) {
                // Image compression runs synchronously on the current thread and the walk moves
                // straight on; convertFailed is never set for images.
                BitmapUtils
                        .compressImage(srcFile, 3840,
                                3840, dstFile);
                currentIndex++;
                return convertNext();
            }
        }
        // Reached only after an engine conversion has started; the walk resumes in
        // onConvertFinished.
        return true;
    }

    /**
     * Applies the engine result to the item at currentIndex. On result 0, the duration is re-read
     * from the output file and kept only if positive; on any other result, the item is marked
     * failed. It then advances the index and continues the walk on a thread-pool job instead of
     * inside this callback.
     */
    @Override
    public void onConvertFinished(String outPutFileName, int result) {
        ConvertInfo gopFile = null;
        if (currentIndex < convertInfos.size()) {
            gopFile = convertInfos.get(currentIndex);
        }
        Debugger.info(TAG, "convertComplete:" + result + ",outPutFileName:" + outPutFileName);
        if (result == 0) {
            if (gopFile != null) {
                long duration = FileConvertUtil.getVideoFileDuration(outPutFileName);
                if (duration > 0) {
                    gopFile.duration = duration;
                }
            }
        } else if (gopFile != null) {
            gopFile.convertFailed = true;
        }
        currentIndex++;

        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                Debugger.d(TAG, "convertGOPFile");
                convertNext();
                return null;
            }
        });
    }

    /**
     * Releases the engine converter and detaches this helper as its file-convert listener so no
     * later completion callback reaches it.
     */
    public void release() {
        if (convertor == null) {
            return;
        }
        convertor.release();
        convertor.setFileConvertListener(null);
    }

    public void setConvertListener(ConvertListener l) {
        this.listener = l;
    }

    /**
     * Timeouts are ignored; progress through the list depends only on onConvertFinished.
     */
    @Override
    public void onConvertTimeout(String fileName) {
        // Not need to do right now
    }

    /**
     * callback when convert finished
     */
    public interface ConvertListener {
        void onConvertFinished(List<ConvertInfo> infos);
    }
}
