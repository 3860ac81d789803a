/*
 * Wraps one lazily created ExoPlayer and hands out task ids so several callers can share it. play
 * prepares a source, stamps a new current task id from the clock and attaches a PlayerListener
 * keyed by that id. pause, resume and isPlaying act only for the current id, and stop also
 * detaches that task's listener. Each PlayerListener drops state changes once a newer play has
 * replaced its id. releaseAll frees the player, and the next play rebuilds it through initPlayer.
 */
package com.coloros.videoeditor.music;

import android.content.Context;
import android.net.Uri;

import com.coloros.common.R;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioPlayerWrapper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static AudioPlayerWrapper instance;

    private ExoPlayer player;
    /**
     * Keyed by task id; entries stay until stop, release or releaseAll removes them.
     */
    private Map<Long, PlayerListener> listeners;
    private DataSource.Factory dataSourceFactory;

    private long currentTaskId;

    private AudioPlayerWrapper() {
        listeners = new ConcurrentHashMap<>();
    }

    public static AudioPlayerWrapper getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerWrapper.class) {
                if (instance == null) {
                    instance = new AudioPlayerWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a separate wrapper with its own player and task ids, not shared with the one from
     * getInstance.
     */
    public static AudioPlayerWrapper createInstance() {
        return new AudioPlayerWrapper();
    }

    private void initPlayer() {
        Debugger.logDebug("AudioPlayerWrapper", "initPlayer");
        // Both the player and the data source factory get the application context, and the user
        // agent is built from the app name string.
        Context context = AppUtil.getInstance().getAppGlobal().getContext().getApplicationContext();
        this.player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());

        dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context,
                        context.getString(R.string.app_name_new)));
    }

    public long getCurrentTaskId() {
        return currentTaskId;
    }

    /**
     * play music.
     *
     * @param path path
     */
    public long play(String path, Player.EventListener listener) throws IOException {
        // The player is created before the null-path check, so a null path still initializes it
        // but returns 0 and plays nothing.
        if (player == null) {
            initPlayer();
        }
        if (path == null) {
            return 0;
        }

        if (path.startsWith("assets:")) {
            path = "file:///android_asset" + path.replace("assets:", "");
        }
        ProgressiveMediaSource audioSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(path));
        // The task id is the wall-clock time in milliseconds. Listeners from earlier plays stay
        // attached but ignore events, because their id no longer matches.
        currentTaskId = System.currentTimeMillis();
        player.prepare(audioSource);
        PlayerListener l = new PlayerListener(currentTaskId, listener);
        listeners.put(currentTaskId, l);
        player.addListener(l);
        player.setPlayWhenReady(true);
        return currentTaskId;
    }

    public void pause(long taskId) {
        if (this.player == null) {
            return;
        }

        if (taskId == currentTaskId) {
            this.player.setPlayWhenReady(false);
        }
    }

    public void resume(long taskId) {
        if (this.player == null) {
            return;
        }

        if (taskId == currentTaskId) {
            player.setPlayWhenReady(true);
        }
    }

    public void stop(long taskId) {
        if (player == null) {
            return;
        }
        Debugger.logDebug("AudioPlayerWrapper", "stop,taskId:" + taskId + ", mCurrTaskId" + currentTaskId);
        // Only the current task pauses the player, but any task's listener is removed, so stopping
        // an older task only detaches it.
        if (taskId == currentTaskId) {
            this.player.setPlayWhenReady(false);
        }
        PlayerListener removed = listeners.remove(taskId);
        if (removed != null) {
            player.removeListener(removed);
        }
    }

    public boolean isPlaying(long taskId) {
        if (taskId != currentTaskId) {
            return false;
        }
        if (player == null) {
            return false;
        }
        boolean isPlaying = player.isPlaying();
        Debugger.logDebug("AudioPlayerWrapper", "isPlaying:" + isPlaying);
        return isPlaying;
    }

    public void seekByFraction(float fraction) {
        if (player == null) {
            return;
        }
        // The fraction is not clamped: 0.5 of a duration of 8000 seeks to 4000.
        float seekPosition = ((float) this.player.getDuration()) * fraction;
        player.seekTo((long) seekPosition);
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public void release(long taskId) {
        // Only the current task may release. It detaches every registered listener, including
        // those of older tasks, but keeps the player for reuse.
        if (currentTaskId != taskId) {
            Debugger.logDebug("AudioPlayerWrapper", "release taskId not match return");
            return;
        }
        if (player != null) {
            for (Long taskID : listeners.keySet()) {
                player.removeListener(listeners.get(taskID));
            }
        }
        listeners.clear();
    }

    /**
     * release all.
     */
    public void releaseAll() {
        Debugger.logDebug("AudioPlayerWrapper", "release");
        if (player != null) {
            for (Long taskID : listeners.keySet()) {
                player.removeListener(listeners.get(taskID));
            }
            player.release();
            // With the field nulled, the next play calls initPlayer again, and the other methods
            // return early or report 0 until then.
            player = null;
        }
        listeners.clear();
    }

    class PlayerListener implements Player.EventListener {
        long taskId;
        Player.EventListener listener;

        public PlayerListener(long taskId, Player.EventListener listener) {
            this.taskId = taskId;
            this.listener = listener;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Compares against the live current id, so only the most recent play reaches the
            // wrapped listener.
            if (taskId != getCurrentTaskId()) {
                Debugger.logDebug("AudioPlayerWrapper",
                        "onPlayerStateChanged taskId not match return ,mTaskId" + taskId + ", getCurrTaskId:" + getCurrentTaskId());
                return;
            }

            if (listener != null) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }
}
