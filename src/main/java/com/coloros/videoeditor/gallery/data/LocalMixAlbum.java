/*
 * Presents every local image and video in the MediaStore files table as one album, and derives
 * per-folder listings from it. Queries use where clauses built by buildWhereClause and cached in
 * fields: sortOrder holds the images-plus-videos clause and videoWhereClause the video-only one.
 * getLastModified rebuilds those clauses, resets the counts and clears the caches when the change
 * notifier reports new content; getTotalMediaCount and getItemsPageWithFlags call it first, so a
 * pending change is applied before cached values are used. resolveMediaDirs and resolveVideoDirs
 * group a full item list by bucket id into bucketItems, and getItemsPageWithFlags serves bucket
 * pages from there until the version changes.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMixAlbum extends AbstractMixAlbum {
    public static final Path mixAlbumPath = Path.parse("/local/mixalbum/*");
    /**
     * Single-column projection, so the provider returns one row whose first column is the number
     * of matching rows; getTotalMediaCount reads it with getInt(0).
     */
    private static final String[] countProjection = {"count(_id)"};
    private String allMaterialTitle;
    /**
     * Cached image-only and video-only clauses. Both stay null until getLastModified sees a
     * change, and videoWhereClause is also filled on first use by getVideoItemsFromDb.
     */
    private String imageWhereClause = null;
    private String videoWhereClause = null;
    /**
     * Per-bucket item lists keyed by bucket id, each sorted newest date taken first. The resolve
     * methods replace the whole map, getLastModified clears it, and getItemsPageWithFlags reads
     * from it.
     */
    private SparseArray<List<MediaItem>> bucketItems = new SparseArray<>(0);
    private DataManager dataManager = DataManager.getInstance();
    public LocalMixAlbum(Path path, Context context) {
        super(context, path);
        // The notifier is registered on this album's content URIs; getLastModified polls it to
        // decide when cached clauses, counts and lists must be rebuilt.
        changeNotifier = new ChangeNotifier(this, getContentUris());
        // Localized title that getFullName returns as this album's name.
        allMaterialTitle = this.context.getResources().getString(R.string.all_material_folder);
    }


    private String getWhereClause(boolean allowImage, boolean allowVideo) {
        // Clause across all buckets; the bucket id is ignored because singleDir is false.
        return buildWhereClause(allowImage, allowVideo, false, 0);
    }

    /**
     * Builds a selection for the files table. Images are any row with media_type 1, while videos
     * also need a duration above zero, so rows with zero or missing duration are left out. With
     * both types and bucket 7 the core is "(media_type = 1 OR (media_type = 3 AND duration > 0))
     * AND bucket_id = 7"; video only gives "(media_type = 3 AND duration > 0)". appendSizeFilter
     * and appendExcludedBucketClause then add their own terms.
     */
    private String buildWhereClause(boolean allowImage, boolean allowVideo, boolean singleDir, int bucketId) {
        Debugger.logDebug("LocalMixAlbum", "getWhereClause,includeImage:" + allowImage
                + ",includeVideo:" + allowVideo + ",bucketId:" + bucketId);
        if (!allowImage && !allowVideo) {
            // no type requested: include both images and videos
            allowImage = true;
            allowVideo = true;
        }
        StringBuilder builder = new StringBuilder();
        if (allowImage || allowVideo) {
            if (allowImage) {
                // The parenthesis opened here is closed only after the optional video part, which
                // keeps the image OR video pair grouped when AND terms follow.
                builder.append("(");
                builder.append("media_type").append(" = ").append(1);
            }
            if (allowVideo) {
                if (allowImage) {
                    builder.append(" OR ");
                }
                builder.append("(");
                builder.append("media_type").append(" = ").append(3);
                builder.append(" AND ");
                builder.append("duration").append(" > 0");
                builder.append(")");
            }
            if (allowImage) {
                builder.append(")");
            }
        }

        // The defaulting above guarantees at least one type term, so the builder is non-empty here
        // and the bucket condition is joined with AND.
        if (singleDir) {
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            builder.append("bucket_id").append(" = " + bucketId);
        }
        appendSizeFilter(builder);
        appendExcludedBucketClause(builder);
        return builder.toString();
    }

    @Override
    public String getFullName() {
        return allMaterialTitle;
    }


    /**
     * Mixed image and video page across all buckets, newest modified first.
     */
    @Override
    public ArrayList<MediaItem> queryMediaItems(int index, int count) {
        return getMediaItemsFromDb(index, count, false, 0);
    }

    @Override
    public ArrayList<MediaItem> queryMediaVideoItems(int index, int count) {
        return getVideoItemsFromDb(index, count, false, 0);
    }

    /**
     * Pages video rows only, newest modified first. The offset and page size travel as a "limit"
     * query parameter on the files URI. The cursor is closed on every path. An exception is logged
     * and returns whatever items were gathered so far, which may be an empty list.
     */
    private ArrayList<MediaItem> getVideoItemsFromDb(int index, int count, boolean singleDir, int bucketId) {
        Debugger.logDebug("LocalMixAlbum", "getImageVideoItemFromDB,isSingleDir:" + singleDir + ",bucketId:" + bucketId);
        ArrayList<MediaItem> imageVideoItems = new ArrayList<MediaItem>();
        if (filesUri == null) {
            return imageVideoItems;
        }
        Uri.Builder uriBuilder = filesUri.buildUpon();
        // A count of zero or less adds no limit, so the whole result set is read; index 20 with
        // count 10 gives "20,10".
        if (count > 0) {
            uriBuilder.appendQueryParameter("limit",
                    index + "," + (count));
        }

        Uri uri = uriBuilder.appendQueryParameter("invalid", "0").build();

        Cursor cursor = null;
        try {

            // videoWhereClause holds the cached video-only clause. The media_type check below
            // still keeps only video rows.
            String whereClause = videoWhereClause;
            // A bucket-restricted clause is built fresh on each call, while the all-bucket clause
            // is cached and built only when still empty.
            if (singleDir) {
                whereClause = getSingleDirWhereClause(false, true, bucketId);
            } else if (TextUtils.isEmpty(videoWhereClause)) {
                whereClause = videoWhereClause = getWhereClause(false, true);
            }
            Debugger.logDebug("LocalMixAlbum", "getImageVideoItemFromDB,whereClause:" + whereClause);
            // The _id tie-break keeps rows with equal modification times in a fixed order, so
            // successive pages neither repeat nor skip rows.
            cursor = contentResolver.query(uri, getProjection(),
                    whereClause, null, "date_modified DESC, _id DESC");
            if (cursor == null) {
                return imageVideoItems;
            }
            LocalMediaItem.LocalMediaType type = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                // media_type 3 is video
                if (mediaType == 3) {
                    type = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                    // Each video gets a path under videoPath keyed by its row id.
                    imageVideoItems.add(createMediaItem(videoPath.getChild(id), cursor, dataManager, context, type));
                }
            }
            return imageVideoItems;
        } catch (Exception exception) {
            Debugger.logWarnWithThrowable("LocalMixAlbum", "getMediaItemFromDB exception:", exception);
            return imageVideoItems;
        } finally {
            Utils.closeQuietly(cursor);
        }
    }

    /**
     * Uses the same paging and cursor handling as getVideoItemsFromDb, but covers images and
     * videos together. Rows of any other media type are skipped. The path root is chosen by type,
     * so an image and a video with the same id map to different paths.
     */
    private ArrayList<MediaItem> getMediaItemsFromDb(int index, int count, boolean singleDir, int bucketId) {
        Debugger.logDebug("LocalMixAlbum", "getImageVideoItemFromDB,isSingleDir:" + singleDir + ",bucketId:" + bucketId);
        ArrayList<MediaItem> imageVideoItems = new ArrayList<MediaItem>();
        if (filesUri == null) {
            return imageVideoItems;
        }
        Uri.Builder uriBuilder = filesUri.buildUpon();
        if (count > 0) {
            uriBuilder.appendQueryParameter("limit",
                    index + "," + (count));
        }

        Uri uri = uriBuilder.appendQueryParameter("invalid", "0").build();

        Cursor cursor = null;
        try {

            // Here sortOrder holds the cached images-plus-videos where clause, the same one
            // getTotalMediaCount counts with, so pages and the total come from one filter.
            String whereClause = sortOrder;
            if (singleDir) {
                whereClause = getSingleDirWhereClause(true, true, bucketId);
            } else if (TextUtils.isEmpty(sortOrder)) {
                whereClause = sortOrder = getWhereClause(true, true);
            }
            Debugger.logDebug("LocalMixAlbum", "getImageVideoItemFromDB,whereClause:" + whereClause);
            cursor = contentResolver.query(uri, getProjection(),
                    whereClause, null, "date_modified DESC, _id DESC");
            if (cursor == null) {
                return imageVideoItems;
            }
            LocalMediaItem.LocalMediaType type = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                Path path;
                // media_type 1 is image, 3 is video
                if (mediaType == 1) {
                    type = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                    path = imagePath.getChild(id);
                } else if (mediaType == 3) {
                    type = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                    path = videoPath.getChild(id);
                } else {
                    continue;
                }
                imageVideoItems.add(createMediaItem(path, cursor, dataManager, context, type));
            }
            return imageVideoItems;
        } catch (Exception exception) {
            Debugger.logWarnWithThrowable("LocalMixAlbum", "getMediaItemFromDB exception:", exception);
            return imageVideoItems;
        } finally {
            Utils.closeQuietly(cursor);
        }
    }

    /**
     * Clause limited to one bucket, used for folder pages read from the database.
     */
    private String getSingleDirWhereClause(boolean allowImage, boolean allowVideo, int bucketId) {
        Debugger.logDebug("LocalMixAlbum", "getSingleDirWhereClause,includeImage:" + allowImage + ",includeVideo:" + allowVideo + ",bucketId:" + bucketId);
        return buildWhereClause(allowImage, allowVideo, true, bucketId);
    }

    /**
     * Returns the cached count when valid; otherwise it queries the count once and caches it. A
     * failed query returns 0 without caching, so the next call retries.
     */
    @Override
    public int getTotalMediaCount() {
        // Called first so that a pending content change resets cachedCount to -1 before the check
        // below.
        getLastModified();
        if (cachedCount == -1) {
            if (filesUri == null) {
                return 0;
            }

            Uri uri = filesUri.buildUpon().appendQueryParameter("invalid", "0").build();

            Cursor cursor = null;
            try {
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = getWhereClause(true, true);
                }
                cursor = contentResolver.query(uri, countProjection, sortOrder, null, null);
                if (cursor != null) {
                    boolean isNext = cursor.moveToNext();
                    Utils.setDebugEnabled(isNext);
                    cachedCount = cursor.getInt(0); // only ask for COUNT(*)
                } else {
                    Debugger.logWarn("LocalMixAlbum", "query fail");
                    return 0;
                }
            } catch (Exception exception) {
                Debugger.logWarnWithThrowable("LocalMixAlbum", "query Exception: ", exception);
                return 0;
            } finally {
                Utils.closeQuietly(cursor);
            }

        }
        // An uncached value of -1 is reported as 0.
        return cachedCount >= 0 ? cachedCount : 0;
    }

    /**
     * Under the lock, a reported change does several things: it creates a new version id, rebuilds
     * all three clauses, marks the three counts uncached with -1, and empties the item and bucket
     * caches. Callers compare the returned version with one they read earlier to tell whether
     * their data is out of date.
     */
    @Override
    public long getLastModified() {
        synchronized (lock) {
            if (changeNotifier != null && changeNotifier.consumeDirty()) {
                version = generateId();
                sortOrder = getWhereClause(true, true);
                imageWhereClause = getWhereClause(true, false);
                videoWhereClause = getWhereClause(false, true);
                cachedCount = -1;
                cachedImageCount = -1;
                cachedVideoCount = -1;
                mediaItemCache.clear();
                bucketItems.clear();
            }
            return version;
        }
    }


    /**
     * Builds the folder list from the items returned by getMediaItems(0, -1); as a side effect,
     * bucketItems is refreshed with images and videos.
     */
    @Override
    public List<MediaDirInfo> getDirInfos(int index, int count) {
        List<MediaItem> mediaItems = getMediaItems(0, -1);
        return resolveMediaDirs(mediaItems);
    }

    /**
     * Builds folders from videos only, which leaves bucketItems holding video items only, so later
     * cached bucket pages contain no images.
     */
    @Override
    public List<MediaDirInfo> getDirInfosPage(int index, int count) {
        return resolveVideoDirs(getMediaItems(0, -1));
    }

    /**
     * Serves one page of a bucket. The version is read before the lock is taken and compared with
     * getLastModified inside it. The page comes from the database when a change was applied in
     * between, or when the bucket is not cached or is empty.
     */
    @Override
    public List<MediaItem> getItemsPageWithFlags(int index, int count, int bucketId) {
        Debugger.logDebug("LocalMixAlbum", "getMediaItemSingleDir,bucketId:" + bucketId + ";" + index + " : " + count);
        long version = this.version;
        synchronized (lock) {
            if (version == getLastModified()) {
                if (bucketItems.get(bucketId) == null || bucketItems.get(bucketId).isEmpty()) {
                    Debugger.logDebug("LocalMixAlbum", "getMediaItemSingleDir,from db");
                    return getBucketItemsFromDb(index, count, bucketId);
                } else {
                    // When index is at or beyond the cached size the result is empty. Otherwise
                    // the requested page of the cached bucket is returned as a copy.
                    List<MediaItem> cached = bucketItems.get(bucketId);
                    if (index >= cached.size()) {
                        Debugger.logDebug("LocalMixAlbum", "getMediaItemSingleDir, return empty");
                        return new ArrayList<MediaItem>();
                    } else {
                        Debugger.logDebug("LocalMixAlbum", "getMediaItemSingleDir,from cache");
                        // A negative index starts from the first cached item.
                        int start = Math.max(index, 0);
                        // With 10 cached items, index 4 and count 3 give start 4 and end 7. A
                        // count of 0 or -1 runs to the end at 10, and so does index 8 with count
                        // 5, because 5 is not below the 2 items left.
                        int end = (count > 0 && count < cached.size() - start) ? start + count : cached.size();
                        // Returning a copy keeps callers from holding a view into the cached list.
                        return new ArrayList<MediaItem>(cached.subList(start, end));
                    }
                }
            } else {
                Debugger.logDebug("LocalMixAlbum", "getMediaItemSingleDir,from db");
                return getBucketItemsFromDb(index, count, bucketId);
            }
        }
    }

    /**
     * Database fallback for a bucket page, with images and videos together and the same limit
     * handling as the all-bucket query.
     */
    private ArrayList<MediaItem> getBucketItemsFromDb(int index, int count, int bucketId) {
        Debugger.logDebug("LocalMixAlbum", "getSingleMediaItemFromDB,bucketId:" + bucketId);
        return getMediaItemsFromDb(index, count, true, bucketId);
    }

    //resolve MediaDirInfo  by  list of MediaItem;

    private ArrayList<MediaDirInfo> resolveMediaDirs(List<MediaItem> data) {
        // Groups items by bucket id and replaces bucketItems with the groups. Each group is sorted
        // newest date taken first and turned into a MediaDirInfo whose name, file path, type and
        // date come from its newest item. The type is 2 for an image and 4 for a video, so a mixed
        // folder takes the type of its newest item. Folders are returned newest first.
        Debugger.logDebug("LocalMixAlbum", "resolveDirData,");
        ArrayList<MediaDirInfo> result = new ArrayList<MediaDirInfo>();
        if (data == null || data.isEmpty()) {
            Debugger.logError("LocalMixAlbum", "resolveDirData,data empty");
            return result;
        }

        SparseArray<List<MediaItem>> sparseArray = new SparseArray<>();
        MediaItem item;
        for (int i = 0; i < data.size(); i++) {
            item = data.get(i);
            int bucketId;
            if (item instanceof LocalImage) {
                bucketId = ((LocalImage) item).getBucketId();
            } else if (item instanceof LocalVideo) {
                bucketId = ((LocalVideo) item).getBucketId();
            } else {
                Debugger.logError("LocalMixAlbum", "resolveDirData,not image or video Type:" + item.getMediaType());
                continue;
            }
            List<MediaItem> singleDir = sparseArray.get(bucketId);
            if (singleDir == null) {
                singleDir = new ArrayList<>();
                sparseArray.put(bucketId, singleDir);
            }
            singleDir.add(item);
        }
        bucketItems = sparseArray;
        Debugger.logDebug("LocalMixAlbum", "resolveDirData,sparseArray.size():" + sparseArray.size());
        List<MediaItem> items;
        for (int i = 0; i < sparseArray.size(); i++) {
            items = sparseArray.valueAt(i);
            if (items != null) {
                Collections.sort(items, new Comparator<MediaItem>() {

                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        if (o1 != null && o2 != null ) {
                            return Long.compare(o2.getDateTaken(), o1.getDateTaken());
                        }
                        return 0;
                    }
                });
            }

            if (items == null || items.isEmpty()) {
                continue;
            }
            item = items.get(0);
            String bucketName;
            int type, bucketId;
            String filePath;
            if (item instanceof LocalImage) {
                LocalImage image = ((LocalImage) item);
                type = 2;
                bucketId = ((LocalImage) item).getBucketId();
                bucketName = image.getBucketName();
                filePath = image.getFilePath();
            } else if (item instanceof LocalVideo) {
                LocalVideo image = ((LocalVideo) item);
                type = 4;
                bucketId = image.getBucketId();
                bucketName = image.getBucketName();
                filePath = image.getFilePath();
            } else {
                Debugger.logError("LocalMixAlbum", "resolveDirData,not image or video Type:");
                continue;
            }

            // The folder count is the number of items grouped for that bucket from the list passed
            // in.
            int count = items.size();
            MediaDirInfo mediaDir = new MediaDirInfo(bucketId, bucketName, count, type, filePath);
            mediaDir.setLastModified(item.getDateTaken());
            result.add(mediaDir);
        }

        Collections.sort(result, new Comparator<MediaDirInfo>() {
            @Override
            public int compare(MediaDirInfo lhs, MediaDirInfo rhs) {
                if (lhs == rhs) {
                    return 0;
                }
                // Newest first by the date of each folder's newest item; the identity check
                // returns early when an entry is compared with itself.
                return Long.compare(rhs.getLastModified(), lhs.getLastModified());
            }
        });
        return result;
    }

    /**
     * Groups, sorts and orders like resolveMediaDirs, but drops every non-video item before
     * grouping. As a result each folder has type 4, and bucketItems ends up holding only videos.
     */
    private ArrayList<MediaDirInfo> resolveVideoDirs(List<MediaItem> data) {
        Debugger.logDebug("LocalMixAlbum", "resolveDirData,");
        ArrayList<MediaDirInfo> result = new ArrayList<MediaDirInfo>();
        if (data == null || data.isEmpty()) {
            Debugger.logError("LocalMixAlbum", "resolveDirData,data empty");
            return result;
        }

        SparseArray<List<MediaItem>> sparseArray = new SparseArray<>();
        MediaItem item;
        for (int i = 0; i < data.size(); i++) {
            item = data.get(i);
            int bucketId;
            if (item instanceof LocalVideo) {
                bucketId = ((LocalVideo) item).getBucketId();
            } else {
                Debugger.logError("LocalMixAlbum", "resolveDirData,not image or video Type:" + item.getMediaType());
                continue;
            }
            List<MediaItem> singleDir = sparseArray.get(bucketId);
            if (singleDir == null) {
                singleDir = new ArrayList<>();
                sparseArray.put(bucketId, singleDir);
            }
            singleDir.add(item);
        }
        bucketItems = sparseArray;
        Debugger.logDebug("LocalMixAlbum", "resolveDirData,sparseArray.size():" + sparseArray.size());
        List<MediaItem> items;
        for (int i = 0; i < sparseArray.size(); i++) {
            items = sparseArray.valueAt(i);
            if (items != null) {
                Collections.sort(items, new Comparator<MediaItem>() {

                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        if (o1 != null && o2 != null ) {
                            return Long.compare(o2.getDateTaken(), o1.getDateTaken());
                        }
                        return 0;
                    }
                });
            }

            if (items == null || items.isEmpty()) {
                continue;
            }
            item = items.get(0);
            String bucketName;
            int type, bucketId;
            String filePath;
            if (item instanceof LocalVideo) {
                LocalVideo image = ((LocalVideo) item);
                type = 4;
                bucketId = image.getBucketId();
                bucketName = image.getBucketName();
                filePath = image.getFilePath();
            } else {
                Debugger.logError("LocalMixAlbum", "resolveDirData,not image or video Type:");
                continue;
            }

            int count = items.size();
            MediaDirInfo mediaDir = new MediaDirInfo(bucketId, bucketName, count, type, filePath);
            mediaDir.setLastModified(item.getDateTaken());
            result.add(mediaDir);
        }

        Collections.sort(result, new Comparator<MediaDirInfo>() {
            @Override
            public int compare(MediaDirInfo lhs, MediaDirInfo rhs) {
                if (lhs == rhs) {
                    return 0;
                }
                return Long.compare(rhs.getLastModified(), lhs.getLastModified());
            }
        });
        return result;
    }
}
