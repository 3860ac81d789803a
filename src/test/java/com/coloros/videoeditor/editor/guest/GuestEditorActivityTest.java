/*
 * Plays both sides of a request from another app: the request converter's Builder makes the
 * intent, and GuestEditorActivity opens it. MediaStoreProvider stands in for the media store: a
 * provider under authority "media" backed by an in-memory SQLite files table, which galleryVideo
 * and galleryImage fill and the app queries. readyApp must run first in each test, because it
 * creates the provider and the table the gallery helpers insert into; it also grants storage
 * permissions and exits user mode. The guest loads and converts media on worker threads, so settle
 * and the other loops alternate main-looper idling with real sleeps. The first test also runs
 * CompileActivity from the guest's started intent and returns its result.
 */
package com.coloros.videoeditor.editor.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.editor.CompileActivity;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.main.R;
import com.pribelio.requestconverter.api.Builder;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.VideoTransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Another app sends its timeline (request converter); the editor opens it with the app's media,
 * exports it and returns the saved video to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestEditorActivityTest {

    /** The device's media store: one files table answering the app's queries as SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the gallery helpers can insert rows directly; each readyApp call builds a new
         * provider, whose onCreate replaces this with a fresh empty database.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so nothing carries over to later tests
            // except through this field.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, datetaken INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, _data TEXT, orientation INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                    + " media_type INTEGER, volume_name TEXT, relative_path TEXT, _display_name TEXT, is_pending INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String last = uri.getLastPathSegment();
            // A trailing numeric segment marks an item uri, for example …/media/21. It becomes
            // "_id = 21", ANDed with any caller selection in parentheses so that selection's ORs
            // cannot widen it. The path before the id is ignored, so video and image uris share
            // the one table.
            if (last != null && last.matches("\\d+")) {
                selection = "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
            }
            // The "limit" query parameter, if present, becomes the SQL LIMIT; without it all
            // matching rows return.
            return db.query("files", projection, selection, args, null, null, order, uri.getQueryParameter("limit"));
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports this type, image uris included.
            return "video/mp4";
        }

        /** A new item's file lies under the shared storage at its relative path, as the media store places it. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Both relative_path and _display_name must be in the values; if either is missing,
            // constructing the File throws a NullPointerException.
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path"));
            dir.mkdirs();
            // _data is filled in here so that openFile can later find the file for the new row.
            values.put("_data", new File(dir, values.getAsString("_display_name")).getAbsolutePath());
            // The row id from insert becomes the returned item uri; SQLiteDatabase.insert returns
            // -1 on failure, giving an id of -1.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Goes through query, so the id in the uri selects the row; try-with-resources closes
            // the cursor once the descriptor is open.
            try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                // The mode string is converted with ParcelFileDescriptor.parseMode, so the
                // caller's read or write mode is honoured on the row's file.
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Uri galleryVideo(long id, long durationMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The 20000 zero bytes are never decoded; the metadata registered for this path is what
        // the retriever shadow returns, 1080 wide by 1920 high.
        File file = new File(app.getExternalFilesDir(null), "guest" + id + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20000]);
        }
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1920");
        // Media type 3 is MediaStore's value for video and 1 for image, as galleryImage uses.
        ContentValues values = galleryRow(id, file, "video/mp4", 3);
        values.put("duration", durationMs);
        MediaStoreProvider.db.insert("files", null, values);
        // The id in the uri equals the row's _id, so the provider's id match finds this row.
        return ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static Uri galleryImage(long id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), "guest" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real PNG is written, 1080x1920 like its row, so code decoding the image gets a
            // valid bitmap.
            Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.db.insert("files", null, galleryRow(id, file, "image/png", 1));
        return ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The media store row of a 1080x1920 gallery file. */
    private static ContentValues galleryRow(long id, File file, String mimeType, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", "guest" + id);
        values.put("_display_name", file.getName());
        values.put("mime_type", mimeType);
        values.put("date_modified", 1000L);
        values.put("date_added", 1000L);
        values.put("datetaken", 1000000L);
        values.put("_data", file.getAbsolutePath());
        // Read after the file is written and closed, so _size holds the real length.
        values.put("_size", file.length());
        values.put("width", 1080);
        values.put("height", 1920);
        values.put("media_type", mediaType);
        return values;
    }

    /** Lets the app's worker threads load and convert the media until the editor holds a video track. */
    private static ITimeline settle(EditorControlView controlView) throws Exception {
        // Up to 200 rounds, each moving the main looper 500 ms ahead and sleeping 50 ms of real
        // time so worker threads progress; returns null if no video track appears, which callers
        // assert against.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            ITimeline timeline = controlView.getEditorEngine().getTimeline();
            // The timeline can be null before loading, and track 0 null until clips are placed.
            if (timeline != null && timeline.getVideoTrack(0) != null) {
                return timeline;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The user has agreed to the statement and granted storage; the gallery answers from an empty store. */
    private static Application readyApp() {
        Application app = RuntimeEnvironment.getApplication();
        // an earlier test's applied timeline waits in the holder for the next editor page; take it, as that page would
        IntentDataHolder.getInstance().popExtra("data_timeline", ITimeline.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        return app;
    }

    @Test
    public void sentTimelineIsEditedAndTheResultReturned() throws Exception {
        Application app = readyApp();
        Uri video = galleryVideo(21, 6000);

        // the other app's side: the request model builds the intent
        Resource resource = new Resource(Resource.ResourceType.VIDEO, Resource.AccessType.MEDIA_STORE, video.toString());
        // Asks for 4_000_000 µs of the 6 s video, the duration asserted once the timeline loads.
        Intent request = new Builder()
                .appendVideo(resource, 0, 4_000_000L, 0, 6_000_000L, 1080, 1920, 0)
                .getRequireIntent(false);
        request.setPackage(app.getPackageName());
        // Checks that the manifest resolves the request inside this package before the explicit
        // class is set for the launch.
        assertNotNull(app.getPackageManager().resolveActivity(request, 0));
        request.setClassName(app, GuestEditorActivity.class.getName());

        GuestEditorActivity guest = Robolectric.buildActivity(GuestEditorActivity.class, request).setup().get();
        ITimeline timeline = settle(guest.findViewById(R.id.main_control_view));
        assertNotNull(timeline);
        assertFalse(guest.isFinishing());
        assertEquals(1, timeline.getVideoTrack(0).getClipCount());
        // The timeline lasts 4 s, the requested span, not the file's 6 s.
        assertEquals(4_000_000L, timeline.getDuration());

        // done: the export screen compiles and saves the video, and the guest hands its result back
        guest.findViewById(R.id.action_bar_done).performClick();
        // Moves the clock 300 ms ahead so the done click's posted work starts the compile screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult toCompile = shadowOf(guest).getNextStartedActivityForResult();
        assertNotNull(toCompile);
        // Robolectric does not launch started activities, so the compile screen is built by hand
        // from the intent the guest started.
        CompileActivity compile = Robolectric.buildActivity(CompileActivity.class, toCompile.intent).setup().get();
        // Up to 100 rounds of 50 ms real sleep and 200 ms of looper time while the export runs; if
        // it never finishes, the RESULT_OK check fails.
        for (int i = 0; i < 100 && !compile.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(compile).getResultCode());
        // Hands the compile screen's result to the guest as the system would on return.
        shadowOf(guest).receiveResult(toCompile.intent, Activity.RESULT_OK, shadowOf(compile).getResultIntent());
        assertEquals(true, guest.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guest).getResultCode());
        Intent result = shadowOf(guest).getResultIntent();
        assertEquals(true, result.getStringExtra("result_uri").startsWith("content://media/"));
        assertEquals(true, new File(result.getStringExtra("result_path")).isFile());
    }

    /** A photo in the sent timeline is placed on the main track after the video, as the video is. */
    @Test
    public void sentPhotoJoinsTheMainTrack() throws Exception {
        Application app = readyApp();
        Uri video = galleryVideo(23, 6000);
        Uri photo = galleryImage(24);
        Intent request = new Builder()
                .appendVideo(new Resource(Resource.ResourceType.VIDEO, Resource.AccessType.MEDIA_STORE, video.toString()),
                        0, 4_000_000L, 0, 6_000_000L, 1080, 1920, 0)
                .appendVideo(new Resource(Resource.ResourceType.IMAGE, Resource.AccessType.MEDIA_STORE, photo.toString()),
                        0, 3_000_000L, 4_000_000L, 3_000_000L, 1080, 1920, 0)
                .getRequireIntent(false);
        request.setClassName(app, GuestEditorActivity.class.getName());

        ActivityController<GuestEditorActivity> page = Robolectric.buildActivity(GuestEditorActivity.class, request).setup();
        ITimeline timeline = settle(page.get().findViewById(R.id.main_control_view));
        assertNotNull(timeline);
        assertEquals(2, timeline.getVideoTrack(0).getClipCount());
        // Runs the page through pause, stop and destroy so its lifecycle ends within this test.
        page.pause().stop().destroy();
    }

    /** Media the gallery no longer has: the caller gets result 1 with intent_list_is_empty. */
    @Test
    public void missingMediaIsReportedBackToTheCaller() throws Exception {
        Application app = readyApp();
        Resource resource = new Resource(Resource.ResourceType.VIDEO, Resource.AccessType.MEDIA_STORE,
                ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 99).toString());
        Intent request = new Builder().appendVideo(resource, 4_000_000L, 4_000_000L, 1080, 1920, 0)
                .getRequireIntent(false);
        request.setClassName(app, GuestEditorActivity.class.getName());

        GuestEditorActivity guest = Robolectric.buildActivity(GuestEditorActivity.class, request).setup().get();
        // Polls up to 200 rounds until the guest finishes on its own after the failed lookup.
        for (int i = 0; i < 200 && !guest.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(true, guest.isFinishing());
        // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0).
        assertEquals(1, shadowOf(guest).getResultCode());
        assertEquals(true, shadowOf(guest).getResultIntent().getBooleanExtra("intent_list_is_empty", false));
    }

    /** A sideways shift sent with the video (no vertical shift) is kept on the edited clip. */
    @Test
    public void sentSidewaysShiftIsKept() throws Exception {
        Application app = readyApp();
        Uri video = galleryVideo(22, 6000);
        Resource resource = new Resource(Resource.ResourceType.VIDEO, Resource.AccessType.MEDIA_STORE, video.toString());
        Intent request = new Builder()
                .appendVideo(resource, 0, 4_000_000L, 0, 6_000_000L, 1080, 1920, 0, new VideoTransform(1f, 0f, 200f, 0f))
                .getRequireIntent(false);
        request.setClassName(app, GuestEditorActivity.class.getName());

        GuestEditorActivity guest = Robolectric.buildActivity(GuestEditorActivity.class, request).setup().get();
        ITimeline timeline = settle(guest.findViewById(R.id.main_control_view));
        assertNotNull(timeline);
        float transX = 0f;
        // Adds up Trans X over every effect on the clip, so the test holds whichever effect
        // carries the shift; only the total of 200 is required.
        for (BaseVideoClipEffect effect : ((IVideoClip) timeline.getVideoTrack(0).getClip(0)).getEffectList()) {
            transX += effect.getLocalFloatValue("Trans X");
        }
        assertEquals(200f, transX, 0.01f);
    }
}
