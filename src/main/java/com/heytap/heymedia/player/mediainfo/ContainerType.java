/*
 * NONE holds the place of no type; AAC_ADTS and AAC_LATM are two framings of raw AAC.
 */
package com.heytap.heymedia.player.mediainfo;

/**
 * Container (mux) type of a media file.
 */
public enum ContainerType {
    NONE,
    MP4,
    AAC_ADTS,
    AAC_LATM
}
