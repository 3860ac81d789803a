/*
 * Finds an audio file's duration in milliseconds. PCM files have no header, so their duration is
 * worked out from file size. Content URIs are opened through the application context, and other
 * paths are passed to MediaMetadataRetriever directly.
 */
package com.coloros.aicaptions.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.File;
import com.coloros.common.utils.UriUtils;

/**
 * 获取音频数据
 */
public class AudioUtil {
    /**
     * Returns "" for an empty path or when setDataSource or extraction throws before duration is
     * set. Otherwise it returns the metadata duration string.
     */
    public static String getAudioDuration(String inputPath) {
        String duration = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (TextUtils.isEmpty(inputPath)) {
                return duration;
            }

            // pcm没有头，MediaMetadataRetriever识别不了，需要自己计算
            if (inputPath.endsWith(".pcm")) {
                // Uses the project's File type, which gives the byte length used for the
                // calculation.
                long size = new File(inputPath).length();
                return String.valueOf(bytesToDuration(size));
            }

            //如果是content://com..格式,需要经过转换操作
            if (UriUtils.isContentUri(inputPath)) {
                Context context = AppUtil.getInstance().getAppGlobal().getApplication();
                retriever.setDataSource(context, Uri.parse(inputPath));
            } else {
                retriever.setDataSource(inputPath);
            }
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including both early returns, so the retriever is always
            // released.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        return duration;
    }

    /**
     * pcm没有头，MediaMetadataRetriever识别不了，需要按数据大小换算
     * 按每毫秒32字节计算
     *
     * @param bytes byte总长度
     * @return 时长:毫秒
     */
    public static long bytesToDuration(long bytes) {
        // Dividing by 16 and then by 2 is dividing by 32, e.g. 64000 bytes give 2000 ms.
        return bytes / 16L / 2L;
    }
}
