package com.coloros.common.utils.MediaPlayer;

/**
 * Playback event callbacks; only onPrepared, onPlaying, onPaused, onError and onCompleted must be
 * implemented. HeyMediaPlayerWrapper never invokes onStateChanged or onLoadingChanged.
 */
public interface IMediaPlayerStateListener {

    default void onPreparing(){}

    void onPrepared();

    void onPlaying();

    void onPaused();

    void onError(MediaErrorBean bean);

    default void onBufferStart(){}

    default void onBufferEnd(){}

    void onCompleted();

    default void onSeekFinished(){}

    default void onFirstFrameRendered(){}

    default void onIdle(){}

    default void onStateChanged(boolean isPlaying){}

    default void onLoadingChanged(boolean loading){}
}
