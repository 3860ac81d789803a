/*
 * Tests the lengths that picked media get on the editor's timeline, from a real JPEG photo and a
 * one-byte video whose metadata comes from Robolectric's MediaMetadataRetriever shadow. After the
 * media store rows are inserted, the picker is opened and both items are selected with one slide
 * gesture. Done is then pressed, and the test waits for EditorActivity to be started. The timeline
 * reaches the editor through IntentDataHolder under data_timeline, so a leftover entry is popped
 * first. Clip lengths (out point minus in point) are compared in microseconds.
 */
package com.coloros.videoeditor.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Picked in the media picker, a photo gets its default length on the timeline and a video its own. */
@RunWith(RobolectricTestRunner.class)
public class PickedMediaLengthTest {

    /**
     * Shared with PickedMediaRemoveTest. The dates come from the id, so id 2 gets date_modified
     * 200 and datetaken 200000; width and height match the 192x108 bitmap and the shadow metadata.
     */
    static void media(long id, File file, int mediaType, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", file.getName());
        values.put("mime_type", mediaType == 3 ? "video/mp4" : "image/jpeg");
        values.put("date_modified", 100 * id);
        values.put("date_added", 100 * id);
        values.put("datetaken", 100_000 * id); // a date, not a length
        values.put("_data", file.getAbsolutePath());
        values.put("bucket_id", 5);
        values.put("bucket_display_name", "Camera");
        values.put("_size", 2_000_000);
        values.put("width", 192);
        values.put("height", 108);
        values.put("duration", durationMs);
        values.put("media_type", mediaType);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values);
    }

    /**
     * Unlike the plain poll in MaterialPickerActivityTest, this one checks the condition before
     * the first idle and fails the test if it is still false after about 6 s (300 × 20 ms).
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) { // the picker, the feed and downloads answer on worker threads
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    @Test
    public void pickedPhotoGetsDefaultLengthAndVideoItsOwn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        // Registers a provider class from another test under the media authority; media() then
        // writes into it through the resolver.
        Robolectric.buildContentProvider(AiCreateFromPickedMediaTest.MediaStoreProvider.class).create("media");
        IntentDataHolder.getInstance().popExtra("data_timeline", ITimeline.class); // none left from before
        File photo = new File(app.getFilesDir(), "p1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File video = new File(app.getFilesDir(), "v2.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The content is a single byte: what the video is read as comes only from the shadow
            // metadata keyed by this path.
            out.write(new byte[] {0});
        }
        // The shadow looks up metadata by data source, so the key has to be built from the same
        // absolute path that the _data column stores.
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // Duration 4000 ms, which the video clip is expected to keep as 4,000,000 µs below.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "192");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "108");
        media(1, photo, 1, 0);
        media(2, video, 3, 4000);

        MaterialPickerActivity picker = Robolectric.buildActivity(MaterialPickerActivity.class,
                new Intent(app, MaterialPickerActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_timeline);
        // At least two items, so that both media rows can be selected; headers may add more.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
        // Selecting from position 0 to the last one covers any header positions too; only media
        // end up selected, as the size check of 2 expects.
        adapter.selectRange(0, adapter.getItemCount() - 1, true); // a slide over the whole list
        // Ends the slide so that the range selection is committed before it is counted.
        adapter.onSlideEnd();
        ShadowLooper.idleMainLooper();
        assertEquals(2, adapter.getSelectedItems().size());
        picker.findViewById(R.id.pick_done_button).performClick();

        // The lambda can't assign a local, so a one-element array carries the started intent out
        // of the condition.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(EditorActivity.class.getName(), started[0].getComponent().getClassName());
        // Reads the timeline that the picker left in IntentDataHolder for the editor; the popExtra
        // at the start keeps an earlier test's entry from being found here.
        IVideoTrack track = ((ITimeline) IntentDataHolder.getInstance().getExtra("data_timeline")).getVideoTrack(0);
        assertEquals(2, track.getClipCount());
        // Starting at -1 makes the assertions fail if no clip of that type was found.
        long photoLength = -1;
        long videoLength = -1;
        for (int i = 0; i < track.getClipCount(); i++) {
            IVideoClip clip = (IVideoClip) track.getClip(i);
            // In and out points are in microseconds: the 4000 ms video gives 4000 × 1000 =
            // 4,000,000.
            long length = clip.getOutPoint() - clip.getInPoint();
            if (clip.getVideoType() == 1) { // the photo
                photoLength = length;
            } else {
                videoLength = length;
            }
        }
        assertEquals(3_000_000L, photoLength); // PickerUtils' default for a photo
        assertEquals(4_000_000L, videoLength);
    }
}
