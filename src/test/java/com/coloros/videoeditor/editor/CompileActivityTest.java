/*
 * Follows an export from the editor to the gallery and the works list, and checks a refused
 * gallery save. A content provider registered under the media authority keeps each inserted uri
 * mapped to a cache file, so the save can open, size and delete it. The main test builds a
 * one-clip timeline from a picked item and hands it to EditorActivity through IntentDataHolder. It
 * then taps done, builds CompileActivity from the started intent and polls until the tips show the
 * finished message. The second test registers a provider whose insert gives no uri and expects
 * CompileUtils.saveVideo to report failure.
 */
package com.coloros.videoeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.drafts.ui.fragment.WorksListFragment;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.CompileUtils;
import com.coloros.videoeditor.util.PickerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Export. The editor's export button opens the compile screen with the edited timeline, which
 * compiles it, saves the video to the gallery and shows the done state.
 */
@RunWith(RobolectricTestRunner.class)
public class CompileActivityTest {

    /** The device's media store: each inserted video is a file, read, written and sized as the real one does. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Maps each uri handed out by insert to its backing file; any other uri finds nothing
         * here.
         */
        private final Map<Uri, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new uri appends files.size() + 1 to the table uri, so the first insert gets
            // .../1 and the second .../2.
            Uri item = Uri.withAppendedPath(uri, String.valueOf(files.size() + 1));
            // The backing file is named after the inserted DISPLAY_NAME in the cache folder, and
            // it only comes into being when openFile opens it.
            files.put(item, new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // MODE_CREATE is added to whatever mode the caller asks for, so the first write
                // creates the file.
                return ParcelFileDescriptor.open(files.get(uri),
                        ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
            } catch (Exception e) {
                // Any failure, such as a mode string parseMode rejects, is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = files.get(uri);
            // Answers one row for a known uri and none otherwise. Every requested column holds the
            // file's path except SIZE, which holds its current length, so a size query after
            // writing sees the bytes written.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (file != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.MediaColumns.SIZE.equals(projection[i]) ? file.length() : file.getPath();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every item is reported as an MP4 video, whatever the uri.
            return "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Answers 1 when a known uri was removed and 0 otherwise, as a count of deleted rows.
            return files.remove(uri) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is stored on update; it only reports one changed row for a known uri.
            return files.containsKey(uri) ? 1 : 0;
        }
    }

    /** A media store that takes no new video: insert gives no uri. */
    public static class RefusingMediaStoreProvider extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // With no uri the save has nowhere to write, so it must take its failure path.
            return null;
        }
    }

    @Before
    public void forgetEarlierTaps() {
        // ClickUtil drops a tap within 500 ms of the last one; that time outlives earlier tests
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        // Registers the working media store under the media authority before each test; a test may
        // register another provider over it, as the refusal test does.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    @Test
    public void exportOpensTheCompileScreenWithTheEditedTimeline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The clip's bytes do not matter; its duration, size and video flag come from the shadow
        // metadata for its path.
        File file = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // 7000 ms of source matches the picked item's 7_000_000 in timeline units and the 00:07
        // shown later.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1920");
        PickerUtils.PickerItemInfo item = new PickerUtils.PickerItemInfo();
        item.path = file.getAbsolutePath();
        item.srcFilePath = item.path;
        item.fileSystemPath = item.path;
        item.duration = 7_000_000L;
        item.width = 1080;
        item.height = 1920;
        // PickerUtils hands out a shared picked list, so it is cleared first to keep earlier picks
        // out of the built timeline.
        ArrayList<PickerUtils.PickerItemInfo> picked = PickerUtils.getPickedItems();
        picked.clear();
        picked.add(item);
        ITimeline timeline = PickerUtils.buildTimeline(picked, false, false);
        // The timeline reaches the editor through IntentDataHolder under data_timeline, the same
        // key the drafts path uses.
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        Intent editorIntent = new Intent(app, EditorActivity.class);
        editorIntent.putExtra("editor_has_convert_file", true);
        editorIntent.putExtra("editor_music_id", -1);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        ShadowLooper.idleMainLooper();

        // The first idle advances the main clock by 300 ms so delayed posts run, and the second
        // drains whatever those posted; only then is the compile intent looked for.
        editor.findViewById(R.id.action_bar_done).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        Intent compileIntent = shadowOf(editor).getNextStartedActivity();
        assertNotNull(compileIntent);
        assertEquals(CompileActivity.class.getName(), compileIntent.getComponent().getClassName());

        CompileActivity compile = Robolectric.buildActivity(CompileActivity.class, compileIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // The compile screen must hold the same 7-second timeline, and its duration label must
        // read 00:07.
        assertEquals(7_000_000L, compile.getEditorEngine().getTimeline().getDuration());
        TextView duration = compile.findViewById(R.id.duration_text_view);
        assertEquals(true, duration.getText().toString().contains("00:07"));

        // the engine answers the compile; the video is copied to the gallery and the screen shows it is done
        TextView tips = compile.findViewById(R.id.compile_tips_view);
        String done = app.getString(R.string.compile_video_to_local_album_finish);
        // Polls up to 100 rounds, each sleeping 50 ms and advancing the main clock by 200 ms,
        // until the tips show the finished message, so both work off the main thread and delayed
        // posts get to run.
        for (int i = 0; i < 100 && !done.contentEquals(tips.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(done, tips.getText().toString());
        assertEquals(View.VISIBLE, compile.findViewById(R.id.action_bar_done).getVisibility());
        // The first insert the shadow resolver recorded is the gallery entry. It must be an MP4
        // placed under the DCIM relative path the export uses.
        ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("video/mp4", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("DCIM/Soloop", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // the video is saved as a work: the mine tab's works list shows it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorksListFragment works = new WorksListFragment();
        // The works list must now show at least one row, which shows the compiled video was also
        // recorded as a work.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, works).commitNow();
        RecyclerView list = works.getView().findViewById(R.id.draft_list_rv);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(true, list.getAdapter().getItemCount() > 0);
    }

    /** The media store refuses the compiled video: saving it to the gallery answers with a failure. */
    @Test
    public void refusedGallerySaveIsReportedAsFailed() throws Exception {
        // Registering the refusing provider under media replaces the one set up before the test,
        // so the resolver's insert gives no uri.
        Robolectric.buildContentProvider(RefusingMediaStoreProvider.class).create("media");
        Application app = RuntimeEnvironment.getApplication();
        // A one-byte file in the cache is the compiled output that is to be saved as clip.mp4.
        File tmp = new File(app.getCacheDir(), "video.tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(new byte[] {0});
        }
        // The one-slot array lets the lambda record its answer; null means the callback has not
        // answered yet.
        Boolean[] saved = new Boolean[1];
        CompileUtils.saveVideo(app, null, tmp.getAbsolutePath(), "clip.mp4",
                (success, path, uri) -> saved[0] = success);
        // Polls up to 100 times at 20 ms, about 2 s, idling the main looper so that a posted
        // callback can run.
        for (int i = 0; i < 100 && saved[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The callback must have been called with false rather than left unanswered.
        assertEquals(Boolean.FALSE, saved[0]);
    }
}
