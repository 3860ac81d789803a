/*
 * Clears cached files, the component and Story folders, the scan database files and every resource
 * table, and measures the cache size. A single shared instance is obtained through getInstance,
 * and the public methods keep no state between calls. clearAllCache and getAllCacheDirSize both
 * find the root through getCacheRootPath, which may create the directory. clearAllCache always
 * finishes with deleteUnusedFiles. clearAllTables is separate from the file clearing: it empties
 * each table helper in turn and then calls MainModuleLifecycle.preloadBuiltinResources.
 */
package com.coloros.videoeditor.util;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.MainModuleLifecycle;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;
import com.coloros.videoeditor.background.repository.BackgroundTableHelper;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.BannerEntity;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicFavoriteEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorFavoriteEntity;
import com.coloros.videoeditor.resource.room.entity.OverseaCaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;
import com.coloros.videoeditor.resource.room.helper.AiTabTableHelper;
import com.coloros.videoeditor.resource.room.helper.BannerTableHelper;
import com.coloros.videoeditor.resource.room.helper.CaptionStyleTableHelper;
import com.coloros.videoeditor.resource.room.helper.CartoonTableHelper;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;
import com.coloros.videoeditor.resource.room.helper.FxTableHelper;
import com.coloros.videoeditor.resource.room.helper.MusicFavoriteTableHelper;
import com.coloros.videoeditor.resource.room.helper.MusicTableHelper;
import com.coloros.videoeditor.resource.room.helper.NarratorFavoriteTableHelper;
import com.coloros.videoeditor.resource.room.helper.NarratorTableHelper;
import com.coloros.videoeditor.resource.room.helper.OverseaCaptionStyleTableHelper;
import com.coloros.videoeditor.resource.room.helper.StickerTableHelper;
import com.coloros.videoeditor.resource.room.helper.TaskTableHelper;
import com.coloros.videoeditor.resource.room.helper.TemplateTableHelper;
import com.coloros.videoeditor.resource.room.helper.TransitionTableHelper;
import com.coloros.videoeditor.resource.room.helper.VideoAudioTableHelper;

import java.util.List;

public class CleanCacheUtils {
    /**
     * Marked volatile so that a thread which reads a non-null instance outside the lock in
     * getInstance sees a fully constructed object.
     */
    private static volatile CleanCacheUtils instance;

    /**
     * Uses double-checked locking. The first null test skips the lock once the instance exists.
     * The second test, inside the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static CleanCacheUtils getInstance() {
        if (instance == null) {
            synchronized (CleanCacheUtils.class) {
                if (instance == null) {
                    instance = new CleanCacheUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 获取缓存根目录
     *
     * @return 缓存根目录
     */
    private String getCacheRootPath() {
        // Returns null before touching the file system when the application instance is not yet
        // available.
        Context context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError("CleanCacheUtils", "context is null");
            return null;
        }
        // A null or empty cache path also yields null, and callers treat that as failure through
        // their isEmpty check.
        String cacheDir = FileUtil.getCacheDirPath();
        if (TextUtils.isEmpty(cacheDir)) {
            Debugger.logError("CleanCacheUtils", "cacheDir is null");
            return null;
        }
        // The directory is created if it is absent, so the first call on a fresh install returns a
        // real, empty directory rather than null.
        return ensureDirAndGetPath(cacheDir);
    }

    /**
     * 创建目录，如果没有的话
     *
     * @param dirPath 目录路径
     * @return 目录路径，空则是创建失败
     */
    private String ensureDirAndGetPath(String dirPath) {
        // Only a missing directory is created. If creation fails, the caller gets null instead of
        // a path to a directory that does not exist.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Debugger.logError("CleanCacheUtils", "Failed to create dir: " + dirPath);
                return null;
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * 清除所有缓存
     *
     * @return 清除缓存结果，true为清除成功
     */
    public boolean clearAllCache() {
        // A null or empty root, including one whose creation failed, ends the call with false
        // before anything is deleted.
        String cacheRootDirPath = getCacheRootPath();
        if (TextUtil.isEmpty(cacheRootDirPath)) {
            Debugger.logError("CleanCacheUtils", "Draft root directory is null");
            return false;
        }
        File cacheRootDir = new File(cacheRootDirPath);
        // A missing root, or a plain file at that path, also returns false.
        if (cacheRootDir.exists() && cacheRootDir.isDirectory()) {
            File[] subPackageFiles = cacheRootDir.listFiles();
            // A null listing is treated as failure. An empty listing is not, so an empty cache
            // directory still goes through both delete steps.
            if (subPackageFiles == null) {
                Debugger.logError("CleanCacheUtils", "Call deleteAllInCacheDir listFiles is null");
                return false;
            }
            String path = cacheRootDir.getAbsolutePath();
            // The whole root path is handed to FileUtil.deleteFile and its outcome is not checked,
            // so true is returned whenever the guards above passed.
            FileUtil.deleteFile(path, true);
            // Runs after the cache deletion, so every successful clear also removes the component
            // and Story folders and the scan database files.
            deleteUnusedFiles();
            return true;
        }
        return false;
    }

    /**
     * 获取所有缓存大小
     *
     * @return 所有缓存大小
     */
    public long getAllCacheDirSize() {
        // Uses the same guards as clearAllCache, but each one maps to 0 instead of false, so a
        // caller cannot tell an empty cache from an unreadable one.
        String cacheRootDirPath = getCacheRootPath();
        if (TextUtil.isEmpty(cacheRootDirPath)) {
            Debugger.logError("CleanCacheUtils", "Draft root directory is null");
            return 0L;
        }
        File cacheRootDir = new File(cacheRootDirPath);
        if (cacheRootDir.exists() && cacheRootDir.isDirectory()) {
            File[] subPackageFiles = cacheRootDir.listFiles();
            if (subPackageFiles == null) {
                return 0L;
            }
            // The size comes from FileUtil.getFileSize on the root path. The listing above only
            // guards against an unreadable directory; it is not summed itself.
            long cacheSize = FileUtil.getFileSize(cacheRootDirPath);
            Debugger.logDebug("CleanCacheUtils", "getAllCacheDirSize: " + cacheSize);
            return cacheSize;
        }
        return 0L;
    }

    /**
     * 清除数据库
     */
    public void clearAllTables() {
        // Each pair of lines reads every row through the helper and then deletes exactly that
        // list. Only rows present at read time are removed; a row inserted between the two calls
        // survives.
        List<AiTabEntity> aiTabEntityList = AiTabTableHelper.getInstance().getAllTabs();
        AiTabTableHelper.getInstance().deleteAll(aiTabEntityList);
        List<BackgroundDataEntity> backgroundDataEntityList = BackgroundTableHelper.getInstance().getAll();
        BackgroundTableHelper.getInstance().deleteAll(backgroundDataEntityList);
        List<BannerEntity> bannerEntityList = BannerTableHelper.getInstance().getAllBanners();
        BannerTableHelper.getInstance().deleteAll(bannerEntityList);
        List<CaptionStyleEntity> captionStyleEntityList = CaptionStyleTableHelper.getInstance().getAllCaptionStyles();
        CaptionStyleTableHelper.getInstance().deleteAll(captionStyleEntityList);
        List<CartoonEntity> cartoonEntityList = CartoonTableHelper.getInstance().getAllCartoons();
        CartoonTableHelper.getInstance().deleteAll(cartoonEntityList);
        List<FilterEntity> filterEntityList = FilterTableHelper.getInstance().getAllFilters();
        FilterTableHelper.getInstance().deleteAll(filterEntityList);
        List<FxEntity> allEffects = FxTableHelper.getInstance().getAllEffects();
        FxTableHelper.getInstance().deleteAll(allEffects);
        List<NarratorFavoriteEntity> narratorFavoriteEntityList = NarratorFavoriteTableHelper.getInstance().getAll();
        NarratorFavoriteTableHelper.getInstance().deleteAll(narratorFavoriteEntityList);
        List<NarratorEntity> narratorEntityList = NarratorTableHelper.getInstance().getAll();
        NarratorTableHelper.getInstance().deleteAll(narratorEntityList);
        List<OverseaCaptionStyleEntity> overseaCaptionStyleEntityList = OverseaCaptionStyleTableHelper.getInstance().getAll();
        OverseaCaptionStyleTableHelper.getInstance().deleteAll(overseaCaptionStyleEntityList);
        List<StickerEntity> stickerEntities = StickerTableHelper.getInstance().getAll();
        StickerTableHelper.getInstance().deleteAll(stickerEntities);
        List<MusicEntity> musicEntityList = MusicTableHelper.getInstance().getAllResource();
        MusicTableHelper.getInstance().deleteAll(musicEntityList);
        List<MusicFavoriteEntity> musicFavoriteEntityList = MusicFavoriteTableHelper.getInstance().getAllFavorites();
        MusicFavoriteTableHelper.getInstance().deleteAll(musicFavoriteEntityList);
        List<TemplateEntity> templateEntityList = TemplateTableHelper.getInstance().getAll();
        TemplateTableHelper.getInstance().deleteAll(templateEntityList);
        List<TransitionEntity> transitionEntityList = TransitionTableHelper.getInstance().getAll();
        TransitionTableHelper.getInstance().deleteAll(transitionEntityList);
        List<VideoAudioEntity> videoAudioEntityList = VideoAudioTableHelper.getInstance().getAll();
        VideoAudioTableHelper.getInstance().deleteAll(videoAudioEntityList);
        List<TaskEntity> taskEntityList = TaskTableHelper.getInstance().getAll();
        TaskTableHelper.getInstance().deleteAll(taskEntityList);

        // Called only after all seventeen helpers above have emptied their tables, so it always
        // runs against empty tables.
        MainModuleLifecycle.preloadBuiltinResources();
    }

    /**
     * 清除组件、故事目录及扫描数据库文件
     */
    public void deleteUnusedFiles() {
        // Uses two roots: the files directory holds the component and Story folders, and the data
        // directory holds the databases folder.
        String filePath = FileUtil.getFilesDirPath();
        String dataPath = FileUtil.getDataDirPath();
        // Each suffix starts with the separator because it is appended directly to a root path.
        // For example, a files path ending in /files becomes /files/component.
        String COMPONENT_DIR = File.SEPARATOR + "component";
        String STORY_LOCAL_DIR = File.SEPARATOR + "Story";
        // The database is deleted together with its -shm and -wal side files, the shared-memory
        // and write-ahead-log files SQLite keeps beside a database in WAL mode. This leaves no
        // stale log behind for a later scan.db.
        final List<String> DELETE_FILES = java.util.Arrays.asList(
                File.SEPARATOR + "databases" + File.SEPARATOR + "scan.db",
                File.SEPARATOR + "databases" + File.SEPARATOR + "scan.db-shm",
                File.SEPARATOR + "databases" + File.SEPARATOR + "scan.db-wal");
        Debugger.logDebug("CleanCacheUtils", "filePath:" + filePath);
        Debugger.logDebug("CleanCacheUtils", "dataPath:" + dataPath);
        // Each root is checked on its own. A missing files path still lets the database files be
        // removed, and a missing data path still lets the folders be removed.
        if (!TextUtils.isEmpty(filePath)) {
            FileUtil.deleteFile(new File(filePath + COMPONENT_DIR), false);
            FileUtil.deleteFile(new File(filePath + STORY_LOCAL_DIR), false);
        }
        if (!TextUtil.isEmpty(dataPath)) {
            for (String file : DELETE_FILES) {
                FileUtil.deleteFile(new File(dataPath + file), false);
            }
        }
    }
}
