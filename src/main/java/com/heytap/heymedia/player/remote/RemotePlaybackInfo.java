/*
 * Immutable snapshot of one player's playback status, media info and result, tagged with the
 * player instance id and player id it belongs to. The getters return the stored values only when
 * the caller's instance id and player id both match; otherwise they report an idle, empty state.
 * createFromMessage builds a new snapshot from a PlaybackStatusChanged message and returns the
 * previous snapshot for any other message.
 */
package com.heytap.heymedia.player.remote;

import com.heytap.heymedia.player.PlaybackResult;
import com.heytap.heymedia.player.PlaybackStatus;
import com.heytap.heymedia.player.impl.PlaybackResultImpl;
import com.heytap.heymedia.player.mediainfo.MediaInfo;
import com.heytap.heymedia.player.message.PlaybackStatusChangedDataImpl;

class RemotePlaybackInfo {

    private RemotePlaybackInfo(
        int playerInstanceId,
        int playerId,
        PlaybackStatus playbackStatus,
        MediaInfo mediaInfo,
        PlaybackResult playbackResult
    ) {
        this.playerInstanceId = playerInstanceId;
        this.playerId = playerId;
        this.playbackStatus = playbackStatus;
        this.mediaInfo = mediaInfo;
        this.playbackResult = playbackResult;
    }

    static RemotePlaybackInfo createFrom(
        int playerInstanceId,
        int playerId,
        PlaybackStatus playbackStatus,
        MediaInfo mediaInfo,
        PlaybackResult playbackResult
    ) {
        return new RemotePlaybackInfo(playerInstanceId, playerId, playbackStatus, mediaInfo, playbackResult);
    }

    /**
     * Starts with no media info and a newly constructed PlaybackResultImpl.
     */
    static RemotePlaybackInfo createDefault(int playerInstanceId, int defaultPlayerId, PlaybackStatus playbackStatus) {
        return new RemotePlaybackInfo(playerInstanceId, defaultPlayerId, playbackStatus, null, new PlaybackResultImpl());
    }

    static RemotePlaybackInfo createFromMessage(RemoteMessage remoteMessage, RemotePlaybackInfo fromRemotePlaybackInfo) {
        switch (remoteMessage.getId()) {
            case PlaybackStatusChanged:
                // The data of a PlaybackStatusChanged message must be a
                // PlaybackStatusChangedDataImpl, or this cast throws ClassCastException.
                PlaybackStatusChangedDataImpl data = (PlaybackStatusChangedDataImpl) remoteMessage.getData();
                return new RemotePlaybackInfo(
                    remoteMessage.getPlayerInstanceId(),
                    data.getPlayerId(),
                    data.getPlaybackStatus(),
                    data.getMediaInfo(),
                    data.getPlaybackResult()
                );
            default:
                return fromRemotePlaybackInfo;
        }
    }

    final int playerId;

    final int playerInstanceId;

    private final PlaybackStatus playbackStatus;

    private final MediaInfo mediaInfo;

    private final PlaybackResult playbackResult;

    /**
     * For example, a snapshot for instance 3 and player 1 that is asked with (3, 2) gives Idle,
     * because the player id differs.
     */
    PlaybackStatus getPlaybackStatus(int expectedInstanceId, int expectedPlayerId) {
        if (expectedInstanceId == playerInstanceId && expectedPlayerId == playerId) {
            return playbackStatus;
        }
        return PlaybackStatus.Idle;
    }

    MediaInfo getMediaInfo(int expectedInstanceId, int expectedPlayerId) {
        if (expectedInstanceId == playerInstanceId && expectedPlayerId == playerId) {
            return mediaInfo;
        }
        return null;
    }

    PlaybackResult getPlaybackResult(int expectedInstanceId, int expectedPlayerId) {
        if (expectedInstanceId == playerInstanceId && expectedPlayerId == playerId) {
            return playbackResult;
        }
        // On a mismatch, a new result is built on each call, carrying the player id that was asked
        // for rather than the stored one.
        PlaybackResultImpl playbackResult = new PlaybackResultImpl();
        playbackResult.setPlayerId(expectedPlayerId);
        return playbackResult;
    }
}
