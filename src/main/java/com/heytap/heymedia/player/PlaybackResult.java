/*
 * Read-only view of one playback's outcome. It names the player and URL, gives the error code and
 * message and the container type, and for video and audio separately gives the decoder id and
 * name, whether it ran in hardware, and whether a cached decoder was used or failed. It also
 * reports the first-frame time and free-form extra data.
 */
package com.heytap.heymedia.player;

import com.heytap.heymedia.player.mediainfo.CodecId;
import com.heytap.heymedia.player.mediainfo.ContainerType;

/**
 * Outcome of one playback: error, container, decoders used and time to the first frame.
 */
public interface PlaybackResult {
    int getPlayerId();

    String getUrl();

    int getErrorCode();

    String getErrorMessage();

    ContainerType getMuxType();

    CodecId getVideoDecoderId();

    String getVideoDecoderName();

    boolean isVideoHardwareDecoder();

    boolean isVideoUseCachedDecoder();

    boolean isVideoCachedDecoderFailed();

    CodecId getAudioDecoderId();

    String getAudioDecoderName();

    boolean isAudioHardwareDecoder();

    boolean isAudioUseCachedDecoder();

    boolean isAudioCachedDecoderFailed();

    int getFirstRenderTimeMs();

    String getExtraData();
}
