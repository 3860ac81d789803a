/*
 * Computes the bucket ids of the Download, Imported and Pictures/Screenshots folders on external
 * storage. Each id is fixed once, when the class loads, so that MediaStore rows can be compared
 * against it.
 */
package com.coloros.videoeditor.gallery.util;

import android.os.Environment;

/**
 * Bucket ids of the special folders. MediaStore's bucket id of a folder is the hash code of its
 * lower-cased absolute path.
 */
public class MediaSetUtils {

    public static final int DOWNLOAD_BUCKET_ID = getBucketId(
            Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS);
    public static final int IMPORTED_BUCKET_ID = getBucketId(
            Environment.getExternalStorageDirectory().toString() + "/Imported");
    public static final int SCREENSHOT_BUCKET_ID = getBucketId(
            Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES + "/Screenshots");

    private MediaSetUtils() {
    }

    public static int getBucketId(String path) {
        // Lower-casing first means paths that differ only in letter case give the same id.
        return path.toLowerCase().hashCode();
    }
}
