/*
 * Static file helpers for an Android app: cached lookups of the app's internal and external cache
 * and files directories, existence checks for paths and content URIs, recursive delete and size
 * walks over directory trees, directory creation, and reading a whole text file. The four
 * directory getters share one Context stored by initialize, so initialize must run before any of
 * them. Each getter fills its static field on the first successful lookup and returns that cached
 * path afterwards. Failures are mostly logged through Debugger rather than thrown, so callers get
 * null, false, 0 or an empty string instead.
 */
package com.pribelio.requestconverter.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Cached absolute paths. A null or empty value means the lookup has not yet succeeded, so the
     * matching getter tries again.
     */
    private static String sAppCacheDir;
    private static String sAppFilesDir;
    private static String sExternalCacheDir;
    private static String sExternalFilesDir;
    /**
     * Set only by initialize. Every directory getter dereferences it, so a getter called before
     * initialize fails inside its try, logs the error and returns null.
     */
    private static Context sContext;

    /**
     * Stores the context and resolves all four directories eagerly, so later getters return cached
     * paths; the log line shows which ones resolved.
     */
    public static void initialize(Context context) {
        sContext = context;
        getCacheDir();
        getFilesDir();
        getExternalCacheDir();
        getExternalFilesDir();
        Debugger.d(TAG, "initialize sAppCacheDir = " + sAppCacheDir
                + ", sAppFilesDir = " + sAppFilesDir
                + ", sExternalCacheDir = " + sExternalCacheDir
                + ", sExternalFilesDir = " + sExternalFilesDir);

    }

    /**
     * Lazy cache: the lookup runs only while the field is empty. A failed attempt, such as one
     * with a null context, is logged and retried on the next call, and meanwhile the result may be
     * null.
     */
    public static String getCacheDir() {
        if (TextUtils.isEmpty(sAppCacheDir)) {
            try {
                sAppCacheDir = sContext.getCacheDir().getAbsolutePath();
            } catch (Exception e) {
                Debugger.e(TAG, "getCacheDir error:", e);
            }
        }
        return sAppCacheDir;
    }

    public static String getFilesDir() {
        if (TextUtils.isEmpty(sAppFilesDir)) {
            try {
                sAppFilesDir = sContext.getFilesDir().getAbsolutePath();
            } catch (Exception e) {
                Debugger.e(TAG, "getFilesDir error:", e);
            }
        }
        return sAppFilesDir;
    }

    public static String getExternalCacheDir() {
        if (TextUtils.isEmpty(sExternalCacheDir)) {
            try {
                // getExternalCacheDir can return null when shared storage is unavailable. The
                // resulting NullPointerException is caught here and the field stays empty, so a
                // later call retries.
                sExternalCacheDir = sContext.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                Debugger.e(TAG, "getExternalCacheDir error:", e);
            }
        }
        return sExternalCacheDir;
    }

    public static String getExternalFilesDir() {
        if (TextUtils.isEmpty(sExternalFilesDir)) {
            try {
                // A null type asks for the root of the app's external files area rather than a
                // typed subdirectory. A null result is handled the same way as in
                // getExternalCacheDir.
                sExternalFilesDir = sContext.getExternalFilesDir(null).getAbsolutePath();
            } catch (Exception e) {
                Debugger.e(TAG, "getExternalFilesDir error:", e);
            }
        }
        return sExternalFilesDir;
    }
    public static boolean isFileExist(Context context, String strFile) {
        if (context == null || TextUtils.isEmpty(strFile)) {
            return false;
        }
        if (strFile.startsWith("content://")) {
            return UriUtils.checkUriExist(context, Uri.parse(strFile));
        }
        java.io.File file = new java.io.File(strFile);
        return file.exists();
    }

    /**
     * 文件夹是否存在
     *
     * @param path 文件夹路径
     * @return true:存在，false:不存在
     */
    public static boolean isFolderExist(String path) {
        boolean bIsExist = false;
        try {
            if (TextUtil.isEmpty(path)) {
                return false;
            }
            File thumbDir = new File(path);
            // An existing regular file at the path also yields false.
            if (thumbDir.exists() && thumbDir.isDirectory()) {
                // 文件夹存在
                bIsExist = true;
            }
        } catch (Exception e) {
            Debugger.w(TAG, "isFileEixist, " + e);
        }

        return bIsExist;
    }

    /**
     * Deletes every regular file under f, recursing into subdirectories, but never deletes a
     * directory itself, so the folder structure remains. A file that fails to delete is logged and
     * the walk goes on.
     */
    public static void deleteFile(File f) {
        if (f == null) {
            return;
        }

        try {
            if (f.isFile()) {
                boolean result = f.delete();
                if (!result) {
                    Debugger.e(TAG, "failed to delete file");
                }
            } else if (f.isDirectory()) {
                File fileArr[] = f.listFiles();
                // listFiles returns null when the directory can't be read. Both that case and an
                // empty directory end the call.
                if (fileArr == null || fileArr.length == 0) {
                    return;
                }
                for (int i = 0; i < fileArr.length; i++) {
                    deleteFile(fileArr[i]);
                }
            }
        } catch (Exception e) {
            Debugger.w(TAG, "deleteFile exception:" + e);
        }
    }

    /**
     * Post-order delete: each child is handled first with deleteThisPath true, then the path
     * itself is removed if it is a file or a directory left empty. With deleteThisPath false only
     * the contents go, which clears a folder but keeps it. Returns false for an empty path, an
     * unlistable directory or an exception. True only means no such failure happened at this
     * level, because child results and delete results are not checked.
     */
    public static boolean deleteFolderFile(String filePath, boolean deleteThisPath) {

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        try {

            File file = new File(filePath);

            if (file.isDirectory()) {// 处理目录
                File files[] = file.listFiles();
                if (files == null) {
                    Debugger.w(TAG, "files is null");
                    return false;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }

            if (deleteThisPath) {
                // A path that does not exist also lands here; delete on it just returns false.
                if (!file.isDirectory()) {// 如果是文件，删除
                    Debugger.d(TAG, "deleteFile " + file.getAbsolutePath());
                    file.delete();
                } else if (file.isDirectory()) {
                    // The directory is listed again because some child deletions may have left
                    // entries behind; it is removed only when nothing remains.
                    File files[] = file.listFiles();
                    if (files == null) {
                        Debugger.w(TAG, "files is null");
                        return false;
                    }
                    if (files.length == 0) {// 如果目录为空，删除
                        Debugger.d(TAG, "deleteDirectory " + file.getAbsolutePath());
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * A path naming a regular file gives 0, because the File overload only sums the children that
     * listFiles returns.
     */
    public static long getFolderSize(String path) {


        if (TextUtils.isEmpty(path))
            return 0;
        File file = new File(path);
        if (file.exists())
            return getFolderSize(file);
        return 0;
    }

    /**
     * Sums file lengths in bytes recursively; directory entries add nothing themselves. For
     * example, a folder with a 100-byte file and a subfolder holding a 50-byte file gives 150. An
     * exception stops the walk and returns the partial sum.
     */
    public static long getFolderSize(File file) {
        long folderSize = 0;
        if (file == null || !file.exists()) {
            Debugger.w(TAG, "files is not exit");
            return folderSize;
        }
        try {
            File fileList[] = file.listFiles();
            if (fileList == null)
                return folderSize;
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    folderSize = folderSize + getFolderSize(fileList[i]);
                } else {
                    folderSize = folderSize + fileList[i].length();
                }
            }
        } catch (Exception e) {
            Debugger.w(TAG, "getFolderSize exception:" + e);
        }
        return folderSize;
    }



    /**
     * An existing directory returns true at once. A regular file at the path is deleted and
     * replaced by a new directory. A missing path is created along with any absent parents. A null
     * argument throws.
     */
    public static boolean ensureMakeDirectory(File directory) {
        boolean bMakeDirectory = false;

        if (!directory.exists()) {
            bMakeDirectory = directory.mkdirs();
        } else {
            bMakeDirectory = true;
            if (directory.isFile()) {
                Debugger.v(TAG, "directory is a file, we need delete it and recreate the directory:" + directory);
                boolean deleteResult = directory.delete();
                Debugger.d(TAG, "doCopyFile: delete file " + " success: " + deleteResult);
                bMakeDirectory = directory.mkdirs();
            }
        }

        return bMakeDirectory;
    }

    /**
     * Reads the file as UTF-8 and joins its lines with the line terminators dropped, so "a\nb"
     * comes back as "ab". A null file or one of length 0 gives an empty string; a missing file
     * also reports length 0. On a read error the text read so far is returned.
     */
    public static String readFromFile(java.io.File file) {
        if (file == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            if (file.length()!=0){
                inputStream = new FileInputStream(file);
                bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (Exception e) {
            Debugger.e(TAG, "readFromFile, error : " + e.getMessage());
        } finally {
            Utils.closeSilently(inputStream);
            Utils.closeSilently(bufferedReader);
        }
        return builder.toString();
    }

}
