/*
 * Controls one playback through a single interface, whether the player is local or remote. prepare
 * takes a path and optionally a MediaSpec; play, pause, seekTo and stop drive playback; close and
 * destroy end it. Events reach every MessageReceiver added. Status, result, media info and
 * positions can be read back, and copyFrame grabs the frame on show.
 */
package com.heytap.heymedia.player;

import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.heytap.heymedia.player.mediainfo.MediaInfo;

/**
 * The player: local (BasicHeymediaPlayer) or in the player service (RemoteHeymediaPlayerImpl).
 * Times are in microseconds.
 */
public interface HeymediaPlayer {
    long setSpeed(float speed);

    float getSpeed();

    void setSpeedMode(SpeedMode mode);

    SpeedMode getSpeedMode();

    void setDecodeMode(CodecMode mode);

    CodecMode getDecodeMode();

    void cacheDecoder(boolean enable);

    boolean isCacheDecoder();

    /**
     * The three buffer durations are in microseconds and stored as int, so each is capped near
     * 2147 seconds.
     */
    void setFirstPlaybackBufferDurationUs(int bufferDurationUs);

    int getFirstPlaybackBufferDurationUs();

    void setRebufferPlaybackBufferDurationUs(int bufferDurationUs);

    int getRebufferPlaybackBufferDurationUs();

    void setMaxBufferDurationUs(int bufferDurationUs);

    int getMaxBufferDurationUs();

    void setVolume(float value);

    float getVolume();

    void setViewPort(int width, int height);

    void setHandler(Handler handler);

    void setVideoView(TextureView textureView);

    void setVideoView(SurfaceView surfaceView);

    void setVideoView(SurfaceHolder surfaceHolder);

    void setVideoSurface(Surface surface);

    void setRenderScaleType(RenderScaleType scaleType);

    RenderScaleType getRenderScaleType();

    void addMessageReceiver(MessageReceiver receiver);

    void removeMessageReceiver(MessageReceiver receiver);

    void removeAllMessageReceiver();

    int prepare(String path);

    int prepare(String path, MediaSpec mediaSpec);

    void play();

    void pause();

    void stop();

    void close();

    void destroy();

    void seekTo(long timestampUs);

    /**
     * In FrameCopyingImpl, a width and height of 0 keep the frame's own size.
     */
    void copyFrame(FrameCopying.Callback callback);

    void copyFrame(int width, int height, FrameCopying.Callback callback);

    MediaInfo getMediaInfo();

    PlaybackStatus getPlaybackStatus();

    PlaybackResult getPlaybackResult();

    long getCurrentTimestampUs();

    long getCurrentBufferedTimestampUs();
}
