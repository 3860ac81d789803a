/*
 * Wraps ExoPlayer's DefaultLoadControl, built with shorter buffer durations, and forwards every
 * LoadControl call to it unchanged. Only the four durations differ from the library's defaults.
 * The player drives the lifecycle calls and asks shouldContinueLoading and shouldStartPlayback as
 * it goes, while the delegate keeps the allocator and buffer state between those calls.
 */
package com.coloros.common.utils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;

/**
 * The buffering of the feed's short videos: playback starts after little data and the player keeps
 * a smaller buffer than the default, so that a swiped-to video starts fast and many players fit in
 * memory.
 */
public class CustomLoadControl implements LoadControl {
    /**
     * Below 3 s of buffered media the player keeps loading, and above 15 s it stops. In between,
     * the delegate decides.
     */
    private static final int MIN_BUFFER_MS = 3000;
    private static final int MAX_BUFFER_MS = 15000;
    /**
     * Playback starts once 0.5 s is buffered, and after a stall once 1 s is, so a resume has a
     * little more margin.
     */
    private static final int BUFFER_FOR_PLAYBACK_MS = 500;
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 1000;

    /**
     * The builder requires each playback threshold to be at most the minimum buffer, and the
     * minimum at most the maximum. Here 500 and 1000 are at most 3000, which is at most 15000, and
     * any change must keep that order.
     */
    private final DefaultLoadControl delegate = new DefaultLoadControl.Builder()
            .setBufferDurationsMs(MIN_BUFFER_MS, MAX_BUFFER_MS, BUFFER_FOR_PLAYBACK_MS,
                    BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
            .build();

    /**
     * The lifecycle calls must reach the delegate so that it can reset its allocator and loading
     * state on stop and release.
     */
    @Override
    public void onPrepared() {
        delegate.onPrepared();
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups,
                                 ExoTrackSelection[] trackSelections) {
        delegate.onTracksSelected(renderers, trackGroups, trackSelections);
    }

    @Override
    public void onStopped() {
        delegate.onStopped();
    }

    @Override
    public void onReleased() {
        delegate.onReleased();
    }

    @Override
    public Allocator getAllocator() {
        return delegate.getAllocator();
    }

    @Override
    public long getBackBufferDurationUs() {
        return delegate.getBackBufferDurationUs();
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return delegate.retainBackBufferFromKeyframe();
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        return delegate.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering,
                                       long targetLiveOffsetUs) {
        return delegate.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs);
    }
}
