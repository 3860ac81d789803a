/*
 * Builds what the editor reads at launch, then starts it. `open` fills the picker's shared picked
 * list and stores a timeline built from it in IntentDataHolder under "data_timeline". It then
 * starts EditorActivity through Robolectric's full lifecycle. `video` writes a one-byte file and
 * registers metadata for its path with ShadowMediaMetadataRetriever, so code probing the file sees
 * a 1920x1080 video of the given length. `tap` clears ClickUtil's last tap time before clicking,
 * then drains the main looper so posted work has run when it returns.
 */
package com.coloros.videoeditor.editor;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.util.PickerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Opens the editor as the picker does, with picked 1920x1080 videos, and taps its views. */
final class EditorOpener {
    private EditorOpener() {
    }

    static EditorActivity openWithVideo(long durationMs) throws Exception {
        return open(video("clip.mp4", durationMs));
    }

    /** Opens the editor as the picker does with these picked videos. */
    static EditorActivity open(PickerUtils.PickerItemInfo... videos) {
        ArrayList<PickerUtils.PickerItemInfo> picked = PickerUtils.getPickedItems();
        // The list from getPickedItems is shared static state that returnPick in the tests also
        // fills, so it is cleared first; otherwise items from an earlier call or test would join
        // the timeline.
        picked.clear();
        picked.addAll(Arrays.asList(videos));
        IntentDataHolder.getInstance().putExtra("data_timeline", PickerUtils.buildTimeline(picked, false, false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("from_where_to_pickmaterials", 0);
        intent.putExtra("editor_has_convert_file", true);
        intent.putExtra("editor_music_id", -1);
        // setup() runs create, start, resume and visible; idling afterwards runs what those steps
        // posted, so callers get a laid-out editor.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** A 1920x1080 video file of the given length, as the picker hands it on. */
    static PickerUtils.PickerItemInfo video(String name, long durationMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // Milliseconds, as the retriever reports duration; item.duration below is in microseconds,
        // so 10_000 ms becomes 10_000_000.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        PickerUtils.PickerItemInfo item = new PickerUtils.PickerItemInfo();
        item.path = file.getAbsolutePath();
        item.srcFilePath = item.path;
        item.mediaType = 0;
        item.duration = durationMs * 1000L;
        item.width = 1920;
        item.height = 1080;
        return item;
    }

    /** A tap past ClickUtil's double-tap window, and what it posts run. */
    static void tap(View view) {
        // ClickUtil drops a tap that comes too soon after the stored time; zero puts the previous
        // tap far in the past, so taps in quick succession within one test all count.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
