/*
 * A Parcelable message payload: the player id, kept by BaseMessageData, plus one renderer error
 * code. writeToParcel writes the base fields and then the code, and the Parcel constructor reads
 * them in that same order, so the two must change together.
 */
package com.heytap.heymedia.player.message;

import android.os.Parcel;

import com.heytap.heymedia.player.Message;

/**
 * The error code the video renderer reported.
 */
public class VideoRenderErrorDataImpl extends BaseMessageData implements Message.VideoRenderErrorData {
    private final int errorCode;

    public VideoRenderErrorDataImpl(int playerId, int errorCode) {
        super(playerId);
        this.errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(errorCode);
    }

    /**
     * Must call super first, so the base fields are consumed before errorCode is read.
     */
    protected VideoRenderErrorDataImpl(Parcel in) {
        super(in);
        errorCode = in.readInt();
    }

    /**
     * Android looks up this field by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<VideoRenderErrorDataImpl> CREATOR = new Creator<VideoRenderErrorDataImpl>() {
        @Override
        public VideoRenderErrorDataImpl createFromParcel(Parcel source) {
            return new VideoRenderErrorDataImpl(source);
        }

        @Override
        public VideoRenderErrorDataImpl[] newArray(int size) {
            return new VideoRenderErrorDataImpl[size];
        }
    };
}
