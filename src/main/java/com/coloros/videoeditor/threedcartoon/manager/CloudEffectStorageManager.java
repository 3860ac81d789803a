/*
 * Handles local storage for cloud effects. It makes temp copies of source files for upload,
 * decides whether a result must be downloaded, and reads and writes result entities through
 * CloudEffectHelper; those lookups are what CloudEffectNetManager uses to pick an output path. It
 * also keeps an in-memory map of long tags keyed by path and flag. All instance methods share one
 * lazily created instance, while needDownload is static and needs no instance.
 */
package com.coloros.videoeditor.threedcartoon.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.UriUtils;
import com.coloros.videoeditor.editor.convert.data.VideoInfo;
import com.coloros.videoeditor.editor.convert.utils.ConvertUtils;
import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;
import com.coloros.videoeditor.resource.room.helper.CloudEffectHelper;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CloudEffectStorageManager {
    private static final String TAG = CloudEffectStorageManager.class.getSimpleName();
    /**
     * Relative subdirectory, resolved through ResourceUtils.getDownloadPath, where prepareTempFile
     * writes its copies.
     */
    public static final String tempDir = "3dCartoon" + File.separator + "temp";
    /**
     * Relative subdirectory for downloaded results; CloudEffectNetManager builds new output paths
     * inside it.
     */
    public static final String outputDir = "cartoon" + File.separator + "output";
    private Gson gson = null;

    private static volatile CloudEffectStorageManager instance;

    private CloudEffectStorageManager() {
        gson = new Gson();
    }

    public static CloudEffectStorageManager getInstance() {
        if (instance == null) {
            synchronized (CloudEffectStorageManager.class) {
                if (instance == null) {
                    instance = new CloudEffectStorageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false only when the entity points at an output file that exists. A null entity, an
     * empty path or a missing file all mean the result must be fetched again.
     */
    public static boolean needDownload(CloudEffectDealResultEntity threeDCartoonDealResultEntity) {
        if (threeDCartoonDealResultEntity == null) {
            Debugger.logError(TAG, "needDownload threeDCartoonDealResultEntity == null");
            return true;
        }
        String outputFilePath = threeDCartoonDealResultEntity.getOutputFilePath();
        if (TextUtils.isEmpty(outputFilePath)) {
            return true;
        }
        File file = new File(outputFilePath);
        return !file.exists();
    }

    /**
     * Created on the first putTag and dropped by clearTags; getTag treats a missing map like a
     * missing key.
     */
    private Map<Integer, Long> tagMap;
    /**
     * The key is 31 times path.hashCode() plus flag, with a null path counting as 0. For example,
     * hash 40 with flag 2 and hash 41 with flag 1 use separate slots.
     */
    public void putTag(String path, int flag, long tag) {
        if (tagMap == null) {
            tagMap = new HashMap<>();
        }
        // Different pairs can give the same code and then share one slot; for example, hash 1 with
        // flag 0 and hash 0 with flag 31 both give 31.
        int code = 31 * (path == null ? 0 : path.hashCode()) + flag;
        tagMap.put(code, tag);
    }

    public long getTag(String path, int flag) {
        if (tagMap == null) {
            return 0;
        }
        int code = 31 * (path == null ? 0 : path.hashCode()) + flag;
        Long tag = tagMap.get(code);
        // A missing key reads as 0, so a stored tag of 0 looks the same as no tag.
        return tag == null ? 0 : tag;
    }

    public void clearTags() {
        if (tagMap != null) {
            tagMap.clear();
            // Setting the map to null means the next putTag starts a fresh one.
            tagMap = null;
        }
    }

    /**
     * Writes the entity through CloudEffectHelper and returns its result; -1 means a null entity,
     * and storage is not touched.
     */
    public long updateTargetEntity(CloudEffectDealResultEntity threeDCartoonDealResultEntity) {
        if (threeDCartoonDealResultEntity == null) {
            Debugger.logError(TAG, "updateTargetEntity tempFilePath is empty, or mSharedPreferences == null, or threeDCartoonDealResultEntity == null");
            return -1;
        }

        long result = CloudEffectHelper.getInstance().update(threeDCartoonDealResultEntity);
        Debugger.logDebug(TAG, "updateTargetEntity threeDCartoonDealResultEntity:" + threeDCartoonDealResultEntity + " tag " + result);
        return result;
    }

    /**
     * Same contract as updateTargetEntity but inserts a new record; -1 for a null entity.
     */
    public long insertTargetEntity(CloudEffectDealResultEntity threeDCartoonDealResultEntity) {
        if (threeDCartoonDealResultEntity == null) {
            Debugger.logError(TAG, "updateTargetEntity tempFilePath is empty, or mSharedPreferences == null, or threeDCartoonDealResultEntity == null");
            return -1;
        }
        long result = CloudEffectHelper.getInstance().insert(threeDCartoonDealResultEntity);
        Debugger.logDebug(TAG, "updateTargetEntity threeDCartoonDealResultEntity:" + threeDCartoonDealResultEntity + " tag " + result);
        return result;
    }

    public CloudEffectDealResultEntity getTargetEntityByOutputPath(String outputPath) {
        if (TextUtils.isEmpty(outputPath)) {
            Debugger.logError(TAG, "getTargetEntityByOutputPath outputPath is empty or mSharedPreferences == null");
            return null;
        }
        return CloudEffectHelper.getInstance().getDealResultByFilePath(outputPath);
    }

    /**
     * Looks up a stored result by file path and effect key; CloudEffectNetManager passes the
     * original file path here. An empty path returns null without a query.
     */
    public CloudEffectDealResultEntity getTargetEntity(String tempFilePath, int key) {
        if (TextUtils.isEmpty(tempFilePath)) {
            Debugger.logError(TAG, "getTargetEntity tempFilePath is empty or mSharedPreferences == null");
            return null;
        }
        return CloudEffectHelper.getInstance().getDealResultByFilePathAndType(tempFilePath,key);
    }

    /**
     * Copies the source into a new file under tempDir and returns it. The name starts with the key
     * and the current time in milliseconds, so repeated calls give different files. Lookup and
     * copy errors are thrown to the caller.
     */
    public File prepareTempFile(String fileName, int key) throws Exception {
        long timeMillis = System.currentTimeMillis();
        File tempFile;
        // For a content URI the file name comes from the media's display name; a plain path uses a
        // hash of the full path plus its extension.
        if (UriUtils.isContentUri(fileName)) {
            Context context = BaseApplication.getAppContext().getApplicationContext();
            VideoInfo videoInfo = ConvertUtils.getVideoInfo(context, Uri.parse(fileName), true, null);
            tempFile = new File(ResourceUtils.getDownloadPath(tempDir) + File.separator + key + timeMillis + videoInfo.getDisplayName());
            // A file already at that name is deleted and recreated empty before the copy.
            if (tempFile.exists()) {
                tempFile.delete();
                tempFile.createNewFile();
            }
            Debugger.logDebug(TAG, "queryCloudUrl needCopy:");
            CloudEffectUtil.copyFile(fileName, tempFile);
        } else {
            tempFile = new File(ResourceUtils.getDownloadPath(tempDir) + File.separator + key + timeMillis + EncryptUtils.md5HexOfString(fileName) + CloudEffectUtil.getFileExtension(fileName));
            if (tempFile.exists()) {
                tempFile.delete();
                tempFile.createNewFile();
            }
            CloudEffectUtil.copyFile(fileName, tempFile);
        }
        return tempFile;
    }
}
