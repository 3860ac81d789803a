/*
 * Carries the outcome of one playback behind the PlaybackResult interface: player id, URL, error
 * code and message, container type, per-track decoder details, first render time and free-form
 * extra data. The static createFrom copies a NativePlaybackResult field by field, turning its mux
 * type and codec ids into Java enums through MuxTypeWrapper and CodecIdWrapper. Instances are also
 * Parcelable: writeToParcel writes the fields and the Parcel constructor, reached through CREATOR,
 * reads them back, and the two must list the same fields in the same order. Setters are public, so
 * an instance stays mutable after it is built.
 */
package com.heytap.heymedia.player.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.PlaybackResult;
import com.heytap.heymedia.player.jni.NativePlaybackResult;
import com.heytap.heymedia.player.mediainfo.CodecId;
import com.heytap.heymedia.player.mediainfo.ContainerType;
import com.heytap.heymedia.player.wrapper.CodecIdWrapper;
import com.heytap.heymedia.player.wrapper.MuxTypeWrapper;

public class PlaybackResultImpl implements Parcelable, PlaybackResult {

    /**
     * Holds -1 after the no-argument constructor until an id comes from the int constructor,
     * setPlayerId, createFrom or a Parcel.
     */
    private int playerId;
    private String url;

    private int errorCode;
    private String errorMessage;

    private ContainerType muxType;

    private CodecId videoDecoderId;
    private String videoDecoderName;
    private boolean videoHardwareDecoder;
    private boolean videoUseCacheDecoder;
    private boolean videoCacheDecoderFailed;

    private CodecId audioDecoderId;
    private String audioDecoderName;
    private boolean audioHardwareDecoder;
    private boolean audioUseCacheDecoder;
    private boolean audioCacheDecoderFailed;

    /**
     * createFrom sets this to 0, so it only carries another value after setFirstRenderTimeMs or
     * when read from a Parcel.
     */
    private int firstRenderTimeMs;

    private String extraData;

    /**
     * The enum fields start at NONE rather than null, so writeToParcel can call ordinal() on a
     * freshly built object; strings stay null and flags stay false.
     */
    public PlaybackResultImpl() {
        this.playerId = -1;
        this.errorCode = 0;
        this.muxType = ContainerType.NONE;
        this.videoDecoderId = CodecId.NONE;
        this.audioDecoderId = CodecId.NONE;
        this.firstRenderTimeMs = 0;
    }

    /**
     * Runs the defaults first, then overrides only the player id.
     */
    public PlaybackResultImpl(int playerId) {
        this();
        this.playerId = playerId;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or moving a
     * field in only one of the two methods shifts every later value into the wrong slot.
     */
    protected PlaybackResultImpl(Parcel in) {
        this.playerId = in.readInt();
        this.url = in.readString();
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
        // Enums travel as ordinals, so the writing and reading sides need the same constant order;
        // an ordinal outside values() throws ArrayIndexOutOfBoundsException here.
        this.muxType = ContainerType.values()[in.readInt()];
        this.videoDecoderId = CodecId.values()[in.readInt()];
        this.videoDecoderName = in.readString();
        // Booleans travel as ints and anything above zero reads as true: a written 1 gives true, 0
        // gives false.
        this.videoHardwareDecoder = in.readInt() > 0;
        this.videoUseCacheDecoder = in.readInt() > 0;
        this.videoCacheDecoderFailed = in.readInt() > 0;
        this.audioDecoderId = CodecId.values()[in.readInt()];
        this.audioDecoderName = in.readString();
        this.audioHardwareDecoder = in.readInt() > 0;
        this.audioUseCacheDecoder = in.readInt() > 0;
        this.audioCacheDecoderFailed = in.readInt() > 0;
        this.firstRenderTimeMs = in.readInt();
        this.extraData = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.playerId);
        dest.writeString(this.url);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMessage);
        // ordinal() needs a non-null enum, so muxType and both decoder ids must be non-null when
        // writing; the NONE defaults satisfy this.
        dest.writeInt(this.muxType.ordinal());
        dest.writeInt(this.videoDecoderId.ordinal());
        dest.writeString(this.videoDecoderName);
        // Writes 1 for true and 0 for false, matching the > 0 test in the Parcel constructor.
        dest.writeInt(this.videoHardwareDecoder ? 1 : 0);
        dest.writeInt(this.videoUseCacheDecoder ? 1 : 0);
        dest.writeInt(this.videoCacheDecoderFailed ? 1 : 0);
        dest.writeInt(this.audioDecoderId.ordinal());
        dest.writeString(this.audioDecoderName);
        dest.writeInt(this.audioHardwareDecoder ? 1 : 0);
        dest.writeInt(this.audioUseCacheDecoder ? 1 : 0);
        dest.writeInt(this.audioCacheDecoderFailed ? 1 : 0);
        dest.writeInt(this.firstRenderTimeMs);
        dest.writeString(this.extraData);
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
        // The interface spells this with Cached while the field accessor uses Cache; delegating
        // makes both names return the same flag.
        return isVideoUseCacheDecoder();
    }

    @Override
    public boolean isVideoCachedDecoderFailed() {
        return isVideoCacheDecoderFailed();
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
        // Same delegation as the video variant, so both spellings read the audio flag.
        return isAudioUseCacheDecoder();
    }

    @Override
    public boolean isAudioCachedDecoderFailed() {
        return isAudioCacheDecoderFailed();
    }

    /**
     * Accessors outside the interface that back the Cached-named interface methods above.
     */
    public boolean isVideoUseCacheDecoder() {
        return videoUseCacheDecoder;
    }

    public boolean isVideoCacheDecoderFailed() {
        return videoCacheDecoderFailed;
    }

    public boolean isAudioUseCacheDecoder() {
        return audioUseCacheDecoder;
    }
    public boolean isAudioCacheDecoderFailed() {
        return audioCacheDecoderFailed;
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
     * Setters store values without validation; a null enum stored here would later make
     * writeToParcel throw on ordinal().
     */
    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setMuxType(ContainerType muxType) {
        this.muxType = muxType;
    }

    public void setVideoDecoderId(CodecId videoDecoderId) {
        this.videoDecoderId = videoDecoderId;
    }

    public void setVideoDecoderName(String videoDecoderName) {
        this.videoDecoderName = videoDecoderName;
    }

    public void setVideoHardwareDecoder(boolean videoHardwareDecoder) {
        this.videoHardwareDecoder = videoHardwareDecoder;
    }

    public void setVideoUseCacheDecoder(boolean videoUseCacheDecoder) {
        this.videoUseCacheDecoder = videoUseCacheDecoder;
    }

    public void setVideoCacheDecoderFailed(boolean videoCacheDecoderFailed) {
        this.videoCacheDecoderFailed = videoCacheDecoderFailed;
    }

    public void setAudioDecoderId(CodecId audioDecoderId) {
        this.audioDecoderId = audioDecoderId;
    }

    public void setAudioDecoderName(String audioDecoderName) {
        this.audioDecoderName = audioDecoderName;
    }

    public void setAudioHardwareDecoder(boolean audioHardwareDecoder) {
        this.audioHardwareDecoder = audioHardwareDecoder;
    }

    public void setAudioUseCacheDecoder(boolean audioUseCacheDecoder) {
        this.audioUseCacheDecoder = audioUseCacheDecoder;
    }

    public void setAudioCacheDecoderFailed(boolean audioCacheDecoderFailed) {
        this.audioCacheDecoderFailed = audioCacheDecoderFailed;
    }

    public void setFirstRenderTimeMs(int firstRenderTimeMs) {
        this.firstRenderTimeMs = firstRenderTimeMs;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel hands the Parcel
     * to the protected constructor.
     */
    public static final Creator<PlaybackResultImpl> CREATOR = new Creator<PlaybackResultImpl>() {
        @Override
        public PlaybackResultImpl createFromParcel(Parcel in) {
            return new PlaybackResultImpl(in);
        }

        @Override
        public PlaybackResultImpl[] newArray(int size) {
            // Returns an array whose elements are all null until the caller fills it.
            return new PlaybackResultImpl[size];
        }
    };

    /**
     * Starts from the no-argument defaults, then overwrites each field from the native result; a
     * null result throws NullPointerException on the first getter call.
     */
    public static PlaybackResultImpl createFrom(NativePlaybackResult result) {
        PlaybackResultImpl newResult = new PlaybackResultImpl();

        newResult.setPlayerId(result.getPlayerId());
        newResult.setUrl(result.getUrl());
        newResult.setErrorCode(result.getErrorCode());
        newResult.setErrorMessage(result.getErrorMessage());
        // The native mux type and codec ids pass through the wrapper unwrap methods to become
        // ContainerType and CodecId values.
        newResult.setMuxType(MuxTypeWrapper.unwrap(result.getMuxType()));
        newResult.setVideoDecoderId(CodecIdWrapper.unwrap(result.getVideoDecoderId()));
        newResult.setVideoDecoderName(result.getVideoDecoderName());
        newResult.setVideoHardwareDecoder(result.isVideoHardwareDecoder());
        newResult.setVideoUseCacheDecoder(result.isVideoUseCachedDecoder());
        newResult.setVideoCacheDecoderFailed(result.isVideoCachedDecoderFailed());
        newResult.setAudioDecoderId(CodecIdWrapper.unwrap(result.getAudioDecoderId()));
        newResult.setAudioDecoderName(result.getAudioDecoderName());
        newResult.setAudioHardwareDecoder(result.isAudioHardwareDecoder());
        newResult.setAudioUseCacheDecoder(result.isAudioUseCachedDecoder());
        newResult.setAudioCacheDecoderFailed(result.isAudioCachedDecoderFailed());
        // First render time is set to 0 here rather than read from the native result.
        newResult.setFirstRenderTimeMs(0);
        newResult.setExtraData(result.getExtraData());

        return newResult;
    }
}
