/*
 * Collects audio stream fields through chained setters and builds an immutable AudioStreamInfoImpl
 * from them. Any field never set stays at zero or null, and each build call makes a new instance
 * from the current values, so one builder can be reused.
 */
package com.heytap.heymedia.player.mediainfo;

public final class AudioStreamInfoBuilder {
    protected long durationUs;
    protected float frameRate;
    protected long bitrate;

    private SampleFormat sampleFormat;
    private int channelLayout;
    private int channels;
    private int sampleRate;

    public AudioStreamInfoBuilder() {
    }

    /**
     * Set a non-null format before the built object is parceled, since writeToParcel reads its
     * ordinal.
     */
    public AudioStreamInfoBuilder sampleFormat(SampleFormat sampleFormat) {
        this.sampleFormat = sampleFormat;
        return this;
    }

    public AudioStreamInfoBuilder channelLayout(int channelLayout) {
        this.channelLayout = channelLayout;
        return this;
    }

    public AudioStreamInfoBuilder channels(int channels) {
        this.channels = channels;
        return this;
    }

    public AudioStreamInfoBuilder sampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public AudioStreamInfoBuilder durationUs(long durationUs) {
        this.durationUs = durationUs;
        return this;
    }

    public AudioStreamInfoBuilder frameRate(float frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public AudioStreamInfoBuilder bitrate(long bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public AudioStreamInfoImpl build() {
        return new AudioStreamInfoImpl(durationUs, frameRate, bitrate, sampleFormat, channelLayout, channels, sampleRate);
    }
}
