/*
 * Tests that the media picker fills its timeline from the device media store, using a fake
 * provider registered under the media authority. setUp grants storage permissions, installs
 * MediaStoreProvider and inserts two photos and one video through the content resolver. Each test
 * then builds MaterialPickerActivity and polls the main looper with await until the timeline
 * adapter has items. It then counts only media rows with mediaRows, so date headers and fillers do
 * not affect the totals. The default picker is expected to list all three items, and the music
 * pick-up mode only the video.
 */
package com.coloros.videoeditor.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.main.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The media picker lists the phone's photos and videos from the MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class MaterialPickerActivityTest {

    /** The device's media store: one files table answering the app's queries as SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate; query and insert read and write it, so the provider must be created
         * before any resolver call.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory SQLite database, so every test starts with an empty
            // table.
            db = SQLiteDatabase.create(null);
            // Column names follow the MediaStore files columns; a projection or selection naming a
            // column that is not here makes the SQL query throw.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, datetaken INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, _data TEXT, orientation INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                    + " media_type INTEGER, volume_name TEXT, relative_path TEXT, _display_name TEXT, album TEXT,"
                    + " artist TEXT, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every URI maps to the one files table; only the URI's limit query parameter is used,
            // and it becomes SQL LIMIT, or no limit when it is absent.
            return db.query("files", projection, selection, args, null, null, order, uri.getQueryParameter("limit"));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended; SQLite's insert returns -1 on
            // failure, which would then be appended as "-1".
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows, so the data stays as setUp
            // inserted it.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Inserts one media row through the resolver, so it goes through the registered provider;
     * mediaType 3 is a video and any other value is written as a JPEG image.
     */
    private static void media(long id, int mediaType, long modified, long duration) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", "m" + id);
        values.put("mime_type", mediaType == 3 ? "video/mp4" : "image/jpeg");
        values.put("date_modified", modified);
        values.put("date_added", modified);
        // date_modified is in seconds and datetaken in milliseconds, so modified 300 gives
        // datetaken 300000.
        values.put("datetaken", modified * 1000);
        values.put("_data", "/sdcard/DCIM/m" + id);
        values.put("bucket_id", 5);
        values.put("bucket_display_name", "Camera");
        values.put("_size", 5_000_000);
        values.put("width", 1920);
        values.put("height", 1080);
        values.put("duration", duration);
        values.put("media_type", mediaType);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times with 20 ms sleeps (about 6 s), draining main-looper tasks
        // between checks; it never fails by itself, so the assertions that follow must catch a
        // timeout.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last drain so that work posted by the final check, or after a timeout, is still run
        // before the assertions.
        ShadowLooper.idleMainLooper();
    }

    /** The timeline's media rows (view type 2; date headers and row fillers are other types). */
    private static int mediaRows(RecyclerView list) {
        int rows = 0;
        // Walks every adapter position, not just the laid-out children, so rows off screen are
        // counted too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows += list.getAdapter().getItemViewType(i) == 2 ? 1 : 0;
        }
        return rows;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        // Registers the fake provider under the media authority, so MediaStore URIs reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // A photo modified at 100, a 4000 ms video at 300 and a photo at 200, so newest-first
        // order differs from id order.
        media(1, 1, 100, 0);
        media(2, 3, 300, 4_000);
        media(3, 1, 200, 0);
    }

    /** The default picker (no mode extras) shows the MediaStore's photos and videos in its timeline. */
    @Test
    public void pickerListsGalleryPhotosAndVideos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialPickerActivity.class);
        MaterialPickerActivity activity = Robolectric.buildActivity(MaterialPickerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_timeline);
        assertNotNull(list);
        // Waits for a non-empty adapter, because the picker loads the media store off the main
        // thread.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // All three items show as media rows, whatever number of headers the timeline adds.
        assertEquals(3, mediaRows(list));
        assertFalse(activity.isFinishing());
    }

    /** Extracting music in the editor opens the audio picker, which offers the gallery's videos only. */
    @Test
    public void musicPickUpListsVideosOnly() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialPickerActivity.class)
                .putExtra("from_edit_music_pick_up", true);
        MaterialPickerActivity activity = Robolectric.buildActivity(MaterialPickerActivity.class, intent).setup().get();
        // The mode is set by the fragment the activity adds under this tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("material_fragment")
                instanceof MaterialAudioPickFragment);
        RecyclerView list = activity.findViewById(R.id.rv_timeline);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, mediaRows(list)); // the video, not the two photos
    }
}
