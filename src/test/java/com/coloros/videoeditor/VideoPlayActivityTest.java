/*
 * Opens the playback activity with a local file URI, simulates the platform player becoming ready,
 * and checks two things: that playback starts, and that the guide's manual-create button opens the
 * picker. video() writes a one-byte file because only its URI matters. ShadowMediaPlayer needs
 * media info registered for the data source before a player can be prepared and handed to the
 * view's prepared listener.
 */
package com.coloros.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.coloros.videoeditor.gallery.video.CustomVideoView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The finished video plays full screen, and its guide leads on to making one. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    private static String video() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "result.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is never examined here; the file only has to exist under the cache dir.
            out.write(new byte[] {0});
        }
        return Uri.fromFile(file).toString();
    }

    @Test
    public void resultPlaysAndGuideOpensThePicker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String uri = video();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        // The activity reads its video from the video_uri extra, and the view must receive the
        // very same string, as the assert below checks.
        intent.putExtra("video_uri", uri);
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        CustomVideoView videoView = play.findViewById(R.id.main_page_video_view);
        ShadowVideoView shadowVideo = shadowOf(videoView);
        assertEquals(uri, shadowVideo.getVideoURIString());
        // the platform player reports the file ready: playback starts
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri));
        // Registers a 6000 ms duration and no preparation delay for this source. Without an entry,
        // ShadowMediaPlayer has nothing to report for the source.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri));
        player.prepare();
        // The view's shadow holds the listener the activity installed, so calling it with the
        // prepared player plays the part of the platform's callback.
        shadowVideo.getOnPreparedListener().onPrepared(player);
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        // The playback controls live in a dialog, so they are found through the latest dialog
        // rather than through the activity's views.
        View controller = ShadowDialog.getLatestDialog().findViewById(R.id.video_controller);
        assertTrue(controller.findViewById(R.id.ll_video_guide_button).isShown());
        controller.findViewById(R.id.ll_video_guide_button_manual_create).performClick();
        Intent picker = shadowOf(play).getNextStartedActivity();
        assertEquals(MaterialPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The default of true makes the assert fail if the extra is missing, so the picker must be
        // told explicitly that it was not opened from the AI editor.
        assertFalse(picker.getBooleanExtra("From AI Editor Choose", true));
    }
}
