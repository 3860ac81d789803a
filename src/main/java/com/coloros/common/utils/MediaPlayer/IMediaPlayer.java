/*
 * Playback contract generic over the view type it draws into. HeyMediaPlayerWrapper implements it
 * with TextureView, treats both play methods alike and reports times in milliseconds.
 */
package com.coloros.common.utils.MediaPlayer;

import android.content.Context;

public interface IMediaPlayer<T> {

    void playInView(Context context, T view, String url);

    void playUrlInView(Context context,String url, T view);

    void play();

    void pause();

    void stop();

    void release();

    long getCurrentPosition();

    void seekTo(long time);

    long getDuration();

    long getBufferedPosition();

    void setRepeatMode(MediaPlayerState.RepeatMode mode);

    void setStateListener(IMediaPlayerStateListener stateListener);

    T getView();
}
