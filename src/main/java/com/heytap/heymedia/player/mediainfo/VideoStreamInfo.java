/*
 * Adds to MediaStreamInfo what is needed to size and orient frames: pixel layout, dimensions and
 * rotation.
 */
package com.heytap.heymedia.player.mediainfo;

/**
 * A video stream: pixel format, size and rotation.
 */
public interface VideoStreamInfo extends MediaStreamInfo {
    PixelFormat getPixelFormat();

    int getWidth();

    int getHeight();

    int getRotation();
}
