/*
 * A Parcelable message payload: the player id, kept by BaseMessageData, plus the new width and
 * height. The base fields are written first and then the two sizes, and the Parcel constructor
 * reads back in exactly that order.
 */
package com.heytap.heymedia.player.message;

import android.os.Parcel;

import com.heytap.heymedia.player.Message;

/**
 * The video's new size in pixels.
 */
public class VideoSizeChangedDataImpl extends BaseMessageData implements Message.VideoSizeChangedData {
    private final int width;
    private final int height;

    public VideoSizeChangedDataImpl(int playerId, int width, int height) {
        super(playerId);
        this.width = width;
        this.height = height;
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written width first, then height. If the constructor read them the other way round, the
        // two would swap: 1920 by 1080 would come back as 1080 by 1920.
        dest.writeInt(width);
        dest.writeInt(height);
    }

    protected VideoSizeChangedDataImpl(Parcel in) {
        super(in);
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Android looks up this field by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<VideoSizeChangedDataImpl> CREATOR = new Creator<VideoSizeChangedDataImpl>() {
        @Override
        public VideoSizeChangedDataImpl createFromParcel(Parcel source) {
            return new VideoSizeChangedDataImpl(source);
        }

        @Override
        public VideoSizeChangedDataImpl[] newArray(int size) {
            return new VideoSizeChangedDataImpl[size];
        }
    };
}
