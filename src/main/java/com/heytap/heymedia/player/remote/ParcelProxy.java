/*
 * Carries a MediaSpec across a Parcel by writing the spec's concrete class name ahead of the spec
 * itself. The reader uses that name to get the class loader for readParcelable. A null spec is
 * written as a null name alone, and the reader then leaves mediaSpec null.
 */
package com.heytap.heymedia.player.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.log.Logger;

public class ParcelProxy implements Parcelable {

    private static final String TAG = "ParcelProxy";

    protected ParcelProxy(Parcel in) {
        try {
            String className = in.readString();
            if (className != null) {
                // The name must resolve with Class.forName here. Any Throwable from the lookup,
                // the read or the cast is logged, and mediaSpec stays null instead of failing the
                // whole unparcel.
                mediaSpec = (MediaSpec) in.readParcelable(Class.forName(className).getClassLoader());
            }
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
    }

    public static final Creator<ParcelProxy> CREATOR = new Creator<ParcelProxy>() {
        @Override
        public ParcelProxy createFromParcel(Parcel in) {
            return new ParcelProxy(in);
        }

        @Override
        public ParcelProxy[] newArray(int size) {
            return new ParcelProxy[size];
        }
    };

    private MediaSpec mediaSpec;

    public ParcelProxy(MediaSpec mediaSpec) {
        this.mediaSpec = mediaSpec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mediaSpec != null) {
            dest.writeString(mediaSpec.getClass().getName());
            dest.writeParcelable(mediaSpec, flags);
        } else {
            dest.writeString(null);
        }
    }

    public MediaSpec getMediaSpec() {
        return mediaSpec;
    }
}
