/*
 * Lists the images, and the videos with a positive duration, that lie in one or more MediaStore
 * buckets, newest first, building one item per row through createMediaItem. The bucket list, title
 * and name are set at construction. buildSelection turns the buckets and media-type flags into a
 * WHERE clause that is cached in sortOrder. getLastModified rebuilds the clauses and clears the
 * cached counts and item cache when the change notifier reports its URIs dirty. getTotalMediaCount
 * calls getLastModified first, so the count follows such changes.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalImageVideoAlbum extends
        AbstractMixAlbum {

    private boolean includeAll = true;
    public static final Path albumPath = Path
            .parse("/local/imagevideo");

    private String title = null;

    private String filterText = null;
    private DataManager dataManager;

    private String videoSelection = null;

    private Locale locale = null;

    /**
     * Wraps the single bucket id in a one-element list and sets no title or name.
     */
    public LocalImageVideoAlbum(Path path, Context context, int bucketId) {
        this(path, context, bucketListOf(bucketId), null, null);
    }

    public LocalImageVideoAlbum(Path path, Context context, int bucketId, String title,
            String name) {
        this(path, context, bucketListOf(bucketId), title, name);
    }

    /**
     * The bucket list is stored by reference, so later changes to it appear in rebuilt selections.
     * The title is then replaced by the result of localizeName.
     */
    public LocalImageVideoAlbum(Path path, Context context, List<Integer> bucketIds, String title,
            String name) {
        super(context, path);
        this.bucketIds = bucketIds;
        this.title = title;
        this.name = name;
        changeNotifier = new ChangeNotifier(this, getContentUris());
        dataManager = DataManager.getInstance();
        this.title = localizeName(this.title);
    }

    /**
     * Passing false for both flags is treated as both true. The bucket clause and the type clause
     * are joined with AND, then appendSizeFilter adds its part. Example with buckets 3 and 7 and
     * both flags: "bucket_id IN (3,7) AND (media_type = 1 OR (media_type = 3 AND duration > 0))".
     * With images only, the type part is "(media_type = 1)".
     */
    private String buildSelection(boolean includeImages, boolean includeVideos) {

        if (!includeImages && !includeVideos) {
            includeImages = includeVideos = true;
        }
        final StringBuilder selection = new StringBuilder();
        
        // Locks on the list itself, so any code that changes bucketIds concurrently must hold the
        // same monitor.
        synchronized (bucketIds) {
            if (bucketIds.size() > 0) {
                selection.append(MediaStore.MediaColumns.BUCKET_ID);
                selection.append(" IN (");
                for (Integer id : bucketIds) {
                    // Null entries are skipped and add nothing to the IN list.
                    if (id == null) {
                        continue;
                    }
                    selection.append(id).append(",");
                }

                // Drops the comma after the last id; for example, "IN (3,7," becomes "IN (3,7".
                // Without bucket ids there is no IN list to close, and no folder filter.
                if ((selection.lastIndexOf(",") == selection.length() - 1)) {
                    selection.deleteCharAt(selection.length() - 1);
                }
                selection.append(")");
            }
        }

        if (includeImages || includeVideos) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            if (includeImages) {
                selection.append("(").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" = ")
                        .append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            }
            if (includeVideos) {
                if (includeImages) {
                    selection.append(" OR ");
                }
                // Video rows must also have DURATION above 0. In SQL a null duration fails this
                // test as well.
                selection.append("(").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" = ")
                        .append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).append(" AND ")
                        .append(MediaStore.MediaColumns.DURATION).append(" > 0").append(")");
            }
            // Closes the bracket opened before the image term, so the OR stays grouped ahead of
            // any AND.
            if (includeImages) {
                selection.append(")");
            }
        }

        appendSizeFilter(selection);

        return selection.toString();
    }

    private static ArrayList<Integer> bucketListOf(int id) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(id);
        return list;
    }

    @Override
    public String getFullName() {
        return title;
    }

    @Override
    public ArrayList<MediaItem> queryMediaItems(int start,
            int count) {
        return queryMediaStoreItems(start, count);
    }

    private ArrayList<MediaItem> queryMediaStoreItems(int start, int count) {
        // Query the local image/video from MediaStore
        if (filesUri == null) {
            return new ArrayList<MediaItem>();
        }

        Uri.Builder builder = filesUri.buildUpon();
        if (count > 0) {
            // For example, start 0 and count 50 give limit=0,50. A count of 0 or less leaves the
            // query unbounded.
            builder.appendQueryParameter("limit", start + "," + count);
        }
        builder.appendQueryParameter("invalid", "0");
        Uri uri = builder.build();

        ArrayList<MediaItem> mediaItemes = new ArrayList<MediaItem>();
        Cursor cursor = null;
        try {
            // sortOrder carries the selection clause. It is built with both flags here only if
            // getLastModified has not built it yet.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = buildSelection(true, true);
            }

            // _id DESC orders rows that share a modification time, so consecutive pages neither
            // overlap nor skip rows.
            String queryOrderClause = "date_modified DESC, _id DESC";

            cursor = contentResolver.query(uri, getProjection(), sortOrder, null,
                    queryOrderClause);

            if (cursor == null) {
                return mediaItemes;
            }

            LocalMediaItem.LocalMediaType type = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
            while (cursor.moveToNext()) {
                Path mediaPath = null;
                // The row id becomes the child name under imagePath or videoPath.
                int index = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                int mediaType = cursor
                        .getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    type = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                    mediaPath = imagePath.getChild(index);
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    type = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                    mediaPath = videoPath.getChild(index);
                } else {
                    continue;
                }
                mediaItemes.add(createMediaItem(mediaPath, cursor, dataManager, context, type));
            }

            return mediaItemes;
        } catch (Exception e) {
            // The items collected before the failure are still returned.
            Debugger.logWarn("LocalImageVideoAlbum", "getMediaItemFromDB exception:" + e);
        } finally {
            Utils.closeQuietly(cursor);
        }
        return mediaItemes;
    }

    @Override
    protected ArrayList<MediaItem> queryMediaVideoItems(int start,
            int count) {
        return null;
    }

    private static final String[] countProjection = { "count(_id)" };

    @Override
    public int getTotalMediaCount() {
        getLastModified();
        // -1 means the count has not been loaded yet
        if (cachedCount == -1) {
            // Query the local image/video from MediaStore
            if (filesUri == null) {
                return 0;
            }

            Uri.Builder builder = filesUri.buildUpon();
            Uri uri = builder.appendQueryParameter("invalid", "0")
                    .build();

            Cursor cursor = null;
            try {
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = buildSelection(true, true);
                }
                cursor = contentResolver
                        .query(uri, countProjection, sortOrder, null, null);

                if (cursor == null) {
                    Debugger.logWarn("LocalImageVideoAlbum", "query fail");
                    return 0;
                }
                boolean isMoveToFirst = cursor.moveToNext();
                Utils.setDebugEnabled(isMoveToFirst);
                // Throws when the cursor has no row; the catch then returns 0 without caching, so
                // the count is queried again next time.
                cachedCount = cursor.getInt(0);
            } catch (Exception e) {
                Debugger.logWarnWithThrowable("LocalImageVideoAlbum", "query Exception: ", e);
                return 0;
            } finally {
                Utils.closeQuietly(cursor);
            }
        }
        return cachedCount < 0 ? 0 : cachedCount;
    }

    @Override
    public long getLastModified() {
        synchronized (lock) {
            // The clauses are rebuilt under lock so bucket changes made since the last build take
            // effect. The -1 counts make the next getTotalMediaCount query again.
            if (changeNotifier != null && changeNotifier.consumeDirty()) {
                version = generateId();
                sortOrder = buildSelection(true, true);
                videoSelection = buildSelection(true, false);
                cachedCount = -1;
                cachedImageCount = -1;
                cachedVideoCount = -1;
                mediaItemCache.clear();
            }
            return version;
        }
    }
}
