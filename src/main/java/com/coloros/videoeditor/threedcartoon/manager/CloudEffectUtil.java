/*
 * Shrinks large images on disk and rewrites them as JPEG, copies a content URI or file path into a
 * destination file, takes a file name's extension and deletes a file by path. loadAndScaleBitmap
 * reads only the image size first. When the shorter side exceeds 700 pixels it decodes a
 * downsampled bitmap and passes it to saveBitmap, which replaces the original file. The methods
 * share no state and need no call order.
 */
package com.coloros.videoeditor.threedcartoon.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CloudEffectUtil {
    private static final String TAG = CloudEffectUtil.class.getSimpleName();

    /**
     * Works in place and reports nothing; smaller images and files the decoder cannot read are
     * left as they are.
     */
    public static void loadAndScaleBitmap(File file) {
        //内置存储中文件的绝对路径
        String targetFilePath = file.getAbsolutePath();
        Debugger.logDebug(TAG, "targetFilePath" + targetFilePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(targetFilePath, options);
        // An outWidth of -1 means the bounds-only decode could not read the file as an image.
        if (options.outWidth == -1)
            return;
        int originalHeight = options.outHeight;
        int originalWidth = options.outWidth;
        Debugger.logDebug(TAG, "height " + originalHeight + " width" + originalWidth);
        int reqHeight = 700; // 填写控件高度即可
        int originalShotSide = Math.min(originalHeight, originalWidth);

        if (originalShotSide > reqHeight) {
            options.inJustDecodeBounds = false;
            float scale = (float) originalShotSide / (float) reqHeight;
            // The ratio is truncated: a 1500x2000 image gives 1500/700 = 2.14, so inSampleSize is
            // 2 and the bitmap comes out near 750x1000. The decoder rounds other values down to a
            // power of two, so 2100/700 = 3 acts as 2.
            options.inSampleSize = (int) scale;
            Bitmap bm = BitmapFactory.decodeFile(targetFilePath, options);
            Debugger.logDebug(TAG, "bm height " + bm.getHeight() + "bm width"
                    + bm.getWidth());
            // Overwrites the source file, so the full-size image is gone after this call.
            saveBitmap(file, bm);
        }
    }

    /**
     * 将一个bitmap以JPEG格式保存到指定文件。
     *
     * @param file  最终保存的文件
     * @param bmpIn 要保存的bitmap
     */
    public static void saveBitmap(File file, Bitmap bmpIn) {
        if (file.exists()) {
            file.delete();
        }

        ByteArrayOutputStream bmpByteArrayOut = new ByteArrayOutputStream();
        bmpIn.compress(Bitmap.CompressFormat.JPEG, 100, bmpByteArrayOut);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            outStream.write(bmpByteArrayOut.toByteArray());
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Treats uriStr as a content URI when UriUtils recognises one and otherwise as a file path.
     * Creates destFile and its folders as needed and overwrites what it held. Returns false for
     * null arguments, a file that cannot be created, or any exception.
     */
    public static boolean copyFile(String uriStr, File destFile) {

        if (uriStr == null || destFile == null) {
            Debugger.logError(TAG, "copyFile uri == null || destFile == null");
            return false;
        }

        boolean result = true;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File fileDir = destFile.getParentFile();
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // createNewFile returns false for a file that already exists, so checking exists first
            // keeps an existing destination from counting as an error.
            if (!destFile.exists() && !destFile.createNewFile()) {
                Debugger.logError(TAG, "create private file error");
                return false;
            }

            // 打开文件
            inputStream = UriUtils.isContentUri(uriStr)
                    ? BaseApplication.getAppContext().getApplicationContext().getContentResolver().openInputStream(Uri.parse(uriStr))
                    : new FileInputStream(uriStr);
            // A null stream copies nothing, yet the method still returns true.
            if (inputStream != null) {
                // Data moves in 16 KB chunks, so a large file is never held in memory whole.
                byte[] buffer = new byte[16 * 1024];
                int byteRead = -1;
                outputStream = new FileOutputStream(destFile.getAbsolutePath());
                while ((byteRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, byteRead);
                }
            }
        } catch (Exception e) {
            result = false;
            Debugger.logError(TAG, "copyFile error");
        } finally {
            Utils.closeQuietly(inputStream);
            Utils.closeQuietly(outputStream);
        }

        return result;
    }

    /**
     * Returns the extension with its dot: "clip.mp4" gives ".mp4" and "a.b.jpg" gives ".jpg". A
     * name with no dot, or an empty name, gives an empty string.
     */
    public static String getFileExtension(String fileName) {
        if (TextUtil.isEmpty(fileName)) {
            return "";
        }
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return "";
        }
        return fileName.substring(dotIndex, fileName.length());
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件存在时返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // The result of delete is ignored, so true only means the file existed.
            file.delete();
            Debugger.logDebug(TAG, "deleteFile true");
            return true;
        }
        return false;
    }
}
