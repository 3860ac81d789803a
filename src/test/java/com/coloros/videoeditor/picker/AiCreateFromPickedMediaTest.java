/*
 * Runs the AI create path end to end. An in-memory SQLite database answers the app's media store
 * calls, photo() writes two real JPEGs plus their rows, and the picker opened in AI mode lists
 * them. The test selects both photos with a slide over the list, presses done and waits for the
 * editor's intent. It then reads the built timeline from IntentDataHolder, which is emptied first
 * so the result can only come from this run. await() polls a condition between main-looper idles
 * while the picker works on other threads.
 */
package com.coloros.videoeditor.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;
import com.coloros.videoeditor.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * "AI create" from the home screen opens the picker in AI mode; the picked photos are made
 * into a timeline and the editor opens in AI mode with it (no template can be recommended here:
 * the catalogue holds none and the app's server period is over, so the picked media alone).
 */
@RunWith(RobolectricTestRunner.class)
public class AiCreateFromPickedMediaTest {

    /** The device's media store: one files table answering the app's queries as SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database that lives as long as this
            // provider instance. Every column a query projects must exist in this table, or SQLite
            // rejects the query.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, datetaken INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, _data TEXT, orientation INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                    + " media_type INTEGER, volume_name TEXT, relative_path TEXT, _display_name TEXT, album TEXT,"
                    + " artist TEXT, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = uri.getLastPathSegment();
            // A uri ending in digits asks for one item, so its id replaces the caller's selection
            // and the sort order is dropped.
            if (id != null && id.matches("\\d+")) { // one item's uri
                return db.query("files", projection, "_id = ?", new String[] {id}, null, null, null);
            }
            // The "limit" query parameter becomes the SQL LIMIT; when it is absent the value is
            // null and no limit applies.
            return db.query("files", projection, selection, args, null, null, order, uri.getQueryParameter("limit"));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that number is
            // appended to the uri given back.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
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

    private static String photo(long id, long modified) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real 192 by 108 JPEG, so decoding the file works; the row's width and height match it.
        File file = new File(app.getFilesDir(), "p" + id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", "p" + id);
        values.put("mime_type", "image/jpeg");
        values.put("date_modified", modified);
        values.put("date_added", modified);
        // date_modified and date_added are in seconds and datetaken in milliseconds, so modified
        // 100 gives a datetaken of 100000. Photo 2 (200) is therefore newer than photo 1.
        values.put("datetaken", modified * 1000);
        values.put("_data", file.getAbsolutePath());
        values.put("bucket_id", 5);
        values.put("bucket_display_name", "Camera");
        // The size is declared rather than measured; the JPEG actually written is far smaller.
        values.put("_size", 2_000_000); // the picker lists files over 10 KB
        values.put("width", 192);
        values.put("height", 108);
        // media_type 1 is MediaStore's image type. The "external" files uri reaches the fake
        // provider's insert, which stores the row.
        values.put("media_type", 1);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file.getAbsolutePath();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // Checks once before idling, then tries up to 300 rounds of 20 ms, about 6 s, and fails
        // the test if the condition never holds.
        for (int i = 0; i < 300 && !met; i++) { // the picker converts and builds on worker threads
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    @Test
    public void pickedPhotosOpenTheEditorInAiMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        // MediaStore's authority is "media", so the app's resolver calls land in this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // Clears any timeline left from an earlier test, so the assertNotNull at the end proves
        // this run built one.
        IntentDataHolder.getInstance().popExtra("data_timeline", ITimeline.class); // none left from before
        photo(1, 100);
        photo(2, 200);
        Intent intent = new Intent(app, MaterialPickerActivity.class) // as the home screen's AI create
                .putExtra("From AI Editor Choose", true)
                .putExtra("From Editor Choose", false);
        MaterialPickerActivity picker = Robolectric.buildActivity(MaterialPickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_timeline);
        // Waits until the list has at least two items, one per photo, before selecting.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);

        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
        adapter.selectRange(0, adapter.getItemCount() - 1, true); // a slide over the whole list
        // Ending the slide and idling commit the selection, and both photos must be selected
        // before done is pressed.
        adapter.onSlideEnd();
        ShadowLooper.idleMainLooper();
        assertEquals(2, adapter.getSelectedItems().size());
        picker.findViewById(R.id.pick_done_button).performClick();

        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in
        // started[0] for the assertions that follow.
        await(() -> (started[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(EditorActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("editor_is_ai_editor", false));
        ITimeline timeline = (ITimeline) IntentDataHolder.getInstance().getExtra("data_timeline");
        assertNotNull(timeline);
        // Expects one clip per picked photo on video track 0.
        assertEquals(2, timeline.getVideoTrack(0).getClipList().size());
    }
}
