/*
 * Maps a story configuration from JSON through Gson's @SerializedName, which ties each field to
 * the key named in its annotation. A key missing from the JSON leaves its field at the Java
 * default: 0 for numbers and null for the strings and the tag list. The class is Serializable, and
 * WonderfulStoryEntity inherits these fields and that capability. No method checks the ranges or
 * the relations between fields; each accessor passes its value through unchanged.
 */
package com.coloros.videoeditor.resource.room.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserStoryConfig implements Serializable {
    /**
     * Interception location.
     */
    @SerializedName("location")
    private int mLocation;
    /**
     * Max value of interception.
     */
    @SerializedName("maxValue")
    private int mMaxValue;
    /**
     * Min value of interception.
     */
    @SerializedName("minValue")
    private int mMinValue;
    /**
     * Template name for Simplified Chinese.
     */
    @SerializedName("zhName")
    private String mZhName;
    /**
     * Template name for Traditional Chinese.
     */
    @SerializedName("chName")
    private String mChName;
    /**
     * Template name for English.
     */
    @SerializedName("enName")
    private String mEnName;
    /**
     * Template id.
     */
    @SerializedName("templateId")
    private int mTemplateId;
    /**
     * Time limit.
     */
    @SerializedName("timeLimit")
    private String mTimeLimit;
    /**
     * Template type.
     */
    @SerializedName("type")
    private int mType;
    /**
     * Start time stamp.
     */
    @SerializedName("startTime")
    private long mStartTime;
    /**
     * Maps the JSON key "id"; it is separate from mTemplateId, and getId and setId reach only this
     * field.
     */
    @SerializedName("id")
    private int mId;
    /**
     * End time stamp.
     */
    @SerializedName("endTime")
    private long mEndTime;
    /**
     * Photo album tag list.
     */
    @SerializedName("photoAlbumTags")
    private List<String> mPhotoAlbumTags;
    /**
     * Filter photo start.
     */
    @SerializedName("dateStart")
    private long mDateStart;
    /**
     * Filter photo end.
     */
    @SerializedName("dateEnd")
    private long mDateEnd;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * dateStart and dateEnd are a second pair of long timestamps, separate from startTime and
     * endTime; no code here ties the pairs together or checks that a start comes before its end.
     */
    public long getDateEnd() {
        return mDateEnd;
    }

    public void setDateEnd(long dateEnd) {
        mDateEnd = dateEnd;
    }

    public long getDateStart() {
        return mDateStart;
    }

    public void setDateStart(long dateStart) {
        mDateStart = dateStart;
    }

    public int getLocation() {
        return mLocation;
    }

    public void setLocation(int location) {
        mLocation = location;
    }

    /**
     * The bounds are not checked against each other; JSON with minValue 5 and maxValue 3 is stored
     * as given.
     */
    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public String getZhName() {
        return mZhName;
    }

    public void setZhName(String zhName) {
        mZhName = zhName;
    }

    public String getChName() {
        return mChName;
    }

    public void setChName(String chName) {
        mChName = chName;
    }

    public String getEnName() {
        return mEnName;
    }

    public void setEnName(String enName) {
        mEnName = enName;
    }

    public int getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(int templateId) {
        mTemplateId = templateId;
    }

    /**
     * The time limit is a string, unlike the long timestamps, and it is not parsed here.
     */
    public String getTimeLimit() {
        return mTimeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        mTimeLimit = timeLimit;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result show up in
     * this object; the result is null when the JSON had no photoAlbumTags key.
     */
    public List<String> getPhotoAlbumTags() {
        return mPhotoAlbumTags;
    }

    public void setPhotoAlbumTags(List<String> photoAlbumTags) {
        mPhotoAlbumTags = photoAlbumTags;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }
}
