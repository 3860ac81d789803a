/*
 * Holds the player id that every player message payload carries. It writes the id to a Parcel as
 * one int, so subclasses call super first and then append their own fields in a fixed order.
 */
package com.heytap.heymedia.player.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.Message;

public class BaseMessageData implements Parcelable, Message.Data {

    protected int playerId;

    public BaseMessageData(int playerId) {
        this.playerId = playerId;
    }

    @Override
    public int getPlayerId() {
        return playerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playerId);
    }

    /**
     * Reads the same leading int that writeToParcel wrote, so subclass constructors must call this
     * before reading their own fields.
     */
    protected BaseMessageData(Parcel in) {
        playerId = in.readInt();
    }

    public static final Creator<BaseMessageData> CREATOR = new Creator<BaseMessageData>() {
        @Override
        public BaseMessageData createFromParcel(Parcel source) {
            return new BaseMessageData(source);
        }

        @Override
        public BaseMessageData[] newArray(int size) {
            return new BaseMessageData[size];
        }
    };

}
