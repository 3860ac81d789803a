/*
 * A single downloadable item from a category, such as a filter, mapped by Gson: icon and data file
 * paths, three localized names, an integer id, and a version and update time both kept as plain
 * strings. setValues assigns all eight fields in one call, and subclasses extend it with their own
 * values. Nothing here parses or checks the version or time strings.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 得到的内容（主题、背景音乐、滤镜等）对应的数据
 */

public class BaseItemOfCategoryBean {

    /**
     * 图标地址
     */
    @SerializedName(value = "iconPath")
    private String mIconPath;

    /**
     * 名字(中文)
     */
    @SerializedName(value = "zhName")
    private String mZhName;
    /**
     * 名字(简体)
     */
    @SerializedName(value = "chName")
    private String mChName;
    /**
     * 名字(英文)
     */
    @SerializedName(value = "enName")
    private String mEnName;

    /**
     * 真实数据文件路径
     */
    @SerializedName(value = "filePath")
    private String mFilePath;

    /**
     * Id
     */
    @SerializedName(value = "id")
    private int mId;

    /**
     * 版本
     */
    @SerializedName(value = "version")
    private String mVersion;

    /**
     * 更新时间
     */
    @SerializedName(value = "updateTime")
    private String mUpdateTime;

    /**
     * Gson uses this no-argument form to build the bean before filling any fields present in the
     * JSON.
     */
    public BaseItemOfCategoryBean() {
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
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

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    /**
     * The argument order is id, icon path, file path, then the three names, version and update
     * time, which differs from the field declaration order, so positional calls must follow this
     * signature.
     */
    public void setValues(int id, String iconPath, String filePath, String zhName, String chName, String enName,
                          String version, String updateTime) {
        mId = id;
        mIconPath = iconPath;
        mFilePath = filePath;
        mZhName = zhName;
        mChName = chName;
        mEnName = enName;
        mVersion = version;
        mUpdateTime = updateTime;
    }

    @Override
    public String toString() {
        // The id is printed under the label mStickerId, and the update time is printed without a
        // closing quote.
        return "BaseItemOfCategoryBean{" +
                "mIconPath='" + mIconPath + '\'' +
                ", mZhName='" + mZhName + '\'' +
                ", mChName='" + mChName + '\'' +
                ", mEnName='" + mEnName + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mStickerId='" + mId + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mUpdateTime='" + mUpdateTime + "" +
                '}';
    }
}
