/*
 * Pairs a message Id with a payload and parcels both. The Id is written as its enum ordinal, then
 * the payload through writeParcelable, which records the payload's concrete class so that
 * subclass's own CREATOR rebuilds it.
 */
package com.heytap.heymedia.player.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.Message;

public class MessageImpl implements Parcelable, Message {

    protected Id id;
    protected BaseMessageData data;

    public MessageImpl(Id id, BaseMessageData data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public Id getId() {
        return id;
    }

    @Override
    public Data getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is mapped back by index in the Parcel constructor, so both ends must share
        // the same Id constant order; a null id would throw here.
        dest.writeInt(id.ordinal());
        dest.writeParcelable(data, 0);
    }

    protected MessageImpl(Parcel in) {
        this.id = Id.values()[in.readInt()];
        // A null payload was written as a null marker and comes back as null.
        this.data = in.readParcelable(BaseMessageData.class.getClassLoader());
    }

    public static final Creator<MessageImpl> CREATOR = new Creator<MessageImpl>() {
        @Override
        public MessageImpl createFromParcel(Parcel source) {
            return new MessageImpl(source);
        }

        @Override
        public MessageImpl[] newArray(int size) {
            return new MessageImpl[size];
        }
    };
}
