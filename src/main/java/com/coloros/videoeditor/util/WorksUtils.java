/*
 * Creates the on-disk folders for saved works and checks whether a saved work's output is ready.
 * createWorksDir calls createDraftRootDir, which builds a Works folder under the app's external
 * files directory through createDir. It then adds a subfolder named from the formatted timestamp.
 * Any failure along that chain is logged and returns null instead of a path. isWorks relies on
 * isTargetFileReady, which measures the output as a plain file path or as a content URI and treats
 * any size above zero as ready.
 */
package com.coloros.videoeditor.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.story.data.BaseProjectEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Works功能的工具类
 */
public class WorksUtils {
    private static final String TAG = "WorksUtils";
    private static final String TIME_FORMAT_PATTERN = "yyyyMMddHHmmss";
    private static final String DIR_WORKS = "Works";
    private static final String DIR_SUBWORK_PREFIX = "works";

    /**
     * Formats epoch milliseconds with the yyyyMMddHHmmss pattern in the default time zone, giving
     * a 14-digit string from year to second. A new SimpleDateFormat is built on each call, so no
     * formatter instance is shared between calls.
     */
    public static String formatTimestamp(long createTime){
        Date date = new Date(createTime);
        return new SimpleDateFormat(TIME_FORMAT_PATTERN).format(date);
    }

    /**
     * 创建草稿一级目录
     *
     * @return 目录路径
     */
    public static String createDraftRootDir() {
        Context context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "createDraftRootDir context is null");
            return null;
        }
        // Without an external files directory there is no base for the Works folder, so null is
        // returned and callers such as createWorksDir stop there.
        String exFilesDir = FileUtil.getExternalFilesDirPath();
        if (TextUtils.isEmpty(exFilesDir)) {
            Debugger.logError(TAG, "createDraftRootDir exFilesDir is null");
            return null;
        }
        return createDir(exFilesDir + File.SEPARATOR + DIR_WORKS);
    }

    /**
     * 创建草稿二级目录
     *
     * @param timestamp 时间戳，和时间戳对应保存草稿的信息等
     * @return 目录路径
     */
    public static String createWorksDir(long timestamp) {
        String draftRootDir = createDraftRootDir();
        if (TextUtil.isEmpty(draftRootDir)) {
            Debugger.logError(TAG, "draftRootDir is null");
            return null;
        }
        String createTimes = formatTimestamp(timestamp);
        // Example: with a root of <ext>/Works, the result is <ext>/Works/works-<14 digits>. Two
        // timestamps in the same second format the same way and map to the same directory.
        return createDir(draftRootDir + File.SEPARATOR + DIR_SUBWORK_PREFIX + "-" + createTimes);
    }

    /**
     * 创建目标目录
     *
     * @param dirFullPath 目录路径
     * @return 目录路径
     */
    public static String createDir(String dirFullPath) {
        File dir = new File(dirFullPath);
        // A plain file sitting at the target path is deleted first so that a directory can take
        // its place; a failed delete is only logged.
        if (dir.exists() && dir.isFile() && !dir.delete()) {
            Debugger.logError(TAG, "Failed to create dir: " + dirFullPath + ",this is a file and cannot deleted");
        }

        // mkdirs also creates any missing parent folders. An existing directory skips creation,
        // and its absolute path is returned as is.
        if (!dir.exists() && !dir.mkdirs()) {
            Debugger.logError(TAG, "Failed to create dir: " + dirFullPath);
            return null;
        }

        return dir.getAbsolutePath();
    }


    public static boolean isWorks(Context context, DraftInfo draftInfo) {
        if (draftInfo == null || draftInfo.getEntity() == null) {
            Debugger.logError(TAG, "isWorks draftInfo is null or it's ProjectEntity is null");
            return false;
        }
        BaseProjectEntity baseProjectEntity = draftInfo.getEntity();
        if (baseProjectEntity instanceof WorksEntity) {
            WorksEntity worksEntity = (WorksEntity) baseProjectEntity;
            // Only a WorksEntity marked completed whose output has a non-zero size counts as a
            // work. A null draft, a null entity or any other entity type gives false.
            return worksEntity.isCompleted() && isTargetFileReady(context, worksEntity.getOutputUri());
        } else {
            return false;
        }
    }


    public static boolean isTargetFileReady(Context context, String outputPath) {
        long fileSize = 0;
        // An exception while reading the size leaves fileSize at 0. So errors, missing outputs and
        // empty outputs all report not ready.
        try {
            // Plain paths are sized through the file system. Content URIs need a Context to query
            // their size; without one, the size stays 0.
            if (!UriUtils.isContentUri(outputPath)) {
                fileSize = FileUtil.getFileSize(outputPath);
            } else if (context != null) {
                Uri outputUri = Uri.parse(outputPath);
                if (outputUri != null) {
                    fileSize = UriUtils.getSize(context, outputUri);
                } else {
                    Debugger.logInfo(TAG, "isTargetFileReady uri == null");
                }
            } else {
                Debugger.logInfo(TAG, "isTargetFileReady context == null");
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "isTargetFileReady e:" + e);
        }
        return fileSize > 0;
    }
}
