/*
 * One subtitle style entry parsed from JSON. It holds icon paths for two locales, numeric and
 * string ids, version strings, a related-function string, a style path and file name, a display
 * name, an update time, an image URL and a type code. Every field maps to its key through
 * @SerializedName, and the accessors pass values through unchanged.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubtitleVO implements Serializable{

    /**
     * The type values 2 and 3. This class never checks mSubtitleType against them, so any int in
     * "subtitleType" is stored as is.
     */
    public static final int ART_FONT = 2;
    public static final int NORMAL_FONT = 3;

    @SerializedName("enIconPath")
    private String mEnIconPath;
    @SerializedName("iconPath")
    private String mIconPath;
    /**
     * The int "id" and the string "subtitleId" are two separate keys. Setting one never updates
     * the other.
     */
    @SerializedName("id")
    private int mId;
    /**
     * These version fields are kept as the raw strings from the server, with no parsing or range
     * check here.
     */
    @SerializedName("invisibleVersionStr")
    private String mInvisibleVersionStr;
    @SerializedName("maxVersion")
    private String mMaxVersion;
    @SerializedName("minVersion")
    private String mMinVersion;
    @SerializedName("relatedFunction")
    private String mRelatedFunction;
    @SerializedName("showVersionStr")
    private String mShowVersionStr;
    /**
     * The style path and subtitle file name are stored exactly as sent, so whether they are
     * relative or absolute depends on the server value.
     */
    @SerializedName("stylePath")
    private String mStylePath;

    @SerializedName("subtitleFileName")
    private String mSubtitleFileName;

    @SerializedName("subtitleId")
    private String mSubtitleId;

    @SerializedName("subtitleName")
    private String mSubtitleName;

    @SerializedName("updateTime")
    private String mUpdateTime;

    @SerializedName("imageUrl")
    private String mImageUrl;

    /**
     * Absent from the JSON, this stays 0, which matches neither ART_FONT nor NORMAL_FONT.
     */
    @SerializedName("subtitleType")
    private int mSubtitleType;

    public String getEnIconPath() {
        return mEnIconPath;
    }

    public void setEnIconPath(String enIconPath) {
        mEnIconPath = enIconPath;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getInvisibleVersionStr() {
        return mInvisibleVersionStr;
    }

    public void setInvisibleVersionStr(String invisibleVersionStr) {
        mInvisibleVersionStr = invisibleVersionStr;
    }

    public String getMaxVersion() {
        return mMaxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        mMaxVersion = maxVersion;
    }

    public String getMinVersion() {
        return mMinVersion;
    }

    public void setMinVersion(String minVersion) {
        mMinVersion = minVersion;
    }

    public String getRelatedFunction() {
        return mRelatedFunction;
    }

    public void setRelatedFunction(String relatedFunction) {
        mRelatedFunction = relatedFunction;
    }

    public String getShowVersionStr() {
        return mShowVersionStr;
    }

    public void setShowVersionStr(String showVersionStr) {
        mShowVersionStr = showVersionStr;
    }

    public String getStylePath() {
        return mStylePath;
    }

    public void setStylePath(String stylePath) {
        mStylePath = stylePath;
    }

    public String getSubtitleFileName() {
        return mSubtitleFileName;
    }

    public void setSubtitleFileName(String subtitleFileName) {
        mSubtitleFileName = subtitleFileName;
    }

    public String getSubtitleId() {
        return mSubtitleId;
    }

    public void setSubtitleId(String subtitleId) {
        mSubtitleId = subtitleId;
    }

    public String getSubtitleName() {
        return mSubtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        mSubtitleName = subtitleName;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public int getSubtitleType() {
        return mSubtitleType;
    }

    public void setSubtitleType(int subtitleType) {
        mSubtitleType = subtitleType;
    }
}
