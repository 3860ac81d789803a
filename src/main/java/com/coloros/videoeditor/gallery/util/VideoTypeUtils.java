/*
 * Filters media items for editing. It checks a MIME type against a list defined in resources,
 * checks that video items reach a minimum duration, and checks that width and height are positive.
 * The supported list is loaded from resources once and cached in a static field for later calls.
 */
package com.coloros.videoeditor.gallery.util;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;

public class VideoTypeUtils {
    private static final int MIN_VIDEO_DURATION = 500; // 最小视频剪辑时长（单位：毫秒）

    private static final int MEDIA_TYPE_VIDEO = 4; // 视频类型的媒体item

    /**
     * Stays null until the first isSupportedMimeType call that has a non-empty type and a non-null
     * context.
     */
    private static String[] sSupportTypeArray;

    /**
     * 判断视频或图片的mimetype格式是否支持当前应用
     *
     * @param context  上下文
     * @param mimeType mimetype格式
     * @return 是否支持
     */
    public static boolean isSupportedMimeType(Context context, String mimeType) {
        if (TextUtils.isEmpty(mimeType) || context == null) {
            return false;
        }

        boolean isSupport = false;
        if (sSupportTypeArray == null) {
            sSupportTypeArray =
                    context.getResources()
                            .getStringArray(R.array.material_pick_support_edit_mime_type);
        }

        for (String supportType : sSupportTypeArray) {
            // The input is lowercased but list entries are compared as stored, so "Video/MP4"
            // matches only a lowercase "video/mp4" entry.
            if (TextUtils.equals(supportType, mimeType.toLowerCase())) {
                isSupport = true;
                break;
            }
        }

        return isSupport;
    }

    /**
     * 是否不小于最小视频剪辑时长
     *
     * @param item 视频或图片类型的item
     * @return 是否大于生效时长
     */
    public static boolean isLongEnough(MediaItem item) {
        return isDurationAtLeast(item, MIN_VIDEO_DURATION);
    }

    /**
     * 判断媒体item是否为至少为给定的时长，如果不是视频类型，直接返回true
     *
     * @param item        媒体item
     * @param minDuration 最小时长
     * @return 是否大于生效时长
     */
    public static boolean isDurationAtLeast(MediaItem item, long minDuration) {
        // Any item whose type is not the video type passes. A video item is cast to LocalVideo, so
        // with the 500 ms minimum a 499 ms video fails and a 500 ms one passes.
        boolean isLong = item.getMediaType() != MEDIA_TYPE_VIDEO ||
                ((LocalVideo) item).getDurationMillis() >= minDuration;

        return isLong;
    }

    /**
     * 是否为有效的视频或图片
     *
     * @param item 视频或图片类型的item
     * @return 是否为生效的视频item
     */
    public static boolean hasValidSize(MediaItem item) {
        return item.getWidth() > 0 && item.getHeight() > 0;
    }
}
