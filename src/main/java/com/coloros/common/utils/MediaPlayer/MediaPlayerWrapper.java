/*
 * Wraps one lazily created ExoPlayer behind IMediaPlayer: playWithRepeat builds the player on
 * first use, binds it to a PlayerView and prepares a source, and the other control methods act on
 * that player. While no player exists, those methods do nothing or return 0 or false. ExoPlayer
 * events reach a weakly held state listener through the two listener fields at the end. The static
 * initializer builds data source factories and a disk cache shared by every wrapper instance:
 * http(s) URLs read through that cache, and other URLs use an uncached source that loops by
 * default. preload fills the same cache with the start of a URL ahead of playback.
 */
package com.coloros.common.utils.MediaPlayer;

import android.content.Context;
import android.net.Uri;

import com.coloros.common.R;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.CustomLoadControl;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaPlayerWrapper implements IMediaPlayer {

    private static final String TAG = "MediaPlayerWrapper";

    /**
     * View that the last playWithRepeat call bound the player to; only release clears it, so stop
     * and detachPlayerView leave it set.
     */
    private PlayerView playerView;

    /**
     * Null until the first playWithRepeat call and again after release; every control method
     * checks it before use.
     */
    private SimpleExoPlayer player;

    private MediaSource mediaSource = null;

    private String videoUrl;

    /**
     * Held weakly, so the wrapper does not keep the listener alive; once it is collected, events
     * are dropped without error.
     */
    private WeakReference<IMediaPlayerStateListener> stateListener;

    private static ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

    private static SimpleCache cache = null;
    private static DataSource.Factory cacheDataSourceFactory = null;
    private static DataSource.Factory defaultDataSourceFactory;
    private static ProgressiveMediaSource.Factory progressiveSourceFactory;

    static {
        // Runs when the class is first used, so the application context must already be available
        // then, or building the user agent fails.
        Context context = BaseApplication.getAppContext();
        defaultDataSourceFactory = new DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, context.getString(R.string.app_name_new)));
        // Evicts least recently used entries past 1024*1024*1024 = 1,073,741,824 bytes (1 GiB),
        // which still fits in an int.
        cache =
                new SimpleCache(
                        new File(context.getCacheDir().getAbsolutePath(), "exo_video_cache"),
                        new LeastRecentlyUsedCacheEvictor(1024*1024*1024));

        // Reads through the shared cache and falls back to the default factory for bytes not yet
        // cached; playWithRepeat uses it for http(s) URLs.
        cacheDataSourceFactory = new CacheDataSourceFactory(cache, defaultDataSourceFactory);
        // Built on the default factory alone, so sources from buildMediaSource bypass the disk
        // cache.
        progressiveSourceFactory = new ProgressiveMediaSource.Factory(defaultDataSourceFactory);
    }

    private static volatile MediaPlayerWrapper instance;

    @Override
    public void playInView(Context context, Object object, String url) {
        // Any object that is not a PlayerView throws ClassCastException here.
        PlayerView playerView = (PlayerView)object;
        play(context, playerView, url);
    }

    @Override
    public void playUrlInView(Context context, String url, Object object) {
        PlayerView playerView = (PlayerView)object;
        // Ignores the URL and the view and only stops playback through stop2, keeping the source
        // and listeners.
        detachPlayerView(context, url, playerView);
    }

    @Override
    public Object getView() {
        return getAttachedView();
    }

    private MediaPlayerWrapper() {
    }

    public static MediaPlayerWrapper getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerWrapper.class) {
                if (instance == null) {
                    instance = new MediaPlayerWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Gives a separate player and listener, while the static cache and factories stay shared with
     * the singleton.
     */
    public static MediaPlayerWrapper newInstance() {
        return new MediaPlayerWrapper();
    }

    @Override
    public void setStateListener(IMediaPlayerStateListener listener) {
        // Replaces any earlier listener; passing null wraps null, so every event is then skipped.
        this.stateListener = new WeakReference<>(listener);
    }

    public void preload(String url) {
        // Requests bytes 0 to 0x80000 (524,288 bytes, 512 KiB) of the URL, enough to prime the
        // cache used by http(s) playback.
        DataSpec dataSpec = new DataSpec(Uri.parse(url), 0, 0x80000, null);

        try {
            // Blocks the calling thread until the range is cached or reading fails, which is why
            // preloadInBackground moves it onto the thread pool.
            CacheUtil.cache(dataSpec, cache, null,
                    defaultDataSourceFactory.createDataSource(), new CacheUtil.ProgressListener() {
                @Override
                public void onProgress(long requestLength, long bytesCached, long newBytesCached) {

                }
            }, null);
        } catch (IOException e) {
            // Failures are only logged; callers get no signal that the range was not cached.
            Debugger.e(TAG, "preload IOException," + e.getMessage());
        } catch (InterruptedException e) {
            Debugger.e(TAG, "preload InterruptedException," + e.getMessage());
        }

    }

    public void preloadInBackground(String url) {
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                // Until the app counts as launched, the job returns without caching anything.
                if (SystemUtils.hasAppLaunched(BaseApplication.getAppContext().getApplicationContext())) {
                    preload(url);
                }
                return null;
            }
        });
    }

    public void play(Context context, PlayerView playerView, String url) {
        playWithRepeat(context, playerView, url, null);
    }

    public void playWithRepeat(Context context, PlayerView playerView, String url, MediaPlayerState.RepeatMode repeatMode) {
        if (player == null) {
            // Created once with the application context, so later calls reuse the same player even
            // for a different view or activity.
            player = ExoPlayerFactory.newSimpleInstance(context.getApplicationContext(), new DefaultRenderersFactory(context.getApplicationContext()),
                    new DefaultTrackSelector(), new CustomLoadControl());
        }

        // The view is bound and playWhenReady set before the URL check, so a null URL leaves the
        // view attached with nothing prepared.
        playerView.setPlayer(player);
        this.playerView = playerView;
        player.setPlayWhenReady(true);
        // Listeners are added on every call; stop and release remove them again.
        player.addListener(eventListener);
        player.addVideoListener(videoListener);

        if (repeatMode != null) {
            setRepeatMode(repeatMode);
        }

        videoUrl = url;
        if (videoUrl == null) {
            Debugger.e(TAG, "init, mVideoUrl is null");
            return;
        }

        // This cache-backed source is the one prepared for http(s) URLs.
        mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory, extractorsFactory)
                .createMediaSource(Uri.parse(videoUrl));

        if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
            player.prepare(mediaSource, true, false);
        } else {
            // local files loop unless a repeat mode other than 1 or 2 is given
            boolean lopping = true;
            // getMode values go straight to ExoPlayer's repeat mode, where 1 is one and 2 is all;
            // e.g. mode 0 (off) prepares a plain source that plays once.
            if (repeatMode != null && repeatMode.getMode() != 1 &&
                    repeatMode.getMode() != 2) {
                lopping = false;
            }

            // Passing true resets the position to the start while keeping player state.
            player.prepare(buildMediaSource(videoUrl, lopping), true, false);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.removeListener(eventListener);
            player.removeVideoListener(videoListener);
            // stop(true) also resets the player, so playback resumes only through a new
            // playWithRepeat call, not play.
            player.stop(true);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.removeListener(eventListener);
            player.removeVideoListener(videoListener);
            player.release();
            // Nulling the field lets the next playWithRepeat build a new player.
            player = null;
        }

        playerView = null;
    }

    @Override
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Prepares the current source again after a playback error.
     */
    public void retry() {
        if (player != null) {
            // Re-prepares whatever source the player still holds.
            player.prepare();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public float getVolume() {
        if (player != null) {
            return player.getVolume();
        }

        // 0 is returned both with no player and with muted volume, so callers cannot tell them
        // apart.
        return 0;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    public boolean isAttachedTo(PlayerView playerView) {
        // Compares references; after release the field is null, so a null argument returns true
        // and any real view false.
        return playerView == this.playerView;
    }

    public boolean isActive() {
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    public boolean getPlayWhenReady() {
        return player != null && player.getPlayWhenReady();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public void setRepeatMode(MediaPlayerState.RepeatMode repeatMode) {
        // Does nothing before the first play, which is why playWithRepeat applies its repeat mode
        // after creating the player.
        if (player != null) {
            player.setRepeatMode(repeatMode.getMode());
        }
    }

    public void stop2() {
        if (player != null) {
            // Unlike stop, keeps the listeners and does not reset the player, so retry can prepare
            // the same source again.
            player.stop();
        }
    }

    public void detachPlayerView(Context context, String url, PlayerView oldPlayerView) {
        stop2();
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            // While the duration is unknown, ExoPlayer reports C.TIME_UNSET, a negative value, not
            // 0.
            return player.getDuration();
        }

        return 0;
    }

    @Override
    public long getBufferedPosition() {
        if (player != null) {
            return player.getBufferedPosition();
        }

        return 0;
    }

    public PlayerView getAttachedView () {
        return playerView;
    }

    private MediaSource buildMediaSource(String url, boolean loop) {
        ProgressiveMediaSource mediaSource = progressiveSourceFactory.createMediaSource(Uri.parse(url));

        if (loop) {
            // Repeats the source without end; playWithRepeat chooses this for non-http URLs by
            // default.
            return new LoopingMediaSource(mediaSource);
        } else {
            return mediaSource;
        }
    }

    private Player.EventListener eventListener = new Player.EventListener () {

        @Override
        public void onLoadingChanged(boolean loading) {
            if (stateListener != null) {
                IMediaPlayerStateListener listener = stateListener.get();
                if (listener != null) {
                    listener.onLoadingChanged(loading);
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // READY splits on playWhenReady into playing or paused; ENDED, BUFFERING and IDLE map
            // to their own callbacks whatever playWhenReady is.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                //播放
                if (stateListener != null) {
                    IMediaPlayerStateListener listener = stateListener.get();
                    if (listener != null) {
                        listener.onPlaying();
                    }
                }

            } else if (playbackState == Player.STATE_READY) {
                //暂停
                if (stateListener != null) {
                    IMediaPlayerStateListener listener = stateListener.get();
                    if (listener != null) {
                        listener.onPaused();
                    }
                }

            } else if (playbackState == Player.STATE_ENDED) {
                //播放结束
                if (stateListener != null) {
                    IMediaPlayerStateListener listener = stateListener.get();
                    if (listener != null) {
                        listener.onCompleted();
                    }
                }
            } else if (playbackState == Player.STATE_BUFFERING) {
                //缓冲中
                if (stateListener != null) {
                    IMediaPlayerStateListener listener = stateListener.get();
                    if (listener != null) {
                        listener.onBufferStart();
                    }
                }
            } else if (playbackState == Player.STATE_IDLE) {
                if (stateListener != null) {
                    IMediaPlayerStateListener listener = stateListener.get();
                    if (listener != null) {
                        listener.onIdle();
                    }
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (stateListener != null) {
                IMediaPlayerStateListener listener = stateListener.get();
                if (listener != null) {
                    // Only the exception's toString text reaches the listener; the error type and
                    // cause are not passed on.
                    MediaErrorBean errorBean = new MediaErrorBean();
                    errorBean.setErrorMessage(error.toString());
                    listener.onError(errorBean);
                }
            }
        }

        @Override
        public void onSeekProcessed() {
            if (stateListener != null) {
                IMediaPlayerStateListener listener = stateListener.get();
                if (listener != null) {
                    listener.onSeekFinished();
                }
            }
        }
    };

    private VideoListener videoListener = new VideoListener() {

        @Override
        public void onRenderedFirstFrame() {
            if (stateListener != null) {
                IMediaPlayerStateListener listener = stateListener.get();
                if (listener != null) {
                    listener.onFirstFrameRendered();
                }
            }
        }
    };
}
