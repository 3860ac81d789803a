/*
 * Holds immutable audio stream properties on top of the shared duration, frame rate and bitrate,
 * with the media type fixed to audio. It serialises to an Android Parcel by writing the base
 * fields first and then its own four. The Parcel constructor, reached through CREATOR, reads them
 * back in the same order.
 */
package com.heytap.heymedia.player.mediainfo;

import android.os.Parcel;

public class AudioStreamInfoImpl extends BaseMediaStreamInfo implements AudioStreamInfo {

    private final SampleFormat sampleFormat;
    private final int channelLayout;
    private final int channels;
    private final int sampleRate;

    public AudioStreamInfoImpl(long durationUs, float frameRate, long bitrate,
                               SampleFormat sampleFormat, int channelLayout, int channels, int sampleRate) {
        super(MediaType.AUDIO, durationUs, frameRate, bitrate);
        this.sampleFormat = sampleFormat;
        this.channelLayout = channelLayout;
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    @Override
    public SampleFormat getSampleFormat() {
        return sampleFormat;
    }

    @Override
    public int getChannelLayout() {
        return channelLayout;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The format travels as its ordinal, so both sides must share the same SampleFormat
        // constant order, and a null format throws here.
        dest.writeInt(sampleFormat.ordinal());
        dest.writeInt(channelLayout);
        dest.writeInt(channels);
        dest.writeInt(sampleRate);
    }

    protected AudioStreamInfoImpl(Parcel in) {
        super(in);
        // An ordinal outside SampleFormat's range throws ArrayIndexOutOfBoundsException.
        sampleFormat = SampleFormat.values()[in.readInt()];
        channelLayout = in.readInt();
        channels = in.readInt();
        sampleRate = in.readInt();
    }

    public static final Creator<AudioStreamInfoImpl> CREATOR = new Creator<AudioStreamInfoImpl>() {
        @Override
        public AudioStreamInfoImpl createFromParcel(Parcel in) {
            return new AudioStreamInfoImpl(in);
        }

        @Override
        public AudioStreamInfoImpl[] newArray(int size) {
            return new AudioStreamInfoImpl[size];
        }
    };
}
