/*
 * Gson-mapped clip slot that extends the track and clip position with editing flags. These flags
 * are a repeat marker with its path, face-sticker use, a portrait type, a list of cloud effects
 * and a material type. The int constants give names for the repeat and material values. Equality
 * still rests on the two indices alone, so two slots with different edit settings compare equal.
 */
package com.coloros.common.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class EditableClipInfo extends ClipIndexInfo {
    @SerializedName(value = "isrepeat")
    protected int mIsRepeat = 0;
    @SerializedName(value = "repeatpath")
    protected String mClipPath;
    @SerializedName(value = "useFaceSticker")
    protected boolean mUseFaceSticker;
    /**
     * -1 is the unset value, distinct from any portrait type a caller stores.
     */
    @SerializedName(value = "portraitType")
    protected int mPortraitType = -1;
    @SerializedName(value = "effectInfoList")
    protected List<EditableCloudEffectInfo> mEditableCloudEffectInfoList;
    /**
     * Defaults to 0, which is the value of UNKNOWN below.
     */
    @SerializedName(value = "materialType")
    protected int mMaterialType = 0;
    //是否允许开启素材去重
    public static final int ALLOW_DEDUPLICATION = 1;
    //不允许开启素材去重
    public static final int NOT_DEDUPLICATION = 0;
    //未知素材类型
    public static final int UNKNOWN = 0;
    //正常照片
    public static final int PHOTO = 1;
    //正常视频
    public static final int VIDEO = 2;

    public EditableClipInfo() {

    }

    public EditableClipInfo(int trackIndex, int clipIndex) {
        super(trackIndex, clipIndex);
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(int mTrackIndex) {
        this.mTrackIndex = mTrackIndex;
    }

    public int getPortraitType() {
        return mPortraitType;
    }

    /**
     * Despite the setter's name, this stores the portrait type read by getPortraitType.
     */
    public void setUsePortrait(int portraitType) {
        mPortraitType = portraitType;
    }

    public int getClipIndex() {
        return mClipIndex;
    }

    public void setClipIndex(int mClipIndex) {
        this.mClipIndex = mClipIndex;
    }

    public int getIsRepeat() {
        return mIsRepeat;
    }

    public void setIsRepeat(int mIsRepeat) {
        this.mIsRepeat = mIsRepeat;
    }

    public String getClipPath() {
        return mClipPath;
    }

    public void setClipPath(String mClipPath) {
        this.mClipPath = mClipPath;
    }

    public boolean getUseFaceSticker() {
        return mUseFaceSticker;
    }

    public void setUseFaceSticker(boolean mUseFaceSticker) {
        this.mUseFaceSticker = mUseFaceSticker;
    }

    public List<EditableCloudEffectInfo> getEditableCloudEffectInfoList() {
        return mEditableCloudEffectInfoList;
    }

    public void setEditableCloudEffectInfoList(List<EditableCloudEffectInfo> editableCloudEffectInfoList) {
        mEditableCloudEffectInfoList = editableCloudEffectInfoList;
    }

    /**
     * False both for a list that was never set and for an empty one.
     */
    public boolean hasCloudEffect() {
        return !(mEditableCloudEffectInfoList == null || mEditableCloudEffectInfoList.size() == 0);
    }

    public int getMaterialType() {
        return mMaterialType;
    }

    public void setMaterialType(int materialType) {
        this.mMaterialType = materialType;
    }

    @Override
    public String toString() {
        // The track and clip indices are left out of this string.
        return "EditableClipInfo{" +
                "mIsRepeat=" + mIsRepeat +
                ", mClipPath='" + mClipPath + '\'' +
                ", mUseFaceSticker=" + mUseFaceSticker +
                ", mPortraitType=" + mPortraitType +
                ", mEditableCloudEffectInfoList=" + mEditableCloudEffectInfoList +
                ", mMaterialType=" + mMaterialType +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of the getClass check, an instance never equals an EditableVideoClipInfo or a
        // plain ClipIndexInfo at the same position.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EditableClipInfo that = (EditableClipInfo) o;
        // The repeat, path, sticker, portrait, effect and material fields are ignored here,
        // matching hashCode.
        return mTrackIndex == that.mTrackIndex && mClipIndex == that.mClipIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTrackIndex, mClipIndex);
    }
}
