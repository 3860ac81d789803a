/*
 * A notice pairs an Id with a Data. Every detail type extends Data, so each carries the id of the
 * player it came from, and the sub-interfaces add the fields of one kind of notice.
 */
package com.heytap.heymedia.player;

import com.heytap.heymedia.player.mediainfo.MediaInfo;

/**
 * A notice from the player to its receivers: what happened (Id) and its details (Data).
 */
public interface Message {
    /**
     * In the order of the native kPlayerMessageId_ values; parcels carry the ordinal.
     */
    enum Id {
        /**
         * Parcels carry the ordinal, so inserting or reordering constants changes what every
         * reader of a parcel decodes.
         */
        FirstSampleRendered,
        PlaybackStatusChanged,
        BufferStarted,
        BufferPercentChanged,
        BufferFinished,
        SeekFinished,
        OutOfSync,
        VideoSizeChanged,
        VideoRenderError
    }

    Id getId();

    Data getData();

    interface Data {
        int getPlayerId();
    }

    interface PlaybackStatusChangedData extends Data {
        PlaybackStatus getPlaybackStatus();

        MediaInfo getMediaInfo();

        PlaybackResult getPlaybackResult();
    }

    interface BufferPercentChangedData extends Data {
        int getBufferPercent();
    }

    interface OutOfSyncData extends Data {
        long getVideoTimestampUs();

        long getAudioTimestampUs();
    }

    interface VideoSizeChangedData extends Data {
        int getWidth();

        int getHeight();
    }

    interface VideoRenderErrorData extends Data {
        int getErrorCode();
    }
}
