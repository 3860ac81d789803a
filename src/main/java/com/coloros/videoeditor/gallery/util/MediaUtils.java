/*
 * Reads geographic coordinates from media. Video location comes from the metadata retriever's
 * location string, and image location comes from EXIF tags. Each path may be a content URI or a
 * plain file path. Both readers return a two-element array of latitude then longitude, and they
 * turn any exception into a null result. The methods share no state, and a small helper tests
 * rotation degrees.
 */
package com.coloros.videoeditor.gallery.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.Utils;

import java.io.InputStream;
import java.util.Optional;

public class MediaUtils {

    private static final String TAG = "MediaUtils";

    /**
     * 获取视频的位置信息
     *
     * @param path 视频路径
     * @return 获取到视频的位置信息，没有获取成功则会返回 null
     */
    public static double[] getVideoLocation(String path) {
        double[] loc = null;

        final long startTime = System.currentTimeMillis();

        // Declared outside the try so the finally block can release it even when setDataSource or
        // extraction throws.
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            if (UriUtils.isContentUri(path)) {
                Uri uri = Uri.parse(path);
                Context context = AppUtil.getInstance().getAppGlobal().getAppContext();
                mmr.setDataSource(context, uri);
            } else {
                mmr.setDataSource(path);
            }

            String location =
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            Debugger.logDebug(TAG, "getVideoLocation location:" + location + ", path = " + path);

            if (!TextUtils.isEmpty(location)) {
                // Splits on both sign characters; for "+37.5090+127.0000/" the parts are "",
                // "37.5090" and "127.0000/", so the leading empty part is skipped below.
                String[] splits = location.split("\\+|-");
                String latitude = null;
                String longitude = null;
                // Fewer than three parts, as with an unsigned "37.5+127.0/", leave both values
                // null, and only a warning is logged.
                if (splits.length > 2) {
                    int index = 0;
                    if (TextUtils.isEmpty(splits[index])) {
                        index++;
                    }
                    latitude = splits[index++];
                    longitude = splits[index++];
                }

                if (!TextUtils.isEmpty(latitude)
                        && !TextUtils.isEmpty(longitude)) {
                    // 去掉经度末尾的 "/"
                    int lastSlashIndex = longitude.lastIndexOf("/");
                    // Only a slash at the very end is removed; a slash elsewhere reaches
                    // parseDouble, which throws, and the catch makes the result null.
                    if (lastSlashIndex == longitude.length() - 1) {
                        longitude = longitude.substring(0, lastSlashIndex);
                    }
                    loc = new double[2];
                    loc[0] = Double.parseDouble(latitude);
                    loc[1] = Double.parseDouble(longitude);

                    Debugger.logDebug(TAG,
                            "getVideoLocation time:" + (System.currentTimeMillis() - startTime)
                                    + ", path = " + path);
                } else {
                    Debugger.logWarn(
                            TAG, "getVideoLocation, empty latitude:" + latitude
                                    + ", longitude = " + longitude);
                }
            }
        } catch (Exception e) {
            Debugger.logWarnWithThrowable(TAG, "getVideoLocation e:", e);
            loc = null;
        } finally {
            try {
                if (mmr != null) {
                    // A release failure is only logged and does not change the result already
                    // computed.
                    mmr.release();
                }
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getVideoLocation, release exception", e);
            }
        }
        return loc;
    }

    /**
     * 获取图片的位置信息
     *
     * @param path 图片路径
     * @return 获取到图片的位置信息，出错时返回 null
     */
    public static double[] getImageLocation(String path) {
        double[] loc = null;
        InputStream is = null;

        try {
            ExifInterface exif = null;
            if (UriUtils.isContentUri(path)) {
                Uri uri = Uri.parse(path);
                // 读取图像空间相关信息，使用含有setRequireOriginal的uri
                if (AppUtil.getInstance().getAppGlobal().shouldRequireOriginal()) {
                    Uri requireOriginal = MediaStore.setRequireOriginal(uri);
                    uri = Uri.parse(requireOriginal.toString());
                }

                is = UriUtils.openInputStream(uri);
                if (is != null) {
                    exif = new ExifInterface(is);
                }
            } else {
                exif = new ExifInterface(path);
            }

            // When the stream could not be opened or the image has no GPS tags, the result is {0,
            // 0} rather than null; null is returned only when an exception was thrown.
            loc = Optional.ofNullable(exif != null ? exif.getLatLong() : null)
                    .orElse(new double[2]);
        } catch (Exception e) {
            Debugger.logWarnWithThrowable(TAG, "getImageLocation e:", e);
            loc = null;
        } finally {
            // For plain file paths the stream stays null here.
            Utils.closeQuietly(is);
        }

        return loc;
    }

    /**
     * 判断视频角度是否为90， 270
     *
     * @param degree 视频角度
     * @return true/false
     */
    public static boolean isRotated90or270(int degree) {
        // Only these exact values match, so -90 or 450 return false.
        return degree == 90 || degree == 270;
    }
}
