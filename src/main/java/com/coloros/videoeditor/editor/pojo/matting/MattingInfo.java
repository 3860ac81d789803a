/*
 * Identifies one matting result by track and clip index, source path, trim range and detect type
 * id, serialized under the JSON names in its annotations.
 */
package com.coloros.videoeditor.editor.pojo.matting;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class MattingInfo implements Serializable {
    @SerializedName("trackIndex")
    public int mTrackIndex;

    @SerializedName("clipIndex")
    public int mClipIndex;

    @SerializedName("path")
    public String mMattingPath;

    @SerializedName("mattingTrimIn")
    public long mTrimIn;

    @SerializedName("mattingTrimOut")
    public long mTrimOut;

    /**
     * -1 until a detect type is set.
     */
    @SerializedName("mattingType")
    public int mMattingType = -1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MattingInfo that = (MattingInfo) o;
        // A key with a null or empty path equals no other instance, only itself, so such keys
        // never match a stored one in a list.
        return mTrackIndex == that.mTrackIndex &&
                mClipIndex == that.mClipIndex &&
                mTrimIn == that.mTrimIn &&
                mTrimOut == that.mTrimOut &&
                mMattingType == that.mMattingType &&
                !TextUtils.isEmpty(mMattingPath) &&
                !TextUtils.isEmpty(that.mMattingPath) &&
                mMattingPath.equals(that.mMattingPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTrackIndex, mClipIndex, mTrimIn, mTrimOut, mMattingType, mMattingPath);
    }
}
