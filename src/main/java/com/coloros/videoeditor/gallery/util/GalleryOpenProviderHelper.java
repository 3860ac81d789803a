/*
 * Builds and runs the content queries of the media picker. Every public method fills in a uri, a
 * projection and a parameterised selection, then hands them to resolve(). resolve() turns a null
 * context, a null uri or any thrown exception into a null cursor. A non-null cursor belongs to the
 * caller, who must close it. Values always travel as selection arguments, never spliced into the
 * SQL text.
 */
package com.coloros.videoeditor.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumFolder;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumInfo;

import java.util.List;

/**
 * Queries of the phone's media: media rows come from MediaStore's files table; labels, persons,
 * locations, festivals, day folders and albums come from the gallery app's open provider. Every
 * method returns null when the resolver gives no cursor (no such provider, or a failed query).
 */
public class GalleryOpenProviderHelper {

    private static final String TAG = "GalleryOpenProviderHelper";

    public static final String GALLERY_OPEN_AUTHORITY = "com.coloros.gallery3d.open";
    /**
     * This is the files table of the external volume, which holds every indexed file. The
     * selection decides which rows are returned.
     */
    public static final Uri MEDIA_URI = MediaStore.Files.getContentUri("external");
    private static final Uri OPEN_URI = Uri.parse("content://" + GALLERY_OPEN_AUTHORITY);
    public static final Uri LABEL_URI = Uri.withAppendedPath(OPEN_URI, "label");
    public static final Uri LABEL_MEDIA_URI = Uri.withAppendedPath(OPEN_URI, "label_media");
    public static final Uri FOLDER_URI = Uri.withAppendedPath(OPEN_URI, "folder");
    public static final Uri FOLDER_MEDIA_URI = Uri.withAppendedPath(OPEN_URI, "folder_media");
    public static final Uri ALBUM_URI = Uri.withAppendedPath(OPEN_URI, "album");
    public static final Uri ALBUM_MEDIA_URI = Uri.withAppendedPath(OPEN_URI, "album_media");

    /**
     * cover_id is a media id that queryCoverMedia can look up in MediaStore.
     */
    private static final String[] LABEL_PROJECTION = new String[]{"name", "key", "count", "cover_id"};

    private GalleryOpenProviderHelper() {
    }

    /**
     * Every query passes through here, so a null context or uri, a missing provider or a denied
     * permission all give null rather than an exception.
     */
    private static Cursor resolve(Context context, Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Debugger.logError(TAG, "query " + uri + " failed: " + e);
            return null;
        }
    }

    /**
     * Builds one placeholder per value. For example, inClause("_id", 3) gives "_id IN (?,?,?)".
     */
    private static String inClause(String column, int count) {
        StringBuilder builder = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.append(')').toString();
    }

    /** Image and video rows of MediaStore. */
    public static Cursor query(Context context, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection returns every column of the files table.
        return resolve(context, MEDIA_URI, null, selection, selectionArgs, sortOrder);
    }

    public static Cursor queryMediaById(Context context, long id) {
        return query(context, MediaStore.Files.FileColumns._ID + "=?", new String[]{String.valueOf(id)}, null);
    }

    public static Cursor queryCoverMedia(Context context, int coverId) {
        // The int cover id is widened to long and matched against _ID.
        return queryMediaById(context, coverId);
    }

    public static Cursor queryMediaByIds(Context context, List<String> ids, String sortOrder) {
        // Null or empty ids give null before inClause could build an empty "IN ()".
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        return query(context, inClause(MediaStore.Files.FileColumns._ID, ids.size()),
                ids.toArray(new String[0]), sortOrder);
    }

    public static Cursor queryByMediaIds(Context context, List<String> ids, String sortOrder) {
        // Returns the same result as queryMediaByIds.
        return queryMediaByIds(context, ids, sortOrder);
    }

    /** Labels: name, key, count, cover_id. */
    public static Cursor queryLabels(Context context, String selection) {
        return resolve(context, LABEL_URI, LABEL_PROJECTION, selection, null, null);
    }

    public static Cursor queryLabelsWithCount(Context context, String selection) {
        // The same as queryLabels, but the labels carrying the most media come first.
        return resolve(context, LABEL_URI, LABEL_PROJECTION, selection, null, "count DESC");
    }

    /** The media ids (column media_id) that carry a label. */
    public static Cursor queryLabelMediaIds(Context context, String labelKey) {
        return resolve(context, LABEL_MEDIA_URI, new String[]{"media_id"}, "key=?", new String[]{labelKey}, null);
    }

    private static Cursor queryFolders(Context context, String type, String selection, String arg) {
        // The type is always the first placeholder, and the args follow the same order. For
        // example, queryLocationFolders(ctx, "Paris") gives "type=? AND name=?" with ["location",
        // "Paris"], while a null name gives "type=?" with ["location"].
        String where = selection == null ? "type=?" : "type=? AND " + selection;
        String[] args = arg == null ? new String[]{type} : new String[]{type, arg};
        return resolve(context, FOLDER_URI, AlbumFolder.PROJECTION, where, args, null);
    }

    public static Cursor queryLabelFolders(Context context, String label) {
        // Unlike the other folder queries, this one always adds the name condition.
        return queryFolders(context, "label", "name=?", label);
    }

    public static Cursor queryPersonFolders(Context context, String name) {
        return queryFolders(context, "person", name == null ? null : "name=?", name);
    }

    public static Cursor queryLocationFolders(Context context, String name) {
        return queryFolders(context, "location", name == null ? null : "name=?", name);
    }

    public static Cursor queryFestivalFolders(Context context, String festival) {
        return queryFolders(context, "festival", festival == null ? null : "name=?", festival);
    }

    public static Cursor queryFoldersByDay(Context context, String day) {
        return queryFolders(context, "day", day == null ? null : "name=?", day);
    }

    /** The media of a folder: media_id, path, datetaken. */
    public static Cursor queryByKey(Context context, String key, String sortOrder) {
        // The key is a folder's key from the folder table. sortOrder is passed through as given.
        return resolve(context, FOLDER_MEDIA_URI, AlbumInfo.PROJECTION, "key=?", new String[]{key}, sortOrder);
    }

    /** The newest media (column media_id) of a gallery album. */
    public static Cursor queryRecentMedia(Context context, String albumId) {
        // Sorted by datetaken descending, so the newest media come first.
        return resolve(context, ALBUM_MEDIA_URI, AlbumInfo.PROJECTION, "album_id=?", new String[]{albumId},
                "datetaken DESC");
    }

    /** The media (media_id, path, datetaken) of the album at the given uri. */
    public static Cursor queryAlbumMedia(Context context, Uri albumUri) {
        // The uri alone selects the album, as with the album_uri an AlbumItem carries, so no
        // selection is added.
        return resolve(context, albumUri, AlbumInfo.PROJECTION, null, null, null);
    }

    /** The media row (MediaStore) of a file path. */
    public static Cursor queryMediaByPath(Context context, String path) {
        // Matches the DATA column exactly, so the path must be written the same way MediaStore
        // stores it.
        return query(context, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
    }

    /** The location folders (column name) that hold a media. */
    public static Cursor queryMediaLocation(Context context, String mediaId) {
        // mediaId is the MediaStore _ID as text, as AlbumManager reads it.
        return resolve(context, FOLDER_MEDIA_URI, new String[]{"name"}, "type=? AND media_id=?",
                new String[]{"location", mediaId}, null);
    }

    /** Albums of a search type with a keyword: album_id, album_uri. */
    public static Cursor queryAlbums(Context context, int type, String keyword) {
        // A null keyword drops the keyword condition, so every album of that type is returned. The
        // type is passed as its decimal string.
        String where = keyword == null ? "type=?" : "type=? AND keyword=?";
        String[] args = keyword == null ? new String[]{String.valueOf(type)} : new String[]{String.valueOf(type), keyword};
        return resolve(context, ALBUM_URI, new String[]{"album_id", "album_uri"}, where, args, null);
    }
}
