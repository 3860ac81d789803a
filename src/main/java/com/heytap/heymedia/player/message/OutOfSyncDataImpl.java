/*
 * Holds a player id plus a video and an audio timestamp in microseconds, parcelled as one int
 * followed by two longs.
 */
package com.heytap.heymedia.player.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.Message;

public class OutOfSyncDataImpl extends BaseMessageData implements Message.OutOfSyncData {

    /**
     * Field names differ from the constructor parameters, but both fields hold the microsecond
     * values exactly as passed in; no conversion is done.
     */
    private long videoPts;
    private long audioPts;

    public OutOfSyncDataImpl(int playerId, long videoTimestampUs, long audioTimestampUs) {
        super(playerId);
        videoPts = videoTimestampUs;
        audioPts = audioTimestampUs;
    }

    @Override
    public long getVideoTimestampUs() {
        return videoPts;
    }

    @Override
    public long getAudioTimestampUs() {
        return audioPts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(videoPts);
        dest.writeLong(audioPts);
    }

    /**
     * Reads video before audio, the same order writeToParcel writes them; if either side swapped
     * the order, the two timestamps would be exchanged on delivery.
     */
    protected OutOfSyncDataImpl(Parcel in) {
        super(in);
        videoPts = in.readLong();
        audioPts = in.readLong();
    }

    public static final Creator<OutOfSyncDataImpl> CREATOR = new Creator<OutOfSyncDataImpl>() {
        @Override
        public OutOfSyncDataImpl createFromParcel(Parcel source) {
            return new OutOfSyncDataImpl(source);
        }

        @Override
        public OutOfSyncDataImpl[] newArray(int size) {
            return new OutOfSyncDataImpl[size];
        }
    };
}
