/*
 * Static helpers for media conversion, grouped around three jobs. ensureMediaStoreUri finds or
 * inserts a file's MediaStore row, and getVideoInfo uses it before copying that row's known
 * columns into a VideoInfo. The VideoTransform checks report scale, rotation and translation.
 * calculateOutputSize maps an explicit aspect ratio, or one derived from the source dimensions, to
 * an index that VideoUtils turns into an output size. stripExtension and getVideoIdFromClip are
 * small standalone lookups.
 */
package com.coloros.videoeditor.editor.convert.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;

import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.convert.data.VideoInfo;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.VideoAspectRatio;
import com.pribelio.requestconverter.data.VideoTransform;
import com.pribelio.requestconverter.data.clip.Clip;
import com.pribelio.requestconverter.utils.Debugger;
import com.pribelio.requestconverter.utils.MediaUtils;

import java.io.File;

public class ConvertUtils {
    private final static String TAG = ConvertUtils.class.getSimpleName();

    /**
     * 确保该媒体文件在多媒体库里, 返回媒体文件的uri
     */
    public static Uri ensureMediaStoreUri(Context context, boolean isVideo, Uri uri, String targetFileAbsolutePath) {
        Debugger.i(TAG, "ensureMediaStoreUri start uri:" + uri + " targetFileAbsolutePath:" + targetFileAbsolutePath);
        // A missing context, uri or path returns null at once; getVideoInfo treats null as not
        // found.
        if (context == null || uri == null || TextUtils.isEmpty(targetFileAbsolutePath)) {
            Debugger.i(TAG, "ensureMediaStoreUri param invalid");
            return null;
        }
        // The do-while(false) lets a missing file break straight to the final null return.
        do {
            Uri targetUri = null;
            try {
                File f = new File(targetFileAbsolutePath);
                if (!f.exists()) {
                    Debugger.i(TAG, "ensureMediaStoreUri file not exists");
                    break;
                }
                String name = f.getName();
                int id = -1;

                // Looks for an existing row for this path under the collection uri; a negative id
                // means none was found.
                id = MediaUtils.getIdByMediaStore(context, uri, targetFileAbsolutePath);
                Debugger.i(TAG, "ensureMediaStoreUri id:" + id + " to check id");
                if (id >= 0) {
                    // The id is appended to the given uri for video and other media alike,
                    // e.g. id 42 gives uri/42.
                    if (!isVideo) {
                        targetUri = ContentUris.withAppendedId(uri, id);
                    } else {
                        targetUri = ContentUris.withAppendedId(uri, id);
                    }
                } else {
                    //do insert, get uri
                    Debugger.i(TAG, "ensureMediaStoreUri need insert data");
                    // No row exists, so one is inserted holding only the file name and absolute
                    // path; insert may return null.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", name);
                    contentValues.put("_data", targetFileAbsolutePath);
                    targetUri = context.getContentResolver().
                            insert(uri, contentValues);
                }
                Debugger.i(TAG, "ensureMediaStoreUri targetUri:" + targetUri);
                if (targetUri != null) {
                    Debugger.i(TAG, "ensureMediaStoreUri getEncodedPath:" + targetUri.getEncodedPath() +
                            " getPath:" + targetUri.getPath());
                    // Re-reads the row through the resulting uri to confirm it resolves to this
                    // path; for example, collection/42 must yield an id of 0 or more, or null is
                    // returned.
                    id = MediaUtils.getIdByMediaStore(context, targetUri, targetFileAbsolutePath);
                    if (id < 0) {
                        targetUri = null;
                    }
                }
                Debugger.i(TAG, "ensureMediaStoreUri id:" + id + " after check. end");
                return targetUri;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return targetUri;
        } while (false);
        return null;
    }

    /**
     * Returns -1 for a null clip, a missing resource or an invalid resource; otherwise the id is
     * looked up from the resource's stored MediaStore uri with no path filter.
     */
    public static int getVideoIdFromClip(Context context, Clip clip) {
        if (clip == null ||
                clip.getResource() == null) {
            return -1;
        }
        Resource resource = clip.getResource();
        if (!resource.isValid()) {
            return -1;
        }
        Uri uri = Uri.parse(resource.getMediaStoreUri());
        return MediaUtils.getIdByMediaStore(context, uri, null);
    }

    /**
     * 获得视频的基本信息
     * @param isUriSplitFromMediaStore 要获取的视频的uri是否来自于多媒体库.不是
     *                                 的话需要先将其插入多媒体库,获得uri.
     */
    public static VideoInfo getVideoInfo(Context context, Uri uri,
                                         boolean isUriSplitFromMediaStore,
                                         String targetFileAbsolutePath) {
        // The result is never null; when no uri resolves or the query finds no row, an empty
        // VideoInfo comes back.
        VideoInfo videoInfo = new VideoInfo();
        Uri targetUri = uri;
        // A uri not taken from MediaStore is first resolved or inserted there, treating the file
        // as a video.
        if (!isUriSplitFromMediaStore) {
            targetUri = ensureMediaStoreUri(context, true, uri, targetFileAbsolutePath);
        }
        if (targetUri == null) {
            return videoInfo;
        }
        // A null projection asks for every column; only the first row is read.
        Cursor cursor = context.getContentResolver().query(targetUri,
                null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            Debugger.i(TAG, "getVideoInfo cursor == null or cursor is empty");
        } else {
            String columns[] = cursor.getColumnNames();
            if (columns == null) {
                Debugger.i(TAG, "getVideoInfo columns == null");
            } else {
                String columnName;
                int columnValueStringIndex;
                // values are reset for each column
                String columnValueString = null;
                int columnValueInt = 0;
                for (String column : columns) {
                    if (column == null) {
                        Debugger.i(TAG, "getVideoInfo column == null");
                        continue;
                    }
                    columnName = column;
                    // Both values are reset per column, so a column stored as another type yields
                    // 0 or null instead of the previous column's value.
                    columnValueString = null;
                    columnValueInt = 0;
                    columnValueStringIndex = cursor.getColumnIndex(columnName);
                    int type = cursor.getType(columnValueStringIndex);
                    if (columnValueStringIndex < 0) {
                        Debugger.i(TAG, "getVideoInfo index < 0");
                        continue;
                    }
                    // Values are read by their stored type; a string column such as title fills
                    // columnValueString while columnValueInt stays 0.
                    switch (type) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            columnValueInt = cursor.getInt(columnValueStringIndex);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            columnValueString = cursor.getString(columnValueStringIndex);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            cursor.getFloat(columnValueStringIndex);
                            break;
                        default:

                            break;
                    }
                    // Only the listed MediaStore columns are copied; for example, an integer _id
                    // of 42 becomes setId(42), and other columns are ignored.
                    switch (columnName) {
                        case "_id":
                            videoInfo.setId(columnValueInt);
                            break;
                        case "title":
                            videoInfo.setTitle(columnValueString);
                            break;
                        case "_display_name":
                            videoInfo.setDisplayName(columnValueString);
                            break;
                        case "duration":
                            videoInfo.setDuration(columnValueInt);
                            break;
                        case "_size":
                            videoInfo.setSize(columnValueInt);
                            break;
                        case "mime_type":
                            videoInfo.setMimeType(columnValueString);
                            break;
                        case "_data":
                            videoInfo.setPath(columnValueString);
                            break;
                        case "date_modified":
                            videoInfo.setModifiedTimeSecond(columnValueInt);
                            break;
                        case "width":
                            videoInfo.setWidth(columnValueInt);
                            break;
                        case "height":
                            videoInfo.setHeight(columnValueInt);
                            break;
                        default:

                            break;
                    }
                }
            }
        }
        Debugger.i(TAG, "getVideoInfo end");
        // Closed on every non-throwing path, including when the cursor had no rows.
        if (cursor != null) {
            cursor.close();
        }
        return videoInfo;
    }

    /**
     * Drops everything from the last dot onward, so clips/a.mp4 becomes clips/a; null, empty or
     * dotless paths come back unchanged.
     */
    public static String stripExtension(String path) {
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf(".");
            if (i > -1 && i < path.length()) {
                path = path.substring(0, i);
            }
        }

        return path;
    }


    /**
     * True only for a positive scale other than 1, so 0.5 or 2 yield true while 1, 0 or a negative
     * scale yield false.
     */
    public static boolean hasScale(VideoTransform transform) {
        if (transform == null) {
            return false;
        }
        return Float.compare(transform.getScale(), 0) > 0
                && Float.compare(transform.getScale(), 1) != 0;
    }

    /**
     * Degrees are reduced modulo 360, so 360 or 720 count as no rotation, while 450 leaves 90 and
     * returns true.
     */
    public static boolean hasRotation(VideoTransform transform) {
        if (transform == null) {
            return false;
        }

        return Float.compare((transform.getDegree() % 360), 0) != 0;
    }


    /**
     * True when either offset is non-zero; both must be exactly 0 for no translation.
     */
    public static boolean hasTranslation(VideoTransform transform) {
        if (transform == null) {
            return false;
        }
        return Float.compare(transform.getTransX(), 0) != 0 ||
                Float.compare(transform.getTransY(), 0) != 0;
    }

    /**
     * Chooses an aspect-ratio index. It is 3 by default, derived from the source dimensions when
     * ratio is null (by the basic rule if supportBasicRatio is set), or a fixed index for each
     * listed ratio.
     */
    public static Size calculateOutputSize(int videoWidth, int videoHeight, boolean isNeedOutputLow, boolean supportBasicRatio,
                                           VideoAspectRatio ratio) {
        int ratioIndex = 3;
        if (ratio == null) {
            ratioIndex = supportBasicRatio ? VideoUtils.getRatioIndexBasic(videoWidth, videoHeight) : VideoUtils.getRatioIndex(videoWidth, videoHeight, isNeedOutputLow);
        } else {
            switch (ratio) {
                case RATIO_1_1:
                    ratioIndex = 0;
                    break;
                case RATIO_4_3:
                    ratioIndex = 1;
                    break;
                case RATIO_3_4:
                    ratioIndex = 2;
                    break;
                case RATIO_9_16:
                    ratioIndex = 4;
                    break;
                case RATIO_ORIGINAL:
                    ratioIndex = 5;
                    break;
                case RATIO_ORIGINAL_VERTICAL:
                    ratioIndex = 6;
                    break;
                // A ratio not named above keeps the default index 3.
                default:
                    break;
            }
        }
        // The index, 1080, the source dimensions and the low-output flag go to VideoUtils, which
        // produces the final size.
        return VideoUtils.getVideoSizeFromAspectRatio(ratioIndex, 1080, videoWidth, videoHeight, isNeedOutputLow);

    }
}
