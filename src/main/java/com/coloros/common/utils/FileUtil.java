/*
 * Static helpers for the app's storage. They resolve and cache directory paths from a Context,
 * check paths and asset files, delete trees now or when the VM exits, size folders, read text, XML
 * and asset config files, name screenshot files, read video metadata and copy asset trees out to a
 * folder. The directory getters need setAppContext to have run first; otherwise the lookup throws
 * inside its try, and the getter logs and returns null. Several helpers take the package's own
 * File type, and the java.io.File overloads convert through File.fromJavaFile before they reach
 * the same recursive code. Failures are logged and turned into false, 0, "" or null results rather
 * than thrown.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Appended last by generateReferenceFileName, so every generated name ends in "_.png".
     */
    private static final String TIME_EXTENSION = "_.png";
    /**
     * Prefix used by generateScreenShotName, and by generateReferenceFileName whenever saveName is
     * empty.
     */
    private static final String PORTRAIT_SCREEN_SHOOT = "portraitScreenShoot";

    /**
     * Set only through setAppContext. The five path fields below are filled lazily from it and
     * keep their first non-empty value.
     */
    private static Context appContext;
    private static String cacheDirPath;
    private static String filesDirPath;
    private static String dataDirPath;
    private static String externalCacheDirPath;
    private static String externalFilesDirPath;

    /**
     * Must run before any directory getter. Paths already cached are not re-resolved, so passing a
     * different Context later does not change them.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static String getCacheDirPath() {
        // Resolves only while the field is null or empty, so a failed lookup (for example before
        // setAppContext) is retried on the next call instead of being remembered.
        if (TextUtils.isEmpty(cacheDirPath)) {
            try {
                cacheDirPath = appContext.getCacheDir().getAbsolutePath();
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getCacheDir error:", e);
            }
        }
        return cacheDirPath;
    }

    public static String getFilesDirPath() {
        if (TextUtils.isEmpty(filesDirPath)) {
            try {
                filesDirPath = appContext.getFilesDir().getAbsolutePath();
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getFilesDir error:", e);
            }
        }
        return filesDirPath;
    }

    public static String getDataDirPath() {
        if (TextUtils.isEmpty(dataDirPath)) {
            try {
                dataDirPath = appContext.getDataDir().getAbsolutePath();
            } catch (Exception e) {
                // Logs only the exception message, while the sibling getters pass the throwable
                // itself.
                Debugger.logError(TAG, "getDataPath error:" + e.getMessage());
            }
        }
        return dataDirPath;
    }

    public static String getExternalCacheDirPath() {
        if (TextUtils.isEmpty(externalCacheDirPath)) {
            try {
                // getExternalCacheDir returns null when external storage is unavailable. The
                // resulting NullPointerException is caught, so the method returns null and tries
                // again next time.
                externalCacheDirPath = appContext.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getExternalCacheDir error:", e);
            }
        }
        return externalCacheDirPath;
    }

    /**
     * Root folder of the app's own files on external storage.
     */
    public static String getRootPath() {
        // Shares the cached external files path, so it also returns null whenever that lookup
        // fails.
        return getExternalFilesDirPath();
    }

    public static String getExternalFilesDirPath() {
        if (TextUtils.isEmpty(externalFilesDirPath)) {
            try {
                // A null type asks for the root of the app's external files directory rather than
                // a typed subfolder.
                externalFilesDirPath = appContext.getExternalFilesDir(null).getAbsolutePath();
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getExternalFilesDir error:", e);
            }
        }
        return externalFilesDirPath;
    }


    public static boolean isPathExists(String path) {

        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("content://")) {
            return UriUtils.isUriReadable(Uri.parse(path));
        }
        File file = new File(path);
        return file.exists();
    }


    public static boolean hasAssetFile(String path, String filename) {
        // Uses BaseApplication's context rather than appContext, so it does not depend on
        // setAppContext.
        Context context = BaseApplication.getAppContext();

        AssetManager am = context.getAssets();
        try {
            String[] filenameList = am.list(path);
            if (filenameList == null) {
                return false;
            }
            for (int i = 0; i < filenameList.length; i++) {
                // Matching is by substring, with the listed name searched inside filename. An
                // asset "a.json" under path therefore matches filename "data.json", since
                // "data.json".contains("a.json") is true.
                if (filename.contains(filenameList[i])) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            Debugger.logError(TAG, "file not found : " + filename);
            return false;
        }
    }

    public static boolean isFileExist(String folderPath) {
        try {
            if (TextUtil.isEmpty(folderPath)) {
                return false;
            }
            File tempFile = new File(folderPath);
            // Returns true only for an existing directory; a regular file at folderPath gives
            // false.
            return tempFile.exists() && tempFile.isDirectory();
        } catch (Exception e) {
            Debugger.logWarn(TAG, "isFileEixist, " + e);
            return false;
        }
    }


    public static void deleteFile(File file) {
        deleteFile(file, true);
    }

    public static void deleteFile(java.io.File file) {
        // Passes deleteSelf true. Regular files throughout the tree are removed, but every
        // directory, this one included, is left in place.
        deleteFile(File.fromJavaFile(file), true);
    }

    public static void deleteFileOnExit(java.io.File file) {
        // Like deleteFile(java.io.File), this keeps the directories and only registers the regular
        // files for removal at VM exit.
        deleteFileOnExit(File.fromJavaFile(file), true);
    }


    public static void deleteFile(java.io.File file, boolean deleteSelf) {
        deleteFile(File.fromJavaFile(file), deleteSelf);
    }

    /**
     * The flag works on directories only: true keeps every directory and removes only files, while
     * false removes the whole tree, directories included. Regular files are deleted either way.
     */
    public static void deleteFile(File file, boolean deleteSelf) {
        if (file == null) {
            return;
        }
        try {
            if (file.isFile()) {
                if (!file.delete()) {
                    Debugger.logError(TAG, "failed to delete file");
                }
            } else if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles == null || childFiles.length == 0) {
                    // An empty or unlistable directory is removed only when deleteSelf is false.
                    if (!deleteSelf) {
                        file.delete();
                    }
                    return;
                }
                for (int i = 0; i < childFiles.length; i++) {
                    // Children recurse with the same flag, so nested directories follow the same
                    // rule as this one.
                    deleteFile(childFiles[i], deleteSelf);
                }
                if (!deleteSelf) {
                    // Runs after the loop, so with deleteSelf false the directory's contents have
                    // already been handled.
                    file.delete();
                }
            }
        } catch (Exception e) {
            // An exception stops the walk where it happened; entries not yet visited stay on disk,
            // and only a warning is logged.
            Debugger.logWarn(TAG, "deleteFile exception:" + e);
        }
    }

    /**
     * Walks the tree and applies the flag the same way as deleteFile, but only registers entries
     * with deleteOnExit, so nothing is removed during the call.
     */
    public static void deleteFileOnExit(File file, boolean deleteSelf) {
        if (file == null) {
            return;
        }
        try {
            if (file.isFile()) {
                file.deleteOnExit();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    if (!deleteSelf) {
                        file.deleteOnExit();
                    }
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFileOnExit(files[i], deleteSelf);
                }
                if (!deleteSelf) {
                    file.deleteOnExit();
                }
            }
        } catch (Exception e) {
            Debugger.logWarn(TAG, "deleteFileOnExit exception:" + e);
        }
    }


    /**
     * Here deleteSelf has the opposite sense to the File overloads: true also removes the path
     * itself. Directory contents are always recursed with true, so every child and nested
     * directory goes either way.
     */
    public static boolean deleteFile(String filePath, boolean deleteSelf) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // An unlistable directory ends the call with false before anything is deleted.
                if (files == null) {
                    Debugger.logWarn(TAG, "files is null");
                    return false;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteSelf) {
                if (!file.isDirectory()) {
                    Debugger.logDebug(TAG, "deleteFile " + file.getAbsolutePath());
                    file.delete();
                } else {
                    // The directory is listed again after it has been cleared and is deleted only
                    // if it is now empty. If a child could not be removed, the directory stays and
                    // the method still returns true.
                    File[] files = file.listFiles();
                    if (files == null) {
                        Debugger.logWarn(TAG, "files is null");
                        return false;
                    } else if (files.length == 0) {
                        Debugger.logDebug(TAG, "deleteDirectory "
                                + file.getAbsolutePath());
                        file.delete();
                    }
                }
            }
            // True means the walk finished without an exception, not that every entry was actually
            // deleted.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String generateScreenShotName(int format, int colorSpace, long
        lookupTable) {
        // For example, format 1, colorSpace 2 and lookupTable 3 give
        // "portraitScreenShoot_1_2_3_.png".
        return generateReferenceFileName(PORTRAIT_SCREEN_SHOOT, format, colorSpace, lookupTable);
    }

    public static String generateReferenceFileName(String saveName, int format, int colorSpace, long lookupTable) {
        // Negative values are clamped to 0 so the name never contains a minus sign. For example,
        // saveName "ref", format -1, colorSpace 5 and lookupTable -7 give "ref_0_5_0_.png".
        if (format < 0) {
            format = 0;
        }
        if (colorSpace < 0) {
            colorSpace = 0;
        }
        if (lookupTable < 0) {
            lookupTable = 0;
        }
        String name = (TextUtils.isEmpty(saveName) ? PORTRAIT_SCREEN_SHOOT : saveName) + "_" + format + "_" + colorSpace + "_" + lookupTable + TIME_EXTENSION;
        Debugger.logDebug(TAG, "generateReferenceFileName,name:" + name);
        return name;
    }


    /**
     * Returns the immediate children only, without recursion. The result is an empty list, never
     * null, for an empty path, a missing folder or a listing failure.
     */
    public static ArrayList<File> listFiles(String folderPath) {
        ArrayList<File> fileList = new ArrayList<File>();
        if (TextUtils.isEmpty(folderPath)) {
            return fileList;
        }
        File tempFile = new File(folderPath);
        if (tempFile.exists()) {
            try {
                File[] files = tempFile.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        fileList.add(files[i]);
                    }
                }
            } catch (Exception e) {
                Debugger.logWarn(TAG, "getFolderSize exception:" + e);
            }
        }
        return fileList;
    }

    public static long getFolderSize(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return 0;
        }
        long size = 0;
        File tempFile = new File(folderPath);
        // A missing folder yields 0, the same as an empty one.
        if (tempFile.exists()) {
            return getFolderSize(tempFile);
        }
        return size;
    }

    /**
     * Sums the lengths of non-directory entries and recurses into each subdirectory. For example,
     * a.txt of 100 bytes plus sub/b.txt of 50 bytes gives 150.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            Debugger.logWarn(TAG, "files is not exit");
            return 0;
        }
        try {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    size = size
                        + (files[i].isDirectory() ? getFolderSize(files[i]) : files[i]
                        .length());
                }
            }
        } catch (Exception e) {
            // An exception partway through returns the total summed so far, not 0.
            Debugger.logWarn(TAG, "getFolderSize exception:" + e);
        }
        return size;

    }

    public static long getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        // Uses java.io.File directly, unlike the neighbouring methods. The size is read from the
        // stream's available() count rather than from the file's length.
        java.io.File file = new java.io.File(filePath);
        FileInputStream fis;
        long fileSize = 0;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                fileSize = fis.available();
                fis.close();
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "getFileSize e" + e);
            // A missing file and any read error both give 0, so the caller cannot tell them apart
            // from an empty file.
            return 0;
        }
        return fileSize;
    }


    /**
     * dir must be non-null. Returns true if the directory already exists. A regular file at that
     * path is deleted and replaced by a directory, and the result then reflects only mkdirs,
     * whether or not the delete succeeded.
     */
    public static boolean ensureDirectory(File dir) {
        boolean succeeded = true;
        if (!dir.exists()) {
            succeeded = dir.mkdirs();
        } else if (dir.isFile()) {
            Debugger.logVerbose(TAG,"directory is a file, we need delete it and " +
                "recreate the directory:" + dir);

            boolean isDeleteSuc = dir.delete();
            Debugger.logDebug(TAG, "doCopyFile: delete file  success: " +
                isDeleteSuc);
            succeeded = dir.mkdirs();
        }
        return succeeded;
    }

    /**
     * Reads the file as UTF-8 lines and joins them with no separators, so line breaks are dropped:
     * "a\nb" becomes "ab". A null or zero-length file gives "". After an error, whatever was read
     * before it is returned.
     */
    public static String readFileContent(java.io.File file) {
        if (file == null) {
            return "";
        }
        StringBuilder fileContent = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        String readString = null;
        try {
            if (file.length() != 0) {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                bufferedReader = new BufferedReader(isr);

                while ((readString = bufferedReader.readLine()) != null) {
                    fileContent.append(readString);
                }
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "readFromFile, error : " + e.getMessage());
        } finally {
            Utils.closeQuietly(fis);
            Utils.closeQuietly(bufferedReader);
        }
        return fileContent.toString();
    }

    /**
     * Parses the file into a DOM and writes it back out through an identity Transformer to get XML
     * text. A parse or transform failure gives "", while a null or missing file gives null, so
     * callers must handle both.
     */
    public static String readStringFromXmlFile(java.io.File file) {
        if (file != null && file.exists()) {
            String xmlTxtContent = "";
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
                DOMSource domSource = new DOMSource(doc);
                StringWriter writer = new StringWriter();
                StreamResult result = new StreamResult(writer);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.transform(domSource, result);
                xmlTxtContent = writer.toString();
            } catch (Exception e) {
                Debugger.logError(TAG, "readStringFromXmlFile, error :" + e.getMessage());
            }
            return xmlTxtContent;
        } else {
            Debugger.logError(TAG, "readStringFromXmlFile, file is not exists");
        }
        return null;
    }

    /**
     * Reads an asset as UTF-8 and adds "\n" after every line, so a non-empty result always ends
     * with a newline: an asset "a\nb" becomes "a\nb\n". Returns null for a null context or path,
     * or if the read fails.
     */
    public static String readBuiltinConfig(String configPath) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return null;
        }
        if (configPath == null) {
            Debugger.logError(TAG, "parseBuiltinConfig configPath is null");
            return null;
        }

        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(configPath), "UTF-8");
            br = new BufferedReader(isr);
            StringBuffer content = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                content.append(line).append("\n");
            }
            return content.toString();
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig, e:", e);
        } finally {
            // Closing br also closes isr beneath it. The separate close of isr covers the case
            // where the asset opened but br was never created.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close bufferedReader, e:", e);
                }

            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close reader, e:", e);
                }
            }
        }
        return null;
    }

    public static int getVideoArea(String file) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if (UriUtils.isContentUri(file)) {
                retriever.setDataSource(AppUtil.getInstance().getAppGlobal().getContext(), Uri.parse(file));
            } else {
                retriever.setDataSource(file);
            }
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.release();
            return Integer.parseInt(height) * Integer.parseInt(width);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the duration in milliseconds from the duration metadata. uri is always parsed as a
     * Uri, even for a plain path. Unreadable sources or a missing or unparsable duration give 0.
     */
    public static long getVideoDuration(Context context, String uri) {
        long lenth = 0;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, Uri.parse(uri));
            String time = mediaMetadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            lenth = Long.parseLong(time);
        } catch (Exception e) {
            // unreadable source or duration: return 0
        } finally {
            try {
                // Runs on every path, so the retriever is released whether or not the read
                // succeeded.
                mediaMetadataRetriever.close();
            } catch (IOException e) {
                // the duration read so far is still returned
            }
        }
        return lenth;
    }

    /**
     * FIXME: 文件路径下有且仅有一个文件名后缀是suffix的文件
     * 遍历filePath路径的所有文件,返回文件名后缀是suffix的文件的路径
     * Example：
     * filePath = "/data/user_de/0/com.android/6.1.0"
     * <p>
     * 目录下的文件名:
     * AssetList.pb
     * UASS.pb
     * UnityDataAssetPack
     * <p>
     * suffix = "UASS"，则会返回UASS.pb的文件路径 "/data/user_de/0/com.android/6.1.0/UASS.pb"
     */
    public static String getFilePathBySuffix(String filePath, String suffix) {
        // suffix must be non-null, because contains(null) throws and that call is outside any try.
        if (TextUtil.isEmpty(filePath)) {
            Debugger.logError(TAG, "getFilePathBySuffix: filePath is null");
            return "";
        }
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File curFile : files) {
                String fileName = curFile.getName();
                // The match is a substring anywhere in the name, not only at the end. The first
                // match in listing order wins, and listing order is not sorted.
                if (fileName.contains(suffix)) {
                    filePath = curFile.getAbsolutePath();
                    break;
                }
            }
        }
        // With no match, filePath still holds the folder path, so the result is "" unless the
        // folder path itself contains suffix.
        if (!filePath.contains(suffix)) {
            filePath = "";
        }
        return filePath;
    }

    /**
     * 获取文件后缀名,包含点，例如
     * 1.png --- .png
     */
    public static String getFileSuffixName(String filePath) {
        if (TextUtil.isEmpty(filePath)) {
            Debugger.logError(TAG, "getFileSuffixName: filePath is null");
            return "";
        }
        String resultSuffix = "";
        // For example, "/a/b.tar.gz" gives ".gz", "/a.b/c" gives "" because the dot comes before
        // the last slash, "file." gives "" because nothing follows the dot, and ".bashrc" gives
        // ".bashrc".
        int indexPoint = filePath.lastIndexOf(".");
        // lastIndexOf('/') < indexPoint <= filePath.length() - 2
        if (indexPoint > filePath.lastIndexOf('/') && indexPoint < filePath.length() - 1) {
            resultSuffix = filePath.substring(indexPoint);
        }
        return resultSuffix;
    }

    /**
     * 将assets目录下的assetPath文件或文件夹拷贝至targetPath路径,
     * 如果assetPath文件已存在于targetPath路径,不做操作
     */
    public static void copyAssetsDirToSDCard(Context context, String assetPath, String targetPath) {
        try {
            // AssetManager.list returns an empty array for a file (and for a missing asset), which
            // is how the branch below tells files from folders.
            String[] assetPaths = context.getAssets().list(assetPath);
            if (assetPaths.length == 0) {
                //如果是文件
                byte[] buffer = new byte[16384];
                int length;
                // The copy is named after the last segment of assetPath and placed directly inside
                // targetPath.
                File file = new File(targetPath + File.SEPARATOR + assetPath.substring(assetPath.lastIndexOf('/') + 1));
                if (file.exists()) {
                    return;
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Debugger.logError(TAG, "copyAssetsDirToSDCard createNewFile " + e);
                }

                // Opened even if createNewFile failed. If it cannot be opened, the outer catch
                // logs the error and the copy is abandoned.
                FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
                try (InputStream in = context.getAssets().open(assetPath)) {
                    while ((length = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                } catch (IOException e) {
                    // The partly written file is deleted so that a later call will not skip it as
                    // already present. The exception is then rethrown to the outer catch, which
                    // logs it.
                    fos.close();
                    file.delete();
                    throw e;
                } finally {
                    fos.close();
                }
            } else {
                //如果是文件夹
                //获取文件名
                File file;
                // Each level copies into a folder named after the asset folder. For example,
                // copying "models" into "/t" fills "/t/models".
                String fileName = assetPath.contains("/") ? assetPath.substring(assetPath.lastIndexOf('/') + 1) : assetPath;
                String path = targetPath + File.SEPARATOR + fileName;
                file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String item : assetPaths) {
                    // The child asset path is joined with File.SEPARATOR, and the new folder
                    // becomes the target for the next level, so the whole asset tree is
                    // reproduced.
                    copyAssetsDirToSDCard(context, assetPath + File.SEPARATOR + item, path);
                }
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "copyAssetsDirToSDCard  " + e);
        }

    }

}
