/*
 * Wraps a player Message with the id of the player instance it came from, so it can cross a
 * Parcel. The instance id goes first, then the message Id as its ordinal, then the data as a
 * Parcelable. Data that does not implement Parcelable is sent as null, and a data read that throws
 * also yields null.
 */
package com.heytap.heymedia.player.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.Message;

public class RemoteMessage implements Parcelable, Message {

    public static final Parcelable.Creator<RemoteMessage> CREATOR = new Parcelable.Creator<RemoteMessage>() {

        public RemoteMessage createFromParcel(Parcel source) {
            return new RemoteMessage(source);
        }

        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    public RemoteMessage(int playerInstanceId, Message message) {
        this.playerInstanceId = playerInstanceId;
        this.id = message.getId();
        this.data = message.getData();
    }

    @Override
    public Id getId() {
        return id;
    }

    @Override
    public Data getData() {
        return data;
    }

    public int getPlayerInstanceId() {
        return playerInstanceId;
    }

    private final int playerInstanceId;

    private final Id id;

    private final Data data;

    protected RemoteMessage(Parcel in) {
        playerInstanceId = in.readInt();
        // Id is rebuilt from its ordinal, so both ends need the Id constants in the same order.
        id = Id.values()[in.readInt()];
        Data d = null;
        try {
            d = (Data) in.readParcelable(Data.class.getClassLoader());
        } catch (Exception e) {
            // ignore
        }
        // data is final, so the local variable lets it be assigned exactly once after the try.
        data = d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playerInstanceId);
        dest.writeInt(id.ordinal());
        // Only Parcelable data is written; other data is sent as null.
        if (data instanceof Parcelable) {
            dest.writeParcelable((Parcelable) data, 0);
        } else {
            dest.writeParcelable(null, 0);
        }
    }
}
