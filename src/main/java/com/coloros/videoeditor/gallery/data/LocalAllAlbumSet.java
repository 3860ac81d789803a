/*
 * Top-level album set: three fixed sets for all media, images only and videos only, followed by
 * one LocalImageVideoAlbum per folder. Folders come from a single files-table query. Its subquery
 * keeps one id per bucket among images, and among videos with positive duration, larger than 10240
 * bytes; WhiteList then filters those folders. getLastModified refreshes the bucket map under lock
 * when the ChangeNotifier reports a change. getSubSets rebuilds the album list whenever that call
 * yields a new version.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Environment;
import com.coloros.common.utils.File;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片(大小>10K)视频(大小>10K，播放时长>0)album最外层
 */
public class LocalAllAlbumSet extends MediaSet {

    private final static Uri filesUri = Files.getContentUri("external");
    private final static Uri[] mediaUris;

    /**
     * Q and later read VOLUME_NAME and RELATIVE_PATH instead of DATA. createBucketEntry makes the
     * same version check, so it only reads columns present in this array.
     */
    static private String[] projection = null;

    static {
        if (AppUtil.getInstance().getAppGlobal().isAndroidQOrLater()) {
            projection = new String[] {Files.FileColumns._ID, Files.FileColumns.BUCKET_ID,
                    Files.FileColumns.BUCKET_DISPLAY_NAME, Files.FileColumns.DATE_MODIFIED,
                    Files.FileColumns.VOLUME_NAME, Files.FileColumns.RELATIVE_PATH };
        } else {
            projection = new String[] {Files.FileColumns._ID, Files.FileColumns.BUCKET_ID,
                    Files.FileColumns.BUCKET_DISPLAY_NAME, Files.FileColumns.DATA,
                    Files.FileColumns.DATE_MODIFIED };
        }

        mediaUris = new Uri[] {Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
    }

    /**
     * Keyed by bucket id; SparseArray iterates its keys in ascending order, which sets the order
     * of the folder albums after the three fixed sets.
     */
    private SparseArray<BucketEntry> buckets = new SparseArray<>();
    /**
     * Last built list, returned unchanged until the version changes.
     */
    private List<MediaSet> albums = new ArrayList<>();
    private ContentResolver contentResolver;
    private Context context;
    /**
     * 快速过滤，当媒体库数量变化时，直接将作为select的where，不需要重新计算
     */
    private volatile String whereClause;

    protected ChangeNotifier changeNotifier;

    public LocalAllAlbumSet(Path path, Context context) {
        super(path, generateId());
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.changeNotifier = new ChangeNotifier(this, mediaUris);
    }

    @Override
    public String getFullName() {
        return null;
    }

    /**
     * 每次检查版本号，当内容发生变化，更新subalbum
     */
    @Override
    public List<MediaSet> getSubSets() {
        // The version is read first; getLastModified assigns a new one after a change, so the two
        // differ when the buckets were just reloaded.
        long version = this.version;
        if (version != getLastModified()) {
            // A fresh list replaces the field at the end, so callers holding the old list keep an
            // unchanged snapshot.
            List<MediaSet> albums = new ArrayList<>();
            DataManager dataManager = DataManager.getInstance();

            final MediaSet mixAlbumSet = dataManager
                    .getMediaSet(LocalMixAlbum.mixAlbumPath);
            albums.add(mixAlbumSet);
            final MediaSet localImageAlbumSet = dataManager
                    .getMediaSet(LocalImageAlbum.albumPath);
            albums.add(localImageAlbumSet);
            final MediaSet localVideoAlbumSet = dataManager
                    .getMediaSet(LocalVideoAlbum.ALBUM_PATH);
            albums.add(localVideoAlbumSet);
            BucketEntry bucketEntry = null;
            for (int i = 0; i < buckets.size(); i++) {
                bucketEntry = buckets.valueAt(i);
                albums.add(createBucketAlbum(context, bucketEntry));
            }
            this.albums = albums;
        }
        return this.albums;
    }

    private MediaSet createBucketAlbum(Context context, BucketEntry bucketEntry) {
        // The child path is keyed by bucket id, so each folder maps to its own album path.
        MediaSet mediaSet = new LocalImageVideoAlbum(LocalImageVideoAlbum.albumPath
                .getChild(bucketEntry.bucketId), context, bucketEntry.bucketId,
                bucketEntry.bucketName, bucketEntry.bucketPath);
        return mediaSet;
    }

    private String buildBucketWhereClause() {
        // MessageFormat produces: _id in (SELECT _id FROM files WHERE (media_type = image OR
        // (media_type = video AND duration > 0)) AND _size > 10240 GROUP BY bucket_id). The size
        // goes in as a String because MessageFormat would format the number 10240 with a grouping
        // separator, giving 10,240 in the US locale.
        String bkWhereClause = new MessageFormat("{3} in "
                + "(SELECT {3} FROM files WHERE ({0} = {1} OR ({0} = {2} AND {4} > 0)) "
                + "AND {5} > {6} GROUP BY {7})", Locale.US).format(
                new Object[] {Files.FileColumns.MEDIA_TYPE, Files.FileColumns.MEDIA_TYPE_IMAGE,
                        Files.FileColumns.MEDIA_TYPE_VIDEO, Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DURATION, Files.FileColumns.SIZE,
                        String.valueOf(10240L),
                        Files.FileColumns.BUCKET_ID });
        return bkWhereClause;
    }

    @Override
    public long getLastModified() {
        // The whole refresh runs under lock, so two refreshes cannot overlap.
        synchronized (lock) {
            boolean dirty = (changeNotifier != null && changeNotifier.consumeDirty());
            if (dirty) {
                // The version changes before the query, so it is already new even when the cursor
                // is null and the old buckets stay.
                version = generateId();
                Cursor cursor = null;
                try {
                    SparseArray<BucketEntry> buckets = new SparseArray<>();
                    // Built once and reused by every later refresh.
                    if (TextUtils.isEmpty(whereClause)) {
                        whereClause = buildBucketWhereClause();
                    }

                    cursor = contentResolver.query(filesUri, projection, whereClause, null,
                            Files.FileColumns.DATE_MODIFIED + " DESC, _id DESC");

                    if (cursor == null) {
                        return version;
                    }

                    int bucketId;
                    while (cursor.moveToNext()) {
                        bucketId = cursor
                                .getInt(cursor.getColumnIndex(Files.FileColumns.BUCKET_ID));
                        // Only the first row seen for each bucket is kept, and only if WhiteList
                        // accepts that bucket.
                        if (buckets.indexOfKey(bucketId) < 0
                                && WhiteList.getInstance().isWhiteListed(bucketId)) {
                            buckets.put(bucketId, createBucketEntry(cursor));
                        }
                    }

                    // The new map replaces the old one in a single assignment. A query exception
                    // is not caught here; it reaches the caller after the cursor is closed.
                    this.buckets = buckets;
                } finally {
                    Utils.closeQuietly(cursor);
                }
            }

            return version;
        }
    }

    /**
     * Builds an entry from the cursor's current row.
     */
    private BucketEntry createBucketEntry(Cursor cursor) {
        final int bucketId = cursor.getInt(cursor.getColumnIndex(Files.FileColumns.BUCKET_ID));
        final String displayName =
                cursor.getString(cursor.getColumnIndex(Files.FileColumns.BUCKET_DISPLAY_NAME));
        final int imageId = cursor.getInt(cursor.getColumnIndex(Files.FileColumns._ID));
        final long dateModified =
                cursor.getLong(cursor.getColumnIndex(Files.FileColumns.DATE_MODIFIED));
        String dataPath = null;
        String bucketPath = null;

        if (AppUtil.getInstance().getAppGlobal().isAndroidQOrLater()) {
            Uri uri = Files.getContentUri("external", imageId);
            dataPath = uri.toString();
            final String volumeName =
                    cursor.getString(cursor.getColumnIndex(Files.FileColumns.VOLUME_NAME));
            final String relativePath =
                    cursor.getString(cursor.getColumnIndex(Files.FileColumns.RELATIVE_PATH));
            bucketPath = volumeName + File.SEPARATOR + relativePath;
        } else {
            dataPath = cursor.getString(cursor.getColumnIndex(Files.FileColumns.DATA));
            bucketPath = extractBucketPath(dataPath, displayName);
        }
        BucketEntry entry = new BucketEntry(bucketId, displayName, bucketPath, dateModified,
                imageId, dataPath);
        return entry;
    }

    /**
     * Tries the external root first, then the internal one, skipping empty roots. A root qualifies
     * when it occurs in data and the last occurrence of the display name is not before it; the
     * text from the root up to the display name is returned. For data /r/Pics/a.jpg, root /r and
     * display Pics, the result is /r/. When no root gives a non-empty path, data is returned
     * unchanged.
     */
    public String extractBucketPath(String data, String display) {
        if (!TextUtil.isEmpty(data)) {
            String path = null;
            String[] paths =
                    new String[] {Environment.getExternalPath(AppUtil.getInstance().getAppGlobal().getAppContext()),
                            Environment.getInternalPath() };

            for (String dataPath : paths) {
                if (TextUtil.isEmpty(dataPath)) {
                    continue;
                }

                int dataPos = data.indexOf(dataPath);
                int dispPos = data.lastIndexOf(display);
                if (dispPos >= dataPos && dataPos >= 0) {
                    path = data.substring(dataPos, dispPos);
                } else {
                    Debugger.logWarn("LocalAllAlbumSet",
                            "getBucketPathFromData no bucket path-data:" + data);
                }

                if (!TextUtil.isEmpty(path)) {
                    return path;
                }
            }
        }
        return data;
    }
}
