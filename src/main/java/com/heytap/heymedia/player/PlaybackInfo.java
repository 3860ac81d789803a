/*
 * Holds one player's status, media info and playback result as an immutable snapshot. A snapshot
 * is built as a default, with no media and a fresh result, or from a PlaybackStatusChanged
 * message. Readers pass the player id they care about. A snapshot held for another id answers with
 * Idle, null media and a new empty result, so data from a previous player never reaches the
 * caller.
 */
package com.heytap.heymedia.player;

import com.heytap.heymedia.player.impl.PlaybackResultImpl;
import com.heytap.heymedia.player.mediainfo.MediaInfo;

/**
 * Immutable playback snapshot of the local player, tied to one player id (the local twin of
 * remote.RemotePlaybackInfo).
 */
class PlaybackInfo {
    /**
     * Read directly within the package; every getter compares the caller's id against it.
     */
    final int playerId;
    private final PlaybackStatus playbackStatus;
    private final MediaInfo mediaInfo;
    private final PlaybackResult playbackResult;

    private PlaybackInfo(int playerId, PlaybackStatus playbackStatus, MediaInfo mediaInfo, PlaybackResult playbackResult) {
        this.playerId = playerId;
        this.playbackStatus = playbackStatus;
        this.mediaInfo = mediaInfo;
        this.playbackResult = playbackResult;
    }

    static PlaybackInfo createDefault(int playerId, PlaybackStatus playbackStatus) {
        // The result is a fresh PlaybackResultImpl rather than null, while media info stays null
        // until a status message arrives.
        return new PlaybackInfo(playerId, playbackStatus, null, new PlaybackResultImpl(playerId));
    }

    static PlaybackInfo createFrom(int playerId, PlaybackStatus playbackStatus, MediaInfo mediaInfo, PlaybackResult playbackResult) {
        return new PlaybackInfo(playerId, playbackStatus, mediaInfo, playbackResult);
    }

    /**
     * Only PlaybackStatusChanged yields a new snapshot; any other message keeps the given one.
     */
    static PlaybackInfo createFromMessage(Message message, PlaybackInfo from) {
        if (message.getId() == Message.Id.PlaybackStatusChanged) {
            // The cast relies on PlaybackStatusChanged messages always carrying
            // PlaybackStatusChangedData; any other data type would throw ClassCastException.
            Message.PlaybackStatusChangedData data = (Message.PlaybackStatusChangedData) message.getData();
            // The id comes from the message, not from the previous snapshot, so the new snapshot
            // may belong to a different player.
            return new PlaybackInfo(data.getPlayerId(), data.getPlaybackStatus(), data.getMediaInfo(), data.getPlaybackResult());
        }
        return from;
    }

    /**
     * Each getter answers only for the matching player id, otherwise a default.
     */
    PlaybackStatus getPlaybackStatus(int expectedPlayerId) {
        return expectedPlayerId == playerId ? playbackStatus : PlaybackStatus.Idle;
    }

    MediaInfo getMediaInfo(int expectedPlayerId) {
        return expectedPlayerId == playerId ? mediaInfo : null;
    }

    PlaybackResult getPlaybackResult(int expectedPlayerId) {
        if (expectedPlayerId == playerId) {
            return playbackResult;
        }
        // A mismatched id gets a new empty result built for the asked id, on every call; for
        // example, a snapshot for player 3 asked with 5 returns a fresh result made for 5.
        return new PlaybackResultImpl(expectedPlayerId);
    }
}
