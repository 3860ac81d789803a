/*
 * Base for albums that mix images and videos from the external media store. Subclasses supply the
 * real queries through queryMediaItems and queryMediaVideoItems. This class supplies the column
 * projection for the running Android version, helpers that extend a SQL where clause, folder-name
 * localization, and paged access backed by in-memory caches. The caches are read and written under
 * lock. They are dropped or refilled whenever getLastModified returns a version different from the
 * one read just before. Item objects are found through their Path, so repeated queries rebind
 * existing objects instead of creating new ones.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Environment;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.util.MediaSetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractMixAlbum extends MediaSet {
    private static final String[] ID_TYPE_PROJECTION = {"_id", "media_type"};
    /**
     * Image and video tables of the external volume; getContentUris hands out only a copy, so
     * callers cannot change this shared array.
     */
    private static final Uri[] MEDIA_CONTENT_URIS = new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
    /**
     * Chosen once in the static block. Android Q and later append VOLUME_NAME, RELATIVE_PATH and
     * DISPLAY_NAME after the fifteen shared columns, so the first fifteen positions match in both
     * arrays. Code that reads the extra columns needs Q or later, because the older array lacks
     * them.
     */
    static private String[] PROJECTION = null;
    protected final Context context;
    protected final ContentResolver contentResolver;
    protected final Path imagePath = LocalImage.ITEM_PATH;
    protected final Path videoPath = LocalVideo.ITEM_PATH;
    protected final Uri filesUri;
    protected ChangeNotifier changeNotifier;
    protected volatile String sortOrder;
    protected volatile int cachedCount = -1;
    protected volatile int cachedImageCount = -1;
    protected volatile int cachedVideoCount = -1;
    protected Context appContext;
    /**
     * 文件夹id组
     */
    protected List<Integer> bucketIds = new ArrayList<>();
    /**
     * Full item list, filled by getMediaItems with count -1 and copied out for later full or paged
     * reads; guarded by lock.
     */
    protected List<MediaItem> mediaItemCache = new ArrayList<>();
    /**
     * Plays the same role for getItemsPage, filled from queryMediaVideoItems.
     */
    protected List<MediaItem> mediaVideoItemCache = new ArrayList<>();

    static {
        if (AppUtil.getInstance().getAppGlobal().isAndroidQOrLater()) {
            PROJECTION = new String[] { MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.DATE_TAKEN,
                    MediaStore.Files.FileColumns.DATE_ADDED,
                    MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.ORIENTATION,
                    MediaStore.Files.FileColumns.BUCKET_ID,
                    MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT,
                    MediaStore.Files.FileColumns.DURATION,
                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Files.FileColumns.VOLUME_NAME,
                    MediaStore.Files.FileColumns.RELATIVE_PATH,
                    MediaStore.Images.Media.DISPLAY_NAME };
        } else {
            PROJECTION = new String[] { MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.DATE_TAKEN,
                    MediaStore.Files.FileColumns.DATE_ADDED,
                    MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.ORIENTATION,
                    MediaStore.Files.FileColumns.BUCKET_ID,
                    MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT,
                    MediaStore.Files.FileColumns.DURATION,
                    MediaStore.Files.FileColumns.MEDIA_TYPE};
        }
    }

    public AbstractMixAlbum(Context context, Path path) {
        super(path, generateId());
        this.context = context;
        contentResolver = context.getContentResolver();
        appContext = context.getApplicationContext();
        // Files table of the external volume, which holds images and videos together in one table.
        filesUri = MediaStore.Files.getContentUri("external");
    }

    protected static Uri[] getContentUris() {
        // clone returns a new array, so changes made by the caller do not reach the static one.
        return MEDIA_CONTENT_URIS.clone();
    }

    public static String[] getProjection() {
        // IdListAlbum takes its projection from here, as a copy.
        return PROJECTION.clone();
    }

    /**
     * Adds a minimum file size of 10240 bytes and writes AND only when the builder already holds a
     * condition. An empty builder becomes "_size > 10240", and "a=1" becomes "a=1 AND _size >
     * 10240".
     */
    protected void appendSizeFilter(StringBuilder where) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(MediaStore.Files.FileColumns.SIZE);
        where.append(" > 10240");
    }

    /**
     * Excludes each bucket id that WhiteList reports as black-listed, using the keys of the sparse
     * array and ignoring its values. With keys 5 and 9 and a non-empty builder it appends " AND
     * bucket_id NOT IN (5,9) ". With no black buckets the builder is left untouched, so an empty
     * NOT IN list is never written.
     */
    protected void appendExcludedBucketClause(StringBuilder where) {
        SparseArray<String> bucketNoMedia = WhiteList.getInstance().getBlackBuckets();

        if (bucketNoMedia.size() > 0) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(MediaStore.Files.FileColumns.BUCKET_ID);
            where.append(" NOT IN (");

            boolean first = true;
            for (int i = 0; i < bucketNoMedia.size(); i++) {
                int bucket = bucketNoMedia.keyAt(i);
                if (first) {
                    first = false;
                } else {
                    where.append(",");
                }
                where.append(bucket);
            }
            where.append(") ");
        }
    }

    /**
     * Mirror of appendExcludedBucketClause that limits the query to WhiteList media buckets with
     * IN. When there are none, nothing is added and the query is not limited to any bucket.
     */
    protected void appendIncludedBucketClause(StringBuilder where) {
        SparseArray<String> bucketMedia = WhiteList.getInstance().getMediaBuckets();

        if (bucketMedia.size() > 0) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(MediaStore.Files.FileColumns.BUCKET_ID);
            where.append(" IN (");

            boolean first = true;
            for (int i = 0; i < bucketMedia.size(); i++) {
                int bucket = bucketMedia.keyAt(i);
                if (first) {
                    first = false;
                } else {
                    where.append(",");
                }
                where.append(bucket);
            }
            where.append(") ");
        }
    }

    /**
     * Only the first entry of bucketIds decides the name; with an empty list the given model name
     * is returned as it is.
     */
    protected String localizeName(String model) {
        Context context = this.context.getApplicationContext();
        Locale locale = context.getResources().getConfiguration().locale;
        final List<Integer> bucketIds = this.bucketIds;
        if (bucketIds.size() > 0) {
            model = resolveFolderName(this.context, bucketIds.get(0), model);
        }
        return model;
    }

    /**
     * A bucket whose id equals the hash of the internal or external storage root gets the
     * localized root-folder string; any other id falls through to the special-folder check.
     */
    private static String resolveFolderName(Context context, int bucketId, String model) {
        Resources r = context.getResources();
        Context appContext = context.getApplicationContext();
        if (bucketId == Environment.getInternalPathHash(appContext) || bucketId == Environment.getExternalPathHash(appContext)) {
            return r.getString(R.string.root_folder);
        } else {
            return resolveSpecialFolderName(r, bucketId, model);
        }
    }

    /**
     * Download, imported and screenshot buckets map to their string resources; every other id
     * keeps the name the caller passed in.
     */
    private static String resolveSpecialFolderName(Resources r, int bucketId,
                                                   String model) {
        if (bucketId == MediaSetUtils.DOWNLOAD_BUCKET_ID) {
            return r.getString(R.string.folder_download);
        } else if (bucketId == MediaSetUtils.IMPORTED_BUCKET_ID) {
            return r.getString(R.string.folder_imported);
        } else if (bucketId == MediaSetUtils.SCREENSHOT_BUCKET_ID) {
            return r.getString(R.string.folder_screenshot);
        }
        return model;
    }

    /**
     * getAllMediaItems calls this with start 0 and count -1 to ask for every item.
     */
    protected abstract ArrayList<MediaItem> queryMediaItems(int startIndex, int count);

    /**
     * getItemsPage passes count -1 through on its full-list path.
     */
    protected abstract ArrayList<MediaItem> queryMediaVideoItems(int startIndex, int count);

    /**
     * Count -1 means the whole list. The version is read before getLastModified, which may assign
     * a new one. The cache is returned as a copy only when the version is unchanged and the cache
     * holds items. Otherwise the subclass query runs under lock, its result replaces the cache,
     * and that result itself is returned. An empty result leaves the cache empty, so the next full
     * call queries again.
     */
    @Override
    public final List<MediaItem> getItemsPage(int start, int count) {
        Debugger.logDebug("AbstractMixAlbum", "getMediaVideoItem," + start + ":" + count);
        if (count == -1){
            long version = this.version;
            synchronized (lock){
                if (version == getLastModified()&&(this.mediaVideoItemCache==null||!this.mediaVideoItemCache.isEmpty())){
                    Debugger.logDebug("AbstractMixAlbum", "getMediaVideoItem,from cache");
                    return this.mediaVideoItemCache!=null?new ArrayList<>(this.mediaVideoItemCache):new ArrayList<>();
                }
                ArrayList<MediaItem> list = queryMediaVideoItems(start,count);
                // Clearing before addAll keeps a smaller result from leaving stale items behind; a
                // null result leaves the cache empty.
                this.mediaVideoItemCache.clear();
                if (list!=null){
                    this.mediaVideoItemCache.addAll(list);
                }
                Debugger.logDebug("AbstractMixAlbum", "getMediaVideoItem,from db");
                return list;
            }
        }else {
            long version = this.version;
            synchronized (lock){
                if (version != getLastModified()) {
                    this.mediaVideoItemCache.clear();
                }
                // Served from the cache only when the cache is strictly longer than start+count
                // and the page has at least one item. A changed version empties the cache first.
                // For example, cache size 50, start 10, count 20 copies items 10 to 29. Otherwise
                // the database is queried and the cache is left as it is.
                if (this.mediaVideoItemCache!=null&&this.mediaVideoItemCache.size()>Math.max(start + count, 0)
                    && Math.min(this.mediaVideoItemCache.size(), start + count) > start){
                    return new ArrayList<>(this.mediaVideoItemCache.subList(start, Math.min(this.mediaVideoItemCache.size(), start+count)));
                }
            }
        }
        // This query runs outside lock, so a paged miss does not hold the lock while the provider
        // works.
        return queryMediaVideoItems(start, count);
    }

    /**
     * Uses the same caching scheme as getItemsPage, but the full list comes from getAllMediaItems
     * and pages come from queryMediaItems, both backed by mediaItemCache.
     */
    @Override
    public final List<MediaItem> getMediaItems(int start, int count) {
        Debugger.logDebug("AbstractMixAlbum", "getMediaItem," + start + ":" + count);
        if (count == -1){
            long version = this.version;
            synchronized (lock){
                if (version == getLastModified()&&(this.mediaItemCache==null||!this.mediaItemCache.isEmpty())){
                    Debugger.logDebug("AbstractMixAlbum", "getMediaItem,from cache");
                    return this.mediaItemCache!=null?new ArrayList<>(this.mediaItemCache):new ArrayList<>();
                }
                ArrayList<MediaItem> list = getAllMediaItems();
                this.mediaItemCache.clear();
                if (list!=null){
                    this.mediaItemCache.addAll(list);
                }
                Debugger.logDebug("AbstractMixAlbum", "getMediaItem,from db");
                return list;
            }
        }else {
            long version = this.version;
            synchronized (lock){
                if (version != getLastModified()) {
                    this.mediaItemCache.clear();
                }
                // The cache must be strictly longer than start+count. With 30 cached items, start
                // 0 and count 30 goes to the database, while 31 cached items serve indices 0 to
                // 29.
                if (this.mediaItemCache!=null&&this.mediaItemCache.size()>Math.max(start + count, 0)
                    && Math.min(this.mediaItemCache.size(), start + count) > start){
                    // Copied so that callers cannot change the cache through the subList view.
                    return new ArrayList<>(this.mediaItemCache.subList(start, Math.min(this.mediaItemCache.size(), start+count)));
                }
            }
        }
        return queryMediaItems(start,count);
    }

    /**
     * Always empty here; this class produces neither directory infos nor flag-filtered pages.
     */
    @Override
    public List<MediaDirInfo> getDirInfos(int start, int count) {
        return new ArrayList<>();
    }

    @Override
    public List<MediaItem> getItemsPageWithFlags(int start, int count, int flags) {
        return new ArrayList<>();
    }

    public ArrayList<MediaItem> getAllMediaItems() {
        return queryMediaItems(0, -1);
    }

    /**
     * Reuses the object already attached to path and rebinds it to the cursor's current row, so
     * the cursor must already sit on this item's row. A new LocalImage or LocalVideo is built only
     * when no object exists. Any other type yields null.
     */
    protected static MediaItem createMediaItem(Path path, Cursor cursor, DataManager manager,
                                               Context context, LocalMediaItem.LocalMediaType type) {
        final LocalMediaItem existingItem = (LocalMediaItem) manager.peekMediaObject(path);
        MediaItem item = null;
        if (null == existingItem) {
            switch (type) {
                case TYPE_IMAGE:
                    item = new LocalImage(path, context, cursor, true);
                    break;
                case TYPE_VIDEO:
                    item = new LocalVideo(path, context, cursor, true);
                    break;
                default:
                    break;
            }
        } else {
            existingItem.bindCursor(cursor);
            item = existingItem;
        }
        return item;
    }

}
