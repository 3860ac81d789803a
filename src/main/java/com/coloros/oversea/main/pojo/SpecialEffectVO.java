/*
 * One effect entry, filled field by field from JSON through @SerializedName. It holds names in
 * several languages, file and icon paths, a frame count, duration and fps, ids, version strings,
 * an update time and the owning task id. The accessors store and return values without conversion
 * or checks. Any key that is absent leaves the field at null or 0.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpecialEffectVO implements Serializable {
    @SerializedName("chName")
    private String mChName;
    @SerializedName("enName")
    private String mEnName;
    @SerializedName("filePath")
    private String mFilePath;
    @SerializedName("frame")
    private int mFrame;
    /**
     * The key is plural but is bound to a single int. A JSON array or a non-numeric value under
     * "categoryIds" makes Gson fail with a syntax error instead of being skipped.
     */
    @SerializedName("categoryIds")
    private int mCategoryId;
    @SerializedName("iconPath")
    private String mIconPath;
    @SerializedName("id")
    private int mId;
    /**
     * Kept as raw text. This class does no version parsing or comparison on it or on mVersion.
     */
    @SerializedName("showVersionStr")
    private String mShowVersionStr;
    @SerializedName("version")
    private String mVersion;
    @SerializedName("zhName")
    private String mZhName;
    /**
     * The update time stays a string exactly as sent, and no date parsing happens here.
     */
    @SerializedName("updateTime")
    private String mUpdatetime;
    /**
     * Duration is a long, while frame and fps are int. Large durations parse, but a frame count
     * above the int range fails the whole parse.
     */
    @SerializedName("duration")
    private long mDuration;
    @SerializedName("fps")
    private int mFps;
    /**
     * The task id is held as an int here, although MaterialTaskBean uses a long for its task id. A
     * server id above 2,147,483,647 therefore cannot be parsed into this field.
     */
    @SerializedName("overseasTaskId")
    private int mMaterialTaskId;

    public int getMaterialTaskId() {
        return mMaterialTaskId;
    }

    public void setMaterialTaskId(int materialTaskId) {
        mMaterialTaskId = materialTaskId;
    }

    public String getUpdatetime() {
        return mUpdatetime;
    }

    public void setUpdatetime(String updatetime) {
        mUpdatetime = updatetime;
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

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public int getFrame() {
        return mFrame;
    }

    public void setFrame(int frame) {
        mFrame = frame;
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

    public String getShowVersionStr() {
        return mShowVersionStr;
    }

    public void setShowVersionStr(String showVersionStr) {
        mShowVersionStr = showVersionStr;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getZhName() {
        return mZhName;
    }

    public void setZhName(String zhName) {
        mZhName = zhName;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
