/*
 * Extends the story configuration with the picked media items and with delete status, use status,
 * convert timestamp and a selection flag, each exposed through a plain getter and setter. The
 * nested converter supplies the full generic type of the media list, so Gson can rebuild its
 * elements as PickerItemInfo objects rather than generic maps.
 */
package com.coloros.videoeditor.resource.room.entity;

import com.coloros.common.room.converter.AbsTypeConverter;
import com.coloros.videoeditor.util.PickerUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WonderfulStoryEntity extends UserStoryConfig {
    /**
     * Neither constant is read anywhere in this class.
     */
    public static final int STATUS_ALREADY_OPERATED = 1;
    public static final int STATUS_DEFAULT = 0;

    /**
     * The media items of the story.
     */
    @SerializedName("mediaItems")
    private List<PickerUtils.PickerItemInfo> mPickerItemInfoList;
    /**
     * Selecting flag.
     */
    private boolean mSelected;
    /**
     * Delete status.
     */
    @SerializedName("deleteStatus")
    private int mDeleteStatus;
    /**
     * Convert time stamp.
     */
    @SerializedName("convertTimestamp")
    private long mConvertTimestamp;
    /**
     * Use status.
     */
    @SerializedName("useStatus")
    private int mUseStatus;

    public List<PickerUtils.PickerItemInfo> getPickerItemInfoList() {
        return mPickerItemInfoList;
    }

    public void setPickerItemInfoList(List<PickerUtils.PickerItemInfo> pickerItemInfoList) {
        mPickerItemInfoList = pickerItemInfoList;
    }

    public int getDeleteStatus() {
        return mDeleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        mDeleteStatus = deleteStatus;
    }

    public long getConvertTimestamp() {
        return mConvertTimestamp;
    }

    public void setConvertTimestamp(long convertTimestamp) {
        mConvertTimestamp = convertTimestamp;
    }

    public int getUseStatus() {
        return mUseStatus;
    }

    public void setUseStatus(int useStatus) {
        mUseStatus = useStatus;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Java's type erasure drops the element type of the list at runtime. The anonymous TypeToken
     * subclass keeps List<PickerItemInfo> in its generic superclass, and Gson reads that to learn
     * the element type. A new token is created on each call.
     */
    public static class PickerItemInfoListConverter extends AbsTypeConverter<List<PickerUtils.PickerItemInfo>> {
        @Override
        public TypeToken<List<PickerUtils.PickerItemInfo>> getTypeToken() {
            return new TypeToken<List<PickerUtils.PickerItemInfo>>() {};
        }
    }

}
