/*
 * Copy of a PlaybackResult that can be sent through a Parcel. updatePlaybackResult copies every
 * field from a source result, the getters return those copies, and the two Parcel methods write
 * and read the fields in one fixed order. Enums travel as ordinals, booleans as the ints 1 or 0,
 * and strings may be null. Adding or moving a field means changing updatePlaybackResult,
 * writeToParcel and the Parcel constructor together, at the same position.
 */
package com.heytap.heymedia.player.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.PlaybackResult;
import com.heytap.heymedia.player.mediainfo.CodecId;
import com.heytap.heymedia.player.mediainfo.ContainerType;

public class RemotePlaybackResult implements Parcelable, PlaybackResult {

    public static final Parcelable.Creator<RemotePlaybackResult> CREATOR = new Parcelable.Creator<RemotePlaybackResult>() {

        public RemotePlaybackResult createFromParcel(Parcel source) {
            return new RemotePlaybackResult(source);
        }

        public RemotePlaybackResult[] newArray(int size) {
            return new RemotePlaybackResult[size];
        }
    };

    /**
     * All state comes from updatePlaybackResult, so the source must be non-null.
     */
    public RemotePlaybackResult(PlaybackResult playbackResult) {
        updatePlaybackResult(playbackResult);
    }

    /**
     * Reads must follow writeToParcel field for field, because one read out of place shifts every
     * later value.
     */
    protected RemotePlaybackResult(Parcel in) {
        this.playerId = in.readInt();
        this.url = in.readString();
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
        // ContainerType and CodecId are restored by ordinal, so their constant order must match on
        // both ends. A value past the end throws ArrayIndexOutOfBoundsException.
        this.muxType = ContainerType.values()[in.readInt()];
        this.videoDecoderId = CodecId.values()[in.readInt()];
        this.videoDecoderName = in.readString();
        // Only 1 counts as true; 0 or any other int reads as false.
        this.videoHardwareDecoder = in.readInt() == 1;
        this.videoUseCachedDecoder = in.readInt() == 1;
        this.videoCachedDecoderFailed = in.readInt() == 1;
        this.audioDecoderId = CodecId.values()[in.readInt()];
        this.audioDecoderName = in.readString();
        this.audioHardwareDecoder = in.readInt() == 1;
        this.audioUseCachedDecoder = in.readInt() == 1;
        this.audioCachedDecoderFailed = in.readInt() == 1;
        this.firstRenderTimeMs = in.readInt();
        this.extraData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * muxType, videoDecoderId and audioDecoderId must be non-null here, since their ordinals are
     * taken directly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playerId);
        dest.writeString(url);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeInt(muxType.ordinal());
        dest.writeInt(videoDecoderId.ordinal());
        dest.writeString(videoDecoderName);
        // Each boolean becomes 1 for true and 0 for false, which is the form the Parcel
        // constructor decodes with == 1.
        dest.writeInt(videoHardwareDecoder ? 1 : 0);
        dest.writeInt(videoUseCachedDecoder ? 1 : 0);
        dest.writeInt(videoCachedDecoderFailed ? 1 : 0);
        dest.writeInt(audioDecoderId.ordinal());
        dest.writeString(audioDecoderName);
        dest.writeInt(audioHardwareDecoder ? 1 : 0);
        dest.writeInt(audioUseCachedDecoder ? 1 : 0);
        dest.writeInt(audioCachedDecoderFailed ? 1 : 0);
        dest.writeInt(firstRenderTimeMs);
        // extraData is the last value in the layout. A new field appended after it needs a
        // matching read at the end of the Parcel constructor.
        dest.writeString(extraData);
    }

    @Override
    public int getPlayerId() {
        return playerId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public ContainerType getMuxType() {
        return muxType;
    }

    @Override
    public CodecId getVideoDecoderId() {
        return videoDecoderId;
    }

    @Override
    public String getVideoDecoderName() {
        return videoDecoderName;
    }

    @Override
    public boolean isVideoHardwareDecoder() {
        return videoHardwareDecoder;
    }

    @Override
    public boolean isVideoUseCachedDecoder() {
        return videoUseCachedDecoder;
    }

    @Override
    public boolean isVideoCachedDecoderFailed() {
        return videoCachedDecoderFailed;
    }

    @Override
    public CodecId getAudioDecoderId() {
        return audioDecoderId;
    }

    @Override
    public String getAudioDecoderName() {
        return audioDecoderName;
    }

    @Override
    public boolean isAudioHardwareDecoder() {
        return audioHardwareDecoder;
    }

    @Override
    public boolean isAudioUseCachedDecoder() {
        return audioUseCachedDecoder;
    }

    @Override
    public boolean isAudioCachedDecoderFailed() {
        return audioCachedDecoderFailed;
    }

    @Override
    public int getFirstRenderTimeMs() {
        return firstRenderTimeMs;
    }

    @Override
    public String getExtraData() {
        return extraData;
    }

    /**
     * The fields below mirror PlaybackResult one to one and are assigned only by
     * updatePlaybackResult or the Parcel constructor.
     */
    private int playerId;

    private String url;
    private int errorCode;
    private String errorMessage;
    private ContainerType muxType;
    private CodecId videoDecoderId;
    private String videoDecoderName;
    private boolean videoHardwareDecoder;
    private boolean videoUseCachedDecoder;
    private boolean videoCachedDecoderFailed;
    private CodecId audioDecoderId;
    private String audioDecoderName;
    private boolean audioHardwareDecoder;
    private boolean audioUseCachedDecoder;
    private boolean audioCachedDecoderFailed;
    private int firstRenderTimeMs;

    private String extraData;

    /**
     * Overwrites every field from result, so calling it again on the same instance replaces all
     * earlier values and keeps none of them.
     */
    void updatePlaybackResult(PlaybackResult result) {
        this.playerId = result.getPlayerId();
        this.url = result.getUrl();
        this.errorCode = result.getErrorCode();
        this.errorMessage = result.getErrorMessage();
        this.muxType = result.getMuxType();
        this.videoDecoderId = result.getVideoDecoderId();
        this.videoDecoderName = result.getVideoDecoderName();
        this.videoHardwareDecoder = result.isVideoHardwareDecoder();
        this.videoUseCachedDecoder = result.isVideoUseCachedDecoder();
        this.videoCachedDecoderFailed = result.isVideoCachedDecoderFailed();
        this.audioDecoderId = result.getAudioDecoderId();
        this.audioDecoderName = result.getAudioDecoderName();
        this.audioHardwareDecoder = result.isAudioHardwareDecoder();
        this.audioUseCachedDecoder = result.isAudioUseCachedDecoder();
        this.audioCachedDecoderFailed = result.isAudioCachedDecoderFailed();
        this.firstRenderTimeMs = result.getFirstRenderTimeMs();

        // extraData is copied as given, including null, and writeString carries a null string
        // through the Parcel.
        this.extraData = result.getExtraData();
    }
}
