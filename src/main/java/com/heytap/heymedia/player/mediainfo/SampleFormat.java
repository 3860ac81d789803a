/*
 * The non-P forms keep each frame's channel samples together; NONE means no format.
 */
package com.heytap.heymedia.player.mediainfo;

/**
 * Audio sample format; the P forms are planar.
 */
public enum SampleFormat {
    NONE,
    U8,
    S16,
    S32,
    FLT,
    DBL,
    S64,
    U8P,
    S16P,
    S32P,
    FLTP,
    DBLP,
    S64P
}
