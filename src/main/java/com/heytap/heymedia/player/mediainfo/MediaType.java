/*
 * The kind a stream reports through getMediaType, which decides which CodecParameters fields
 * apply.
 */
package com.heytap.heymedia.player.mediainfo;

/**
 * Kind of a media stream; NONE selects every stream in MediaInfo.getStreams(MediaType).
 */
public enum MediaType {
    NONE,
    VIDEO,
    AUDIO,
    SUBTITLE
}
