/*
 * Holds the properties common to every media stream and defines the Parcel layout that subclasses
 * extend: media type ordinal, duration in microseconds, frame rate and bitrate. Subclasses call
 * the base writer and reader first and append their own fields, so this prefix must keep the same
 * order and types.
 */
package com.heytap.heymedia.player.mediainfo;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseMediaStreamInfo implements Parcelable, MediaStreamInfo {

    protected final MediaType mediaType;
    protected final long durationUs;
    protected final float frameRate;
    protected final long bitrate;

    protected BaseMediaStreamInfo(MediaType mediaType, long durationUs, float frameRate, long bitrate) {
        this.mediaType = mediaType;
        this.durationUs = durationUs;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public float getFrameRate() {
        return frameRate;
    }

    @Override
    public long getBitrate() {
        return bitrate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Media type is sent as its ordinal; a null type throws here, and reordering MediaType
        // constants changes what a reader decodes.
        dest.writeInt(mediaType.ordinal());
        dest.writeLong(durationUs);
        dest.writeFloat(frameRate);
        dest.writeLong(bitrate);
    }

    protected BaseMediaStreamInfo(Parcel in) {
        mediaType = MediaType.values()[in.readInt()];
        durationUs = in.readLong();
        frameRate = in.readFloat();
        bitrate = in.readLong();
    }

    /**
     * Rebuilds a plain base instance, so data written by a subclass comes back without the
     * subclass fields.
     */
    public static final Creator<BaseMediaStreamInfo> CREATOR = new Creator<BaseMediaStreamInfo>() {
        @Override
        public BaseMediaStreamInfo createFromParcel(Parcel in) {
            return new BaseMediaStreamInfo(in);
        }

        @Override
        public BaseMediaStreamInfo[] newArray(int size) {
            return new BaseMediaStreamInfo[size];
        }
    };
}
