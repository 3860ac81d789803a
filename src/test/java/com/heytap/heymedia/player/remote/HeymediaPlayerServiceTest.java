/*
 * Binds HeymediaPlayerService by hand, creates a remote player through HeymediaPlayerFactory, and
 * plays a local video whose duration comes from ShadowMediaMetadataRetriever. Both tests share
 * playInService. It points the bind intent at the service's binder, adds a receiver that collects
 * PlaybackStatusChanged statuses, prepares and plays, then polls until Playing is heard. Each test
 * destroys its player afterwards.
 */
package com.heytap.heymedia.player.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.heytap.heymedia.player.HeymediaPlayer;
import com.heytap.heymedia.player.HeymediaPlayerFactory;
import com.heytap.heymedia.player.Message;
import com.heytap.heymedia.player.MessageReceiver;
import com.heytap.heymedia.player.PlaybackStatus;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The feed player in its service: the remote player drives a local player in
 * HeymediaPlayerService, the stand-in where the native player library is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class HeymediaPlayerServiceTest {

    @Test
    public void remotePlayerPlaysALocalVideoInTheService() throws Exception {
        // The status list is discarded; this test reads the status from the player instead.
        HeymediaPlayer player = playInService(false, new CopyOnWriteArrayList<>());
        assertEquals(PlaybackStatus.Playing, player.getPlaybackStatus());
        // 1 500 000 µs is the 1500 ms registered as the clip's duration metadata, times 1000.
        assertEquals(1_500_000L, player.getMediaInfo().getDurationUs());
        player.destroy();
    }

    @Test
    public void withoutAReceiverHandlerMessagesReachReceiversOnTheBinderThread() throws Exception {
        List<PlaybackStatus> heard = new CopyOnWriteArrayList<>();
        HeymediaPlayer player = playInService(true, heard);
        // With the handler cleared, the receiver runs on the binder thread, which is why heard
        // must be thread-safe.
        assertTrue(heard.contains(PlaybackStatus.Playing));
        assertEquals(PlaybackStatus.Playing, player.getPlaybackStatus());
        player.destroy();
    }

    /**
     * Binds the service as the host does, creates the remote player (without a receiver handler when
     * asked), and plays a 1.5 s local video until the receiver, which adds each status to heard,
     * hears Playing or 5 s pass.
     */
    private static HeymediaPlayer playInService(boolean noReceiverHandler, List<PlaybackStatus> heard) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String video = new File(app.getCacheDir(), "clip.mp4").getPath();
        // The shown code never writes the file; the shadow retriever answers the duration for this
        // path alone.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        // The host's part: the bind that ServiceBindingHelper asks for reaches the service.
        HeymediaPlayerService service = Robolectric.setupService(HeymediaPlayerService.class);
        // The package and action must match the intent the player binds with, or the shadow would
        // not hand back this binder.
        Intent bind = new Intent().setPackage(app.getPackageName()).setAction("com.heytap.heymedia.player.remote.RemotePlayer");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, HeymediaPlayerService.class), service.onBind(bind));

        HeymediaPlayer player = HeymediaPlayerFactory.createRemotePlayer(app);
        if (noReceiverHandler) {
            player.setHandler(null);
        }
        player.addMessageReceiver(new MessageReceiver() {
            @Override
            public void receive(Message message) {
                // Only status changes are recorded; messages with other ids are ignored.
                if (message.getId() == Message.Id.PlaybackStatusChanged) {
                    heard.add(((Message.PlaybackStatusChangedData) message.getData()).getPlaybackStatus());
                }
            }

            @Override
            public String getName() {
                return "test";
            }
        });
        player.prepare(video);
        player.play();
        // Polls for up to 250 rounds of 20 ms (about 5 s). The player is returned even if Playing
        // never arrived, leaving the caller's assertions to fail.
        for (int i = 0; i < 250 && !heard.contains(PlaybackStatus.Playing); i++) {
            Thread.sleep(20); // the service is bound and called on the player's own thread
            ShadowLooper.idleMainLooper();
        }
        return player;
    }
}
