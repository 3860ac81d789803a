/*
 * Gson-mapped, serializable position of a clip, given as a track index plus a clip index within
 * that track. Equality and hashing use just these two numbers, so instances can act as map keys
 * for a clip slot.
 */
package com.coloros.common.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class ClipIndexInfo implements Serializable {
    @SerializedName(value = "trackIndex")
    public int mTrackIndex;
    @SerializedName(value = "clipIndex")
    public int mClipIndex;

    public ClipIndexInfo() {

    }

    public ClipIndexInfo(int trackIndex, int clipIndex) {
        mTrackIndex = trackIndex;
        mClipIndex = clipIndex;
    }

    @Override
    public String toString() {
        return "ClipIndexInfo{" +
                ", trackIndex='" + mTrackIndex +
                ", clipIndex='" + mClipIndex +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a plain ClipIndexInfo,
        // even with the same track and clip indices.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ClipIndexInfo that = (ClipIndexInfo) o;
        return mTrackIndex == that.mTrackIndex && mClipIndex == that.mClipIndex;
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields that equals compares, so equal objects always share a
        // hash code.
        return Objects.hash(mTrackIndex, mClipIndex);
    }

}
