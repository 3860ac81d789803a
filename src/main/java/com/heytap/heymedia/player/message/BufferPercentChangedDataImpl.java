/*
 * Payload for a buffer-percent message: a player id plus one int percent, parcelled as two ints
 * with the id first.
 */
package com.heytap.heymedia.player.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.Message;

public class BufferPercentChangedDataImpl extends BaseMessageData implements Message.BufferPercentChangedData {

    /**
     * Stored exactly as given; no range check is made, so any int value passes through to the
     * receiver.
     */
    private int percent;

    public BufferPercentChangedDataImpl(int playerId, int percent) {
        super(playerId);
        this.percent = percent;
    }

    @Override
    public int getBufferPercent() {
        return percent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(percent);
    }

    /**
     * Calls super(in) before reading percent to mirror writeToParcel; reading in any other order
     * would swap the id and the percent on the receiving side.
     */
    protected BufferPercentChangedDataImpl(Parcel in) {
        super(in);
        this.percent = in.readInt();
    }

    public static final Creator<BufferPercentChangedDataImpl> CREATOR = new Creator<BufferPercentChangedDataImpl>() {
        @Override
        public BufferPercentChangedDataImpl createFromParcel(Parcel source) {
            return new BufferPercentChangedDataImpl(source);
        }

        @Override
        public BufferPercentChangedDataImpl[] newArray(int size) {
            return new BufferPercentChangedDataImpl[size];
        }
    };
}
