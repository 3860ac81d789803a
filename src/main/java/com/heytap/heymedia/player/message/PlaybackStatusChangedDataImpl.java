/*
 * Payload for a playback status change: a player id, a PlaybackStatus, and optionally media info
 * and a playback result. Incoming MediaInfo and PlaybackResult are wrapped in their Remote
 * Parcelable forms so they can go through writeParcelable. The getters hand those wrappers back
 * through the plain interfaces. The status travels as an enum ordinal, and the two wrappers travel
 * as parcelables that may be null.
 */
package com.heytap.heymedia.player.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.Message;
import com.heytap.heymedia.player.PlaybackResult;
import com.heytap.heymedia.player.PlaybackStatus;
import com.heytap.heymedia.player.mediainfo.MediaInfo;
import com.heytap.heymedia.player.remote.RemoteMediaInfo;
import com.heytap.heymedia.player.remote.RemotePlaybackResult;

public class PlaybackStatusChangedDataImpl extends BaseMessageData implements Message.PlaybackStatusChangedData {

    private final PlaybackStatus playbackStatus;
    private final RemoteMediaInfo mediaInfo;
    private final RemotePlaybackResult playbackResult;

    /**
     * Status-only form: both media info and playback result stay null, and writeParcelable later
     * writes null markers for them.
     */
    public PlaybackStatusChangedDataImpl(int playerId, PlaybackStatus playbackStatus) {
        super(playerId);
        this.playbackStatus = playbackStatus;
        this.mediaInfo = null;
        this.playbackResult = null;
    }

    public PlaybackStatusChangedDataImpl(int playerId, PlaybackStatus playbackStatus, MediaInfo mediaInfo, PlaybackResult playbackResult) {
        super(playerId);
        this.playbackStatus = playbackStatus;
        // A null media info stays null rather than being wrapped, while the playback result below
        // is always wrapped.
        this.mediaInfo = mediaInfo == null ? null : new RemoteMediaInfo(mediaInfo);
        this.playbackResult = new RemotePlaybackResult(playbackResult);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public PlaybackResult getPlaybackResult() {
        return playbackResult;
    }

    @Override
    public PlaybackStatus getPlaybackStatus() {
        return playbackStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The receiver maps this ordinal back through PlaybackStatus.values(), so both sides need
        // the same constant order; a null status would throw here.
        dest.writeInt(playbackStatus.ordinal());
        dest.writeParcelable(mediaInfo, 0);
        dest.writeParcelable(playbackResult, 0);
    }

    protected PlaybackStatusChangedDataImpl(Parcel in) {
        super(in);
        playbackStatus = PlaybackStatus.values()[in.readInt()];
        // Each read passes the wrapper's class loader so the stored class name can be resolved,
        // and null markers yield null fields.
        mediaInfo = in.readParcelable(RemoteMediaInfo.class.getClassLoader());
        playbackResult = in.readParcelable(RemotePlaybackResult.class.getClassLoader());
    }

    public static final Creator<PlaybackStatusChangedDataImpl> CREATOR = new Creator<PlaybackStatusChangedDataImpl>() {
        @Override
        public PlaybackStatusChangedDataImpl createFromParcel(Parcel source) {
            return new PlaybackStatusChangedDataImpl(source);
        }

        @Override
        public PlaybackStatusChangedDataImpl[] newArray(int size) {
            return new PlaybackStatusChangedDataImpl[size];
        }
    };
}
