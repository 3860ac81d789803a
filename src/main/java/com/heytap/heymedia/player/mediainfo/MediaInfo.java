/*
 * Describes a media source: path, container, live flag, duration, bitrate and its streams grouped
 * by media type.
 */
package com.heytap.heymedia.player.mediainfo;

public interface MediaInfo {
    String getPath();

    ContainerType getContainerType();

    boolean isLiveStream();

    long getDurationUs();

    int getBitrate();

    @Deprecated
    MediaStream[] getStreams();

    MediaStreamInfo[] getStreams(MediaType mediaType);
}
