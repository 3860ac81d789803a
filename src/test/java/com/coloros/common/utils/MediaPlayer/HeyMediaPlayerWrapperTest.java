/*
 * Plays one local video through HeyMediaPlayerWrapper from start to end. Robolectric's metadata
 * shadow gives a cache path a 2500 ms duration. A listener writes each state callback into a list,
 * and the main looper is moved on by hand to advance playback. The checks cover the callback order
 * up to the first frame, the position after one second, and completion once the clip's length has
 * passed.
 */
package com.coloros.common.utils.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.view.TextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The feed player: a local video played through the wrapper, on the stand-in player where
 * the native player library is missing, reaches playing with the file's duration and plays to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class HeyMediaPlayerWrapperTest {

    @Test
    public void localVideoPlaysWithItsDuration() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is never created on disk; the path only has to match the key that the metadata
        // is registered under on the next line.
        String video = new File(app.getCacheDir(), "clip.mp4").getPath();
        // Robolectric's retriever reads no file: it answers the metadata given for the path.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        // Callbacks append in the order they arrive, so the list records the state sequence; a
        // call to onError would add its message here and break the first equality.
        List<String> heard = new ArrayList<>();
        IMediaPlayerStateListener listener = new IMediaPlayerStateListener() {
            @Override
            public void onPreparing() {
                heard.add("preparing");
            }

            @Override
            public void onPrepared() {
                heard.add("prepared");
            }

            @Override
            public void onPlaying() {
                heard.add("playing");
            }

            @Override
            public void onFirstFrameRendered() {
                heard.add("first frame");
            }

            @Override
            public void onPaused() {
                heard.add("paused");
            }

            @Override
            public void onError(MediaErrorBean bean) {
                heard.add("error " + bean.getErrorMessage());
            }

            @Override
            public void onCompleted() {
                heard.add("completed");
            }
        };
        HeyMediaPlayerWrapper wrapper = HeyMediaPlayerWrapper.getInstance();
        // init is called before setStateListener and playInView, which is the order this test
        // relies on.
        wrapper.init();
        wrapper.setStateListener(listener);
        wrapper.playInView(app, new TextureView(app), video);
        // Runs the queued main-thread messages; the assertions below expect every callback up to
        // the first frame to have been delivered when this returns.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("preparing", "prepared", "playing", "first frame"), heard);
        assertTrue(wrapper.isPlaying());
        assertEquals(2500, wrapper.getDuration());
        // Moving the looper clock by one second makes the reported position exactly 1000 ms, so
        // the position follows that clock.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1000, wrapper.getCurrentPosition());

        // Two more seconds take the clock to 3000 ms, past the 2500 ms end: completion is the last
        // callback, playback has stopped, and the position stays at the duration rather than 3000.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("completed", heard.get(heard.size() - 1));
        assertFalse(wrapper.isPlaying());
        assertEquals(2500, wrapper.getCurrentPosition());
    }
}
