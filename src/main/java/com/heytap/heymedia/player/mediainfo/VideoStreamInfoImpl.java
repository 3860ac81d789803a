/*
 * Holds immutable video stream properties (pixel format, width, height and rotation) on top of the
 * shared base fields, with the media type fixed to video. Parceling writes the base fields, then
 * these four, and the Parcel constructor reached through CREATOR reads them back in that order.
 */
package com.heytap.heymedia.player.mediainfo;

import android.os.Parcel;

public class VideoStreamInfoImpl extends BaseMediaStreamInfo implements VideoStreamInfo {

    private final PixelFormat pixelFormat;
    private final int width;
    private final int height;
    private final int rotation;

    public VideoStreamInfoImpl(long durationUs, float frameRate, long bitrate,
                               PixelFormat pixelFormat, int width, int height, int rotation) {
        super(MediaType.VIDEO, durationUs, frameRate, bitrate);
        this.pixelFormat = pixelFormat;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Pixel format travels as its ordinal, so writer and reader need the same PixelFormat
        // constant order; a null format throws here.
        dest.writeInt(pixelFormat.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotation);
    }

    protected VideoStreamInfoImpl(Parcel in) {
        super(in);
        int pixelFormatOrdinal = in.readInt();
        // An ordinal beyond PixelFormat's constants throws ArrayIndexOutOfBoundsException instead
        // of yielding a default.
        pixelFormat = PixelFormat.values()[pixelFormatOrdinal];
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
    }

    public static final Creator<VideoStreamInfoImpl> CREATOR = new Creator<VideoStreamInfoImpl>() {
        @Override
        public VideoStreamInfoImpl createFromParcel(Parcel in) {
            return new VideoStreamInfoImpl(in);
        }

        @Override
        public VideoStreamInfoImpl[] newArray(int size) {
            return new VideoStreamInfoImpl[size];
        }
    };
}
