/*
 * Lists nine player states as plain enum constants with no attached values.
 */
package com.heytap.heymedia.player;

/**
 * Player state, one for each native kPlaybackStatus_ value.
 */
public enum PlaybackStatus {
    Idle,
    Preparing,
    Prepared,
    Playing,
    Paused,
    Completed,
    Stopped,
    End,
    Error
}
