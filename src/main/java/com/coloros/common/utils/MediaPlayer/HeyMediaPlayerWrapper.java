/*
 * Wraps one shared media-library player in a process-wide singleton that plays a URL into a
 * TextureView and reports player events to a listener. init must run first: it configures the
 * library and creates the player, and every other method checks the player for null and does
 * nothing without it. playInView resets the player, attaches the message receiver on its first
 * call, points the player at the new view, then prepares and plays. MediaMessageReceiver turns
 * library messages into IMediaPlayerStateListener callbacks. A separate cache manager, created on
 * demand, prefetches the start of URLs.
 */
package com.coloros.common.utils.MediaPlayer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.RecyclerViewPlayView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.VideoUtils;
import com.heytap.heymedia.player.CodecMode;
import com.heytap.heymedia.player.HeymediaPlayer;
import com.heytap.heymedia.player.HeymediaPlayerConfig;
import com.heytap.heymedia.player.HeymediaPlayerFactory;
import com.heytap.heymedia.player.Message;
import com.heytap.heymedia.player.MessageReceiver;
import com.heytap.heymedia.player.PlaybackResult;
import com.heytap.heymedia.player.PlaybackStatus;
import com.heytap.heymedia.player.RenderScaleType;
import com.heytap.heymedia.player.cache.ICacheListener;
import com.heytap.heymedia.player.cache.service.CacheManagerProxy;
import com.heytap.heymedia.player.datasource.HeytapDataSourceFactory;
import com.heytap.heymedia.player.mediainfo.MediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

public class HeyMediaPlayerWrapper implements IMediaPlayer<TextureView> {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HeyMediaPlayerWrapper instance;
    private CacheManagerProxy cacheManager;
    /**
     * Static and null until init runs, so every instance method guards against null instead of
     * throwing.
     */
    private static HeymediaPlayer player;
    private TextureView textureView;
    private RecyclerViewPlayView recyclerViewPlayView;
    private long startTime;
    private MessageReceiver messageReceiver = new MediaMessageReceiver();
    /**
     * Cleared after the first playInView so the receiver is added once, because the same player
     * object is reused for every view.
     */
    private boolean needAddReceiver = true;
    /**
     * Held weakly so this process-wide singleton does not keep a screen's listener alive; once it
     * is collected, events are silently dropped.
     */
    private WeakReference<IMediaPlayerStateListener> stateListener;

    /**
     * Creates the instance lazily but does not call init; callers must do that separately before
     * playing.
     */
    public static HeyMediaPlayerWrapper getInstance() {
        if (instance == null) {
            synchronized (HeyMediaPlayerWrapper.class) {
                if (instance == null)
                    instance = new HeyMediaPlayerWrapper();
            }
        }
        return instance;
    }

    /**
     * Meant to run once before any playback; a failure to initialise the library config is only
     * logged, and the player is still created.
     */
    public void init() {
        Application appContext = BaseApplication.getAppContext();

        HeymediaPlayerConfig.Builder builder = new HeymediaPlayerConfig.Builder(appContext);
        OkHttpClient okHttpClient = new OkHttpClient();
        HeytapDataSourceFactory dataSourceFactory = new HeytapDataSourceFactory();
        dataSourceFactory.setCallFactory(okHttpClient);
        builder.setDataSourceFactory(dataSourceFactory);
        // 300 * 1024 * 1024 gives 314,572,800 bytes of cache.
        builder.setMaxCacheSize(300 * 1024 * 1024);
        HeymediaPlayerConfig config = builder.build();
        config.setUseCache(true);
        config.setDecodeMode(CodecMode.kHardwareFirst);
        try {
            HeymediaPlayerConfig.initInstance(appContext, config);
        } catch (Exception e) {
            Debugger.logError("HeyMediaPlayerWrapper", "init heyPlayer error : " + e.getMessage());
        }

        setPlayer(HeymediaPlayerFactory.createLocalPlayer(appContext));
        // Every playInView sets the scale type again, so this default only matters until the first
        // playback.
        getPlayer().setHandler(new Handler(Looper.getMainLooper()));
        getPlayer().setRenderScaleType(RenderScaleType.CENTER_INSIDE);
    }

    public static HeymediaPlayer getPlayer() {
        return player;
    }

    public static void setPlayer(HeymediaPlayer player) {
        HeyMediaPlayerWrapper.player = player;
    }

    /**
     * Compares references, so it is true only for the exact view object passed to the latest
     * playInView.
     */
    public boolean isCurrentView(TextureView textureView) {
        return textureView == this.textureView;
    }

    /**
     * Builds the manager and registers the listener on first use, then caches the URL's byte range
     * 0 to 1,048,576 (1 MiB).
     */
    public void cacheVideo(String url) {
        if (cacheManager == null) {
            cacheManager = new CacheManagerProxy();
            cacheManager.registerCacheListener(cacheListener);
        }
        cacheManager.startCache(url, null, 0L, 1024L * 1024L);
    }

    /**
     * Ensures a manager exists, stops all its caching and then drops it, so the next cacheVideo
     * builds a new one and registers the listener again.
     */
    public void stopCache() {
        if (cacheManager == null) {
            cacheManager = new CacheManagerProxy();
            cacheManager.registerCacheListener(cacheListener);
        }
        cacheManager.stopAllCache();
        cacheManager= null;
    }
    @Override
    public void playInView(Context context,TextureView textureView, String url) {
        if (null == player) {
            Debugger.logError("HeyMediaPlayerWrapper", "init mHeymediaPlayer == null");
            return;
        }
        player.setRenderScaleType(RenderScaleType.CENTER_INSIDE);
        // Stopping and closing first lets the single player move from one view or URL to the next.
        player.stop();
        player.close();
        if (needAddReceiver) {
            player.addMessageReceiver(messageReceiver);
            needAddReceiver = false;
            // Runs together with the receiver setup, so the old cache cleanup is attempted only on
            // the first playback after process start.
            cleanExoCache(context);
        }
        startTime = System.currentTimeMillis();

        // Recorded before prepare so isCurrentView and getView report the new view as soon as
        // playback is requested.
        this.textureView = textureView;
        player.setVideoView(textureView);
        player.prepare(url);
        player.play();
    }
    /**
     * The preference flag is saved before the checks, so the directory is examined at most once
     * while that flag stays stored, even if it is missing then.
     */
    private void cleanExoCache(Context context) {
        if (!VideoUtils.getBoolean(context,"CLEAN_EXO_CACHE",false)) {
            VideoUtils.saveBoolean(context,"CLEAN_EXO_CACHE",true);
            File file = new File(context.getCacheDir().getAbsolutePath(),"exo_video_cache");
            if (!file.exists()) {
                Debugger.logError("HeyMediaPlayerWrapper"," cleanExoCache not exist nor not directory");
                return;
            }

            if (!file.isDirectory()) {
                Debugger.logError("HeyMediaPlayerWrapper"," cleanExoCache not exist nor not directory");
                return;
            }

            // listFiles returns null when the path cannot be listed, so deletion is skipped in
            // that case.
            if (file.listFiles() == null) {
                Debugger.logError("HeyMediaPlayerWrapper"," cleanExoCache listFiles is null");
                return;
            }
            FileUtil.deleteFile(file.getAbsolutePath(),true);
        }
    }
    @Override
    public void play() {
        if (player != null) player.play();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void stop() {
        if (player != null) player.stop();
    }

    /**
     * Keeps the player object for later playInView calls and only detaches it from the view. The
     * cache listener is unregistered but the manager reference stays set.
     */
    @Override
    public void release() {
        if (player != null) {
            player.stop();
            player.close();
            player.setVideoView((TextureView) null);
        }
        if(cacheManager !=null){
            cacheManager.unregisterCacheListener(cacheListener);
        }
        textureView = null;
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            // The library reports microseconds; dividing by 1000 turns 2,500,000 into 2500 ms.
            return player.getCurrentTimestampUs() / 1000;
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            MediaInfo mediaInfo = player.getMediaInfo();
            if (mediaInfo != null) {
                // Returns 0 until the player has media info, for example before preparation
                // finishes.
                return mediaInfo.getDurationUs() / 1000;
            }
        }
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        if (player != null) {
            return player.getCurrentBufferedTimestampUs() / 1000;
        }
        return 0;
    }

    public boolean isPlaying() {
        if (player != null) {
            PlaybackStatus playbackStatus = player.getPlaybackStatus();
            Debugger.logDebug("HeyMediaPlayerWrapper", "isPlaying ,playbackStatus =" + playbackStatus);
            // Prepared also counts as playing, so this is true between preparation and the first
            // Playing status.
            return playbackStatus == PlaybackStatus.Playing||playbackStatus == PlaybackStatus.Prepared;
        }
        return false;
    }

    @Override
    public void setRepeatMode(MediaPlayerState.RepeatMode repeatMode) {

    }


    @Override
    public void seekTo(long time) {
        if (player != null) {
            // Takes milliseconds and multiplies by 1000 for the library, so 1500 becomes 1,500,000
            // microseconds.
            player.seekTo(time * 1000);
        }
    }

    @Override
    public void playUrlInView(Context context, String url, TextureView view) {
        playInView(context, view, url);
    }

    /**
     * Only logs finish and error events; nothing is fed back to playback.
     */
    private ICacheListener cacheListener = new ICacheListener() {
        @Override
        public void onCacheStart(String url) {

        }

        @Override
        public void onCacheFinish(String url, long startOffset, long endOffset, long fullSize, long cacheSize) {
            Debugger.logDebug("HeyMediaPlayerWrapper","onCacheFinish: url = " + url);
        }

        @Override
        public void onCacheError(String url, int errorCode, String extra) {
            Debugger.logDebug("HeyMediaPlayerWrapper", "onCacheError: url =" + url +", extra =" +extra);
        }
    };

    @Override
    public TextureView getView() {
        return getTextureView();
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * playInView resets the scale type to CENTER_INSIDE, so this must be called after playInView
     * for the crop to apply to that playback.
     */
    public void setScaleTypeCenterCrop() {
        HeymediaPlayer player = getPlayer();
        if (null == player) {
            Debugger.logError("HeyMediaPlayerWrapper", "setScaleTypeCenterCrop mHeymediaPlayer == null");
            return;
        }
        player.setRenderScaleType(RenderScaleType.CENTER_CROP);
    }

    public void setRecyclerViewPlayView(RecyclerViewPlayView recyclerViewPlayView) {
        this.recyclerViewPlayView = recyclerViewPlayView;
    }

    public RecyclerViewPlayView getRecyclerViewPlayView() {
        return recyclerViewPlayView;
    }

    @Override
    public void setStateListener(IMediaPlayerStateListener stateListener) {
        // Replaces any earlier listener; passing null yields a reference whose get is null, so
        // later events are ignored.
        this.stateListener = new WeakReference<>(stateListener);
    }

    private class MediaMessageReceiver implements MessageReceiver {
        @Override
        public void receive(Message message) {
            Message.Id id = message.getId();
            if (id == Message.Id.PlaybackStatusChanged) {
                // Status events are dropped with no listener, so no error bean is built either.
                if(stateListener == null || stateListener.get() == null){
                    return;
                }
                final Message.PlaybackStatusChangedData data = (Message.PlaybackStatusChangedData) message.getData();
                PlaybackStatus playbackStatus = data.getPlaybackStatus();
                if (playbackStatus == PlaybackStatus.Preparing) {
                    stateListener.get().onPreparing();
                } else if (playbackStatus == PlaybackStatus.Prepared) {
                    stateListener.get().onPrepared();
                } else if (playbackStatus == PlaybackStatus.Playing) {
                    stateListener.get().onPlaying();
                } else if (playbackStatus == PlaybackStatus.Paused) {
                    stateListener.get().onPaused();
                } else if (playbackStatus == PlaybackStatus.Completed) {
                    stateListener.get().onCompleted();
                } else if (playbackStatus == PlaybackStatus.Idle) {
                    stateListener.get().onIdle();
                } else if (playbackStatus == PlaybackStatus.Error) {
                    // If the player has no playback result, the bean keeps its defaults: error
                    // code 0 and a null message.
                    MediaErrorBean mediaErrorBean = new MediaErrorBean();
                    if (null != player) {
                        PlaybackResult playbackResult = player.getPlaybackResult();
                        if (playbackResult != null) {
                            mediaErrorBean.setErrorCode(playbackResult.getErrorCode());
                            mediaErrorBean.setErrorMessage(playbackResult.getErrorMessage());
                        }
                    }

                    stateListener.get().onError(mediaErrorBean);
                }
            } else if (id == Message.Id.BufferStarted) {
                // Buffer, seek and first-frame events each check the listener again, because it
                // can be collected between messages.
                if(stateListener != null && stateListener.get() != null) {
                    stateListener.get().onBufferStart();
                }
            } else if (id == Message.Id.BufferFinished) {
                if(stateListener != null && stateListener.get() != null) {
                    stateListener.get().onBufferEnd();
                }
            } else if (id == Message.Id.SeekFinished) {
                if(stateListener != null && stateListener.get() != null) {
                    stateListener.get().onSeekFinished();
                }
            } else if (id == Message.Id.FirstSampleRendered) {
                if(stateListener != null && stateListener.get() != null) {
                    stateListener.get().onFirstFrameRendered();
                }
            }
        }

        @Override
        public String getName() {
            // Fixed name returned for this receiver to the player library.
            return "PlayerViewReceiver/";
        }
    }
}
