package com.coloros.videoeditor.gallery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.coloros.common.callbacks.IAppGlobal;
import com.coloros.common.utils.AppUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The picker's gallery data: a folder's photos and videos come from the host's MediaStore
 * through {@code DataManager}, newest first, paged, and are re-read after the store changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class LocalImageVideoAlbumTest {

    /** The device's media store: one files table that answers the app's queries as SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        static SQLiteDatabase db;
        static final List<String> queries = new ArrayList<>();

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, datetaken INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, _data TEXT, orientation INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                    + " media_type INTEGER, volume_name TEXT, relative_path TEXT, _display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries.add(uri.getPath());
            return db.query("files", projection, selection, args, null, null, order, uri.getQueryParameter("limit"));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void media(long id, int bucket, int mediaType, long modified, long size, long duration) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", "m" + id);
        values.put("mime_type", mediaType == 3 ? "video/mp4" : "image/jpeg");
        values.put("date_modified", modified);
        values.put("date_added", modified);
        values.put("datetaken", modified * 1000);
        values.put("_data", "/sdcard/DCIM/m" + id);
        values.put("bucket_id", bucket);
        values.put("_size", size);
        values.put("width", 1920);
        values.put("height", 1080);
        values.put("duration", duration);
        values.put("media_type", mediaType);
        MediaStoreProvider.db.insert("files", null, values);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.getInstance().setAppGlobal((IAppGlobal) Proxy.newProxyInstance(IAppGlobal.class.getClassLoader(),
                new Class<?>[] {IAppGlobal.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("isAndroidQOrLater")) {
                        return true;
                    } else if (type.isInstance(app)) {
                        return app;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == long.class) {
                        return 0L;
                    } else if (type == int.class) {
                        return 0;
                    }
                    return null;
                }));
        resetDataManager(); // a singleton bound to the previous test's application
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MediaStoreProvider.queries.clear();
    }

    @After
    public void tearDown() throws Exception {
        resetDataManager();
        AppUtil.getInstance().setAppGlobal(null);
    }

    private static void resetDataManager() throws Exception {
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String ids(List<MediaItem> items) {
        StringBuilder sb = new StringBuilder();
        for (MediaItem item : items) {
            sb.append(item.getItemPath()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * A folder opened in the picker lists its photos and playable videos, newest first (ties
     * by id), as image and video items; other folders, empty videos, tiny files and audio stay out.
     */
    @Test
    public void folderListsItsPhotosAndPlayableVideosNewestFirstInPages() {
        media(1, 5, 1, 100, 50_000, 0);        // photo
        media(2, 5, 3, 300, 5_000_000, 4_000); // video
        media(3, 5, 3, 400, 5_000_000, 0);     // video that does not play: out
        media(4, 6, 1, 500, 50_000, 0);        // another folder: out
        media(5, 5, 1, 600, 2_000, 0);         // thumbnail-sized file: out
        media(6, 5, 2, 700, 3_000_000, 9_000); // audio: out
        media(7, 5, 1, 300, 80_000, 0);        // photo, same time as the video
        media(8, 5, 3, 200, 9_000_000, 1_500); // video

        MediaSet album = DataManager.getInstance().getMediaSet(Path.parse("/local/imagevideo/5"));
        assertTrue(album instanceof LocalImageVideoAlbum);
        List<MediaItem> all = album.getMediaItems(0, 50);
        assertEquals("/local/image/item/7 /local/video/item/2 /local/video/item/8 /local/image/item/1", ids(all));
        assertTrue(all.get(1) instanceof LocalVideo);
        assertEquals(4_000, ((LocalVideo) all.get(1)).getDurationMillis());
        assertTrue(all.get(0) instanceof LocalImage);
        assertEquals(4, album.getTotalMediaCount());

        assertEquals("/local/video/item/2 /local/video/item/8", ids(album.getMediaItems(1, 2)));
        assertEquals("", ids(album.getMediaItems(4, 2)));
        assertTrue(MediaStoreProvider.queries.contains(MediaStore.Files.getContentUri("external").getPath()));
    }

    /** A change in the media store makes the folder re-read its count and items rather than serve its cache. */
    @Test
    public void storeChangeRefreshesCountAndCachedItems() {
        media(11, 9, 1, 100, 50_000, 0);
        MediaSet album = DataManager.getInstance().getMediaSet(Path.parse("/local/imagevideo/9"));
        assertEquals(1, album.getTotalMediaCount());
        assertEquals("/local/image/item/11", ids(album.getMediaItems(0, -1))); // fills the cache
        long version = album.getLastModified();

        media(12, 9, 3, 900, 4_000_000, 2_000);
        assertEquals(1, album.getTotalMediaCount()); // nothing told the album yet
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotEquals(version, album.getLastModified());
        assertEquals(2, album.getTotalMediaCount());
        assertEquals("/local/video/item/12 /local/image/item/11", ids(album.getMediaItems(0, -1)));
    }

    /**
     * The picker's all-media album: after its video tab (or the music pick-up) has paged the videos,
     * the all-media list and count still hold the photos.
     */
    @Test
    public void allMediaKeepsPhotosAfterItsVideoPage() {
        media(21, 4, 1, 500, 50_000, 0);
        media(22, 4, 3, 400, 5_000_000, 3_000);
        media(23, 4, 1, 300, 50_000, 0);
        media(24, 4, 3, 200, 5_000_000, 2_000);
        MediaSet album = DataManager.getInstance().getMediaSet(Path.parse("/local/mixalbum/4"));
        assertEquals("/local/video/item/22 /local/video/item/24", ids(album.getItemsPage(0, 2)));

        assertEquals(4, album.getTotalMediaCount());
        assertEquals("/local/image/item/21 /local/video/item/22 /local/image/item/23 /local/video/item/24",
                ids(album.getMediaItems(0, 10)));
    }

    /** A folder opened from the folder list is paged: each page holds its own items, past the end none. */
    @Test
    public void folderPagesDoNotRepeatItsItems() {
        media(31, 7, 1, 300, 50_000, 0);
        media(32, 7, 3, 200, 5_000_000, 2_000);
        media(33, 7, 1, 100, 50_000, 0);
        MediaSet album = DataManager.getInstance().getMediaSet(Path.parse("/local/mixalbum/7"));
        assertEquals(1, album.getDirInfos(0, -1).size()); // the folder list

        assertEquals("/local/image/item/31 /local/video/item/32", ids(album.getItemsPageWithFlags(0, 2, 7)));
        assertEquals("", ids(album.getItemsPageWithFlags(3, 2, 7)));
    }

    /** A photo deleted from the store leaves the all-media page even when the folder list had cached it. */
    @Test
    public void deletedPhotoLeavesTheCachedAllMediaPage() {
        media(41, 8, 1, 300, 50_000, 0);
        media(42, 8, 1, 200, 50_000, 0);
        media(43, 8, 1, 100, 50_000, 0);
        MediaSet album = DataManager.getInstance().getMediaSet(Path.parse("/local/mixalbum/8"));
        album.getDirInfos(0, -1); // the folder list reads every item
        assertEquals("/local/image/item/41 /local/image/item/42", ids(album.getMediaItems(0, 2)));

        MediaStoreProvider.db.delete("files", "_id = 41", null);
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/local/image/item/42 /local/image/item/43", ids(album.getMediaItems(0, 2)));
    }

    /** An album given no folders reads from every folder, newest first. */
    @Test
    public void albumWithoutFoldersListsEveryFolder() {
        media(51, 2, 1, 100, 50_000, 0);
        media(52, 3, 3, 200, 5_000_000, 2_000);
        LocalImageVideoAlbum album = new LocalImageVideoAlbum(LocalImageVideoAlbum.albumPath.getChild(0),
                RuntimeEnvironment.getApplication(), new ArrayList<Integer>(), null, null);
        album.getLastModified();

        assertEquals("/local/video/item/52 /local/image/item/51", ids(album.getMediaItems(0, 10)));
    }
}
