/*
 * Manages video files cached in a videoCache folder under the app cache dir, and ties them to
 * draft records in a database table reached through CacheDbManager. Newly produced files are
 * queued with a type flag. When a draft is saved or stashed, dealWithCacheData gathers the
 * timeline's reverse-play paths, then either records them against the draft or deletes those no
 * record references, and finally flushes queued files of that type. A file counts as alive only
 * while some record names its path. smartDelete, checkCacheFiles and deleteDraftCache use that
 * rule to remove files and records when the folder grows too large or a draft goes away.
 */
package com.coloros.videoeditor.cache.manager;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.base.room.entity.VideoCacheEntity;
import com.coloros.videoeditor.base.room.helper.VideoCacheTableHelper;
import com.coloros.videoeditor.cache.CacheDbManager;
import com.coloros.videoeditor.cache.base.ICache;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.util.DraftUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConvertCacheManager implements ICache {
    /**
     * Null until the folder exists or has been created; methods that need it call initCacheDir
     * again to retry.
     */
    private String cacheDir;
    /**
     * Files produced since the last flush, with their type; reads and writes happen under lock.
     */
    private List<CacheFileInfo> newCacheFiles = new ArrayList<>();
    /**
     * Guards newCacheFiles only; the database and file operations elsewhere run without it.
     */
    private Object lock = new Object();

    public ConvertCacheManager() {
        initCacheDir();
    }

    private void initCacheDir() {
        String sdCardPath = FileUtil.getCacheDirPath();
        if (TextUtils.isEmpty(sdCardPath)) {
            Debugger.logError("ConvertCacheManager", "cacheDir is null");
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append(sdCardPath).append(File.SEPARATOR)
                .append("videoCache");
        File convertDir = new File(path.toString());
        // A failed mkdirs leaves cacheDir null rather than pointing at a missing folder.
        if (!convertDir.exists() && !convertDir.mkdirs()) {
            Debugger.logError("ConvertCacheManager", "Failed to create convert dir: " + path.toString());
            return;
        }
        cacheDir = convertDir.getAbsolutePath();
    }

    public void addNewCacheFile(String cachePath, int type) {
        if (TextUtils.isEmpty(cachePath)) {
            Debugger.logDebug("ConvertCacheManager", "addDraftNewCacheFile, cachePath is null!");
            return;
        }
        // The list is shared with processNewCacheFiles, which iterates and removes under the same
        // lock.
        synchronized (lock) {
            newCacheFiles.add(new CacheFileInfo(cachePath, type));
        }
    }

    // 删掉对应type类型的缓存
    public void processNewCacheFiles(int type) {
        // Rejects a type with neither flag bit set, e.g. 0 or 4. A value such as 3 passes, but the
        // loop below then matches only entries stored with exactly 3.
        if ((type & (CacheFileInfo.TYPE_NOT_FINISHED_CACHE_FILE | CacheFileInfo.TYPE_FINISHED_CACHE_FILE)) == 0) {
            Debugger.logError("ConvertCacheManager", "dealWithNewCacheFile, type =" + type);
            return;
        }
        synchronized (lock) {
            // 删除对应type的临时缓存
            for (Iterator<CacheFileInfo> it = newCacheFiles.iterator(); it.hasNext(); ) {
                CacheFileInfo cacheFileExt = it.next();
                if (cacheFileExt.getType() == type) {
                    Debugger.logDebug("ConvertCacheManager", "checkTempCacheFile, CachePath =" + cacheFileExt.getPath());
                    // The file is deleted only when no database record references it, yet the
                    // entry leaves the queue either way, so a referenced file stays on disk.
                    deleteCacheFile(cacheFileExt.getPath());
                    it.remove();
                }
            }
        }
    }

    // 草稿 暂存或者保存草稿时处理缓存 存储和清理缓存
    public void dealWithCacheData(String draftPath, boolean isSaveToDb, ITimeline timeline, int type) {
        Debugger.logDebug("ConvertCacheManager", "dealWithCacheData, saveStatus = " + isSaveToDb + ", draftPath = " + draftPath);
        if (timeline == null) {
            return;
        }
        Set<String> portraitCachePathSet = new HashSet<>();
        Set<String> reverseCachePathSet = new HashSet<>();
        // 收集倒放缓存文件路径
        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            IVideoTrack videoTrack = timeline.getVideoTrack(i);
            if (null == videoTrack) {
                continue;
            }
            for (int j = 0; j < videoTrack.getClipCount(); j++) {
                IVideoClip videoClip = (IVideoClip) videoTrack.getClip(j);
                if (videoClip == null) {
                    continue;
                }
                // 统计reverse状态的视频路径到Set集合中。
                if (videoClip.isReversePlay() && !TextUtils.isEmpty(videoClip.getReversePath())) {
                    // Only clips marked for reverse play with a non-empty reverse path contribute,
                    // and the Set drops duplicates when several clips share one reversed file.
                    reverseCachePathSet.add(videoClip.getReversePath());
                }
            }
        }
        //如果是保存,插入数据库,没有存储那么删除缓存
        if (isSaveToDb) {
            saveCacheData(draftPath, portraitCachePathSet, reverseCachePathSet, type);
        } else {
            // Without saving, a path is deleted only if no record from an earlier save still
            // refers to it.
            for (String portrait : portraitCachePathSet) {
                if (!isCacheAlive(portrait)) {
                    FileUtil.deleteFile(portrait, true);
                }
            }
            for (String reverse : reverseCachePathSet) {
                if (!isCacheAlive(reverse)) {
                    FileUtil.deleteFile(reverse, true);
                }
            }
        }
        // Runs on both branches, so queued files of this type are cleared after every save or
        // stash.
        processNewCacheFiles(type);
    }

    // 保存草稿缓存
    private void saveCacheData(String draftPath, Set<String> portraitCachePathSet, Set<String> reverseCachePathSet, int type) {
        // Every database step here depends on the helper registered under cache_convert during
        // CacheManager setup; when it is absent, nothing is saved.
        VideoCacheTableHelper videoCacheTableHelper = (VideoCacheTableHelper) CacheDbManager.getInstance().getHelper("cache_convert");
        if (videoCacheTableHelper == null) {
            Debugger.logDebug("ConvertCacheManager", "saveCacheData, helper is null!");
            return;
        }
        if (TextUtils.isEmpty(draftPath)) {
            Debugger.logDebug("ConvertCacheManager", "saveCacheData, draftPath is null!");
            return;
        }
        // Only the finished type is recorded; other types return here after the helper and path
        // checks.
        if (type != CacheFileInfo.TYPE_FINISHED_CACHE_FILE) {
            return;
        }
        DraftEntity draftEntity = DraftDataManager.getInstance().getDraft(draftPath);
        if (draftEntity == null) {
            Debugger.logDebug("ConvertCacheManager", "saveCacheData, draftEntity is null!");
            return;
        }
        // Existing records for this draft get the draft's timestamp before the new ones are
        // inserted.
        long lastModified = draftEntity.getLastModifiedTime();
        // 更新草稿的最后修改时间，缓存是跟着草稿实体的！
        videoCacheTableHelper.updateLastModified(draftPath, lastModified);
        List<VideoCacheEntity> cacheEntities = new ArrayList<>();
        //保存人像缓存
        for (String portrait : portraitCachePathSet) {
            // Tag 1 marks portrait entries and tag 2 marks reverse entries in the record's cache
            // type.
            cacheEntities.add(buildCacheEntity(draftPath, portrait, lastModified, 1));
        }

        //保存倒序缓存
        for (String reverse : reverseCachePathSet) {
            cacheEntities.add(buildCacheEntity(draftPath, reverse, lastModified, 2));
        }
        //插入数据库
        videoCacheTableHelper.insertAll(cacheEntities);
    }

    //创建缓存实体对应,用于存储数据库
    private VideoCacheEntity buildCacheEntity(String cachePath, String draftPath, long lastModified, int cacheType) {
        // Returns null unless a file exists at the first argument and the second path exists. The
        // first argument becomes the cache path and the second the draft path.
        if (!FileUtil.isFileExist(cachePath) || !FileUtil.isPathExists(draftPath)) {
            return null;
        }
        VideoCacheEntity cacheEntity = new VideoCacheEntity();
        // 缓存实体的最后修改时间和草稿的最后修改时间对应！
        cacheEntity.setLastModified(lastModified);
        cacheEntity.setCachePath(cachePath);
        cacheEntity.setDraftPath(draftPath);
        cacheEntity.setCacheType(cacheType);
        return cacheEntity;
    }

    // 智能清理
    public void smartDelete() {
        // 838860800 bytes is 800 × 1024 × 1024; at or below that size nothing is touched.
        if (getAllCacheFileSize() <= 838860800L) {
            return;
        }
        // 先检查所有的缓存文件，无效的就删除
        checkCacheFiles();
        // 重新统计文件大小
        long currentSize = getAllCacheFileSize();
        if (currentSize <= 838860800L) {
            return;
        }
        // 如果还是超出阈值，就按照数据库中的缓存记录依次删除
        List<VideoCacheEntity> videoCacheEntities = getAllCacheEntities();
        // With no records, this pass has nothing further to free.
        if (null == videoCacheEntities || 0 == videoCacheEntities.size()) {
            Debugger.logError("ConvertCacheManager", "Cache files is null");
            return;
        }
        long cleanedByte = 0;
        // Records are visited in the order queryAllCache returns them. For each record whose
        // draft-path field names an existing file, that file is deleted. If the file had bytes or
        // is now gone, records with that path as their cache path are removed.
        for (VideoCacheEntity videoCacheEntity : videoCacheEntities) {
            if (videoCacheEntity != null && FileUtil.isPathExists(videoCacheEntity.getDraftPath())) {
                File cachedFile = new File(videoCacheEntity.getDraftPath());
                long length = cachedFile.length();
                FileUtil.deleteFile(cachedFile);
                if (length > 0 || !cachedFile.exists()) {
                    deleteCacheByPath(videoCacheEntity.getDraftPath());
                    cleanedByte += length;
                    // 剩余缓存低于400M时退出清理
                    if (cleanedByte > (currentSize - 419430400L)) {
                        // 419430400 is 400 × 1024 × 1024. Example: with 900 MiB left after the
                        // check, cleaning stops once more than 500 MiB has been freed.
                        break;
                    }
                }
            }
        }
        Debugger.logDebug("ConvertCacheManager", "smartDelete cleanedByte = " + cleanedByte);
    }

    // 查询所有的缓存记录
    private List<VideoCacheEntity> getAllCacheEntities() {
        VideoCacheTableHelper videoCacheTableHelper = (VideoCacheTableHelper) CacheDbManager.getInstance().getHelper("cache_convert");
        if (videoCacheTableHelper == null) {
            return null;
        }
        return videoCacheTableHelper.queryAllCache();
    }


    // 删除草稿对应的缓存记录和缓存文件
    public void deleteDraftCache(String draftPath) {
        if (TextUtils.isEmpty(draftPath)) {
            Debugger.logError("ConvertCacheManager", "delete draftPath is null!");
            return;
        }
        VideoCacheTableHelper videoCacheTableHelper = (VideoCacheTableHelper) CacheDbManager.getInstance().getHelper("cache_convert");
        if (videoCacheTableHelper == null) {
            return;
        }
        // 查询草稿中所有的缓存对应记录
        List<VideoCacheEntity> videoCacheEntities = videoCacheTableHelper.queryByDraftPath(draftPath);
        // Nothing is deleted when the draft has no records; otherwise the records read here supply
        // the paths for the file pass below.
        if (null == videoCacheEntities || 0 == videoCacheEntities.size()) {
            Debugger.logDebug("ConvertCacheManager", "delete videoCacheEntities is null!");
            return;
        }
        // 从数据库删除草稿中所有的缓存对应记录
        videoCacheTableHelper.deleteCacheByDraftPath(draftPath);
        // 删除所有的缓存文件对应实体
        for (VideoCacheEntity videoCacheEntity : videoCacheEntities) {
            // Runs after this draft's records are deleted, so a file survives only if a record of
            // another draft still names its path.
            deleteCacheFile(videoCacheEntity.getDraftPath());
        }
    }

    // 缓存不再被数据库记录引用时删除缓存文件
    private boolean deleteCacheFile(String cachePath) {
        // Returns false when the path is still referenced; otherwise it returns the result of the
        // delete call.
        if (!isCacheAlive(cachePath)) {
            Debugger.logDebug("ConvertCacheManager", "delete cachePath = " + cachePath);
            return FileUtil.deleteFile(cachePath, true);
        }
        return false;
    }

    // 根据转码和倒序路径删除在数据库中缓存
    private boolean deleteCacheByPath(String cachePath) {
        if (TextUtils.isEmpty(cachePath)) {
            Debugger.logError("ConvertCacheManager", "deleteCacheByCachePath cachePath is null!");
            return false;
        }
        VideoCacheTableHelper videoCacheTableHelper = (VideoCacheTableHelper) CacheDbManager.getInstance().getHelper("cache_convert");
        if (videoCacheTableHelper == null) {
            return false;
        }
        // Returns true once the delete is issued; the helper's own outcome is not reported.
        videoCacheTableHelper.deleteByCachePath(cachePath);
        return true;
    }


    // 检查所有缓存的合法性
    public void checkCacheFiles() {
        // 没有缓存目录，直接返回
        if (TextUtils.isEmpty(cacheDir)) {
            // A folder that could not be created earlier is retried here before giving up.
            initCacheDir();
            if (TextUtils.isEmpty(cacheDir)) {
                Debugger.logError("ConvertCacheManager", "checkCacheFile mVideoCacheDir is null!");
                return;
            }
        }
        File cacheDirFile = new File(cacheDir);
        // 获取所有的文件
        File[] cacheFiles = cacheDirFile.listFiles();
        if (null == cacheFiles) {
            Debugger.logError("ConvertCacheManager", "checkCacheFile cacheFiles is null!");
            return;
        }
        // 判断每一个文件是否合法
        for (File cacheFile : cacheFiles) {
            // Every entry in the folder whose absolute path no record references is deleted; with
            // no helper registered, that is every entry.
            if (!isCacheAlive(cacheFile.getAbsolutePath())) {
                FileUtil.deleteFile(cacheFile);
            }
        }
    }

    /**
     * True only when at least one record has this exact cache path. An empty path or an
     * unregistered helper counts as unreferenced, so callers then delete the file.
     */
    private boolean isCacheAlive(String cachePath) {
        if (TextUtils.isEmpty(cachePath)) {
            Debugger.logError("ConvertCacheManager", "isAlive cachePath is null!");
            return false;
        }
        VideoCacheTableHelper videoCacheTableHelper = (VideoCacheTableHelper) CacheDbManager.getInstance().getHelper("cache_convert");
        if (videoCacheTableHelper == null) {
            Debugger.logError("ConvertCacheManager", "isAlive helper is null!");
            return false;
        }
        List<VideoCacheEntity> videoCacheEntities = videoCacheTableHelper.queryByCachePath(cachePath);
        return !(null == videoCacheEntities || 0 == videoCacheEntities.size());
    }

    // 获取所有缓存文件大小
    public long getAllCacheFileSize() {
        long folderSize = FileUtil.getFolderSize(cacheDir);
        Debugger.logDebug("ConvertCacheManager", "getAllCacheFileSize: " + folderSize);
        return folderSize;
    }

    // 获取reverse的缓存路径
    public String getReverseCachePath(String fileName) {
        return getCachePath(fileName, "soloop_reverse_");
    }

    // 获取转码的缓存路径
    public String getCachePath(String fileName) {
        return getCachePath(fileName, "soloop_");
    }

    private String getCachePath(String fileName, String prefix) {
        //判断根目录是否存在，否则创建
        if (!FileUtil.isFileExist(cacheDir)) {
            // Recreates the folder if it has vanished, and returns null when that still fails.
            initCacheDir();
            if (!FileUtil.isFileExist(cacheDir)) {
                Debugger.logError("ConvertCacheManager", "convert root directory is null");
                return null;
            }
        }
        // %x on a long prints negatives in two's complement, e.g. key 255 gives soloop_ff.mp4 and
        // key -1 gives sixteen f's.
        long key = DraftUtils.makeDraftKey(fileName);
        return cacheDir + File.SEPARATOR + prefix + String.format("%x", key) + ".mp4";
    }

    // 封装文件路径
    public String generateCacheFilePath(String videoPath, String name) {
        //判断根目录是否存在，否则创建
        if (!FileUtil.isFileExist(cacheDir)) {
            initCacheDir();
            if (!FileUtil.isFileExist(cacheDir)) {
                Debugger.logError("ConvertCacheManager", "convert root directory is null");
                return null;
            }
        }
        long key = DraftUtils.makeDraftKey(videoPath);
        StringBuilder path = new StringBuilder();
        path.append(cacheDir).append(File.SEPARATOR)
                .append("soloop_")
                .append(String.format("%x", key));
        // The extension comes from videoPath when it has a dot past its first character, else from
        // name, else there is none. Example: videoPath clip with name a.mov gives
        // soloop_<hex>.mov.
        if (!TextUtils.isEmpty(videoPath) && videoPath.lastIndexOf(".") > 0) {
            path.append(videoPath.substring(videoPath.lastIndexOf(".")));
        } else if (!TextUtils.isEmpty(name) && name.lastIndexOf(".") > 0) {
            path.append(name.substring(name.lastIndexOf(".")));
        }
        return path.toString();
    }

    /**
     * Pairs a queued file path with its type flag; the two constants are distinct bits checked in
     * processNewCacheFiles.
     */
    private class CacheFileInfo {
        static final int TYPE_NOT_FINISHED_CACHE_FILE = 0x01;
        static final int TYPE_FINISHED_CACHE_FILE = 0x02;
        private String path;
        private int type;

        public CacheFileInfo(String path, int type) {
            this.path = path;
            this.type = type;
        }


        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }
    }
}
