/*
 * Collects video stream fields through chained setters and builds an immutable
 * VideoStreamInfoImpl. Unset fields stay zero or null, and each build returns a fresh instance
 * from the current values.
 */
package com.heytap.heymedia.player.mediainfo;

public final class VideoStreamInfoBuilder {
    protected long durationUs;
    protected float frameRate;
    protected long bitrate;

    private PixelFormat pixelFormat;
    private int width;
    private int height;
    private int rotation;

    public VideoStreamInfoBuilder() {

    }

    /**
     * Needs a non-null value before the built object is parceled, because its ordinal is written.
     */
    public VideoStreamInfoBuilder pixelFormat(PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
        return this;
    }

    public VideoStreamInfoBuilder width(int width) {
        this.width = width;
        return this;
    }

    public VideoStreamInfoBuilder height(int height) {
        this.height = height;
        return this;
    }

    /**
     * Stored as given; nothing here checks or normalises the value.
     */
    public VideoStreamInfoBuilder rotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public VideoStreamInfoBuilder durationUs(long durationUs) {
        this.durationUs = durationUs;
        return this;
    }

    public VideoStreamInfoBuilder frameRate(float frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public VideoStreamInfoBuilder bitrate(long bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VideoStreamInfoImpl build() {
        return new VideoStreamInfoImpl(durationUs, frameRate, bitrate, pixelFormat, width, height, rotation);
    }
}
