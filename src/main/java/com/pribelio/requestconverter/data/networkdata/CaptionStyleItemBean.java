/*
 * A caption style overview entry parsed by Gson: an integer id, a name, two icon paths, a
 * related-function string, the path of the style JSON file and an update time. setValues sets all
 * seven at once in the order id, name, icon, English icon, related function, style path, update
 * time. Fields missing from the JSON stay null or 0.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 字幕库概览
 */

public class CaptionStyleItemBean {

    /**
     * 字幕库表唯一ID
     */
    @SerializedName(value = "id")
    private int mId;

    /**
     * 字幕库名字
     */
    @SerializedName(value = "subtitleName")
    private String mSubtitleName;

    /**
     * 字幕库ICON地址
     */
    @SerializedName(value = "iconPath")
    private String mIconPath;

    /**
     * 字幕库英文ICON地址
     */
    @SerializedName(value = "enIconPath")
    private String mEnIconPath;

    /**
     * 关联功能
     */
    @SerializedName(value = "relatedFunction")
    private String mRelatedFunction;

    /**
     * 字幕库json样式文件地址
     */
    @SerializedName(value = "stylePath")
    private String mStylePath;

    /**
     * 字幕样式更新时间
     */
    @SerializedName(value = "updateTime")
    private String mUpdateTime;

    /**
     * Required for Gson to create the bean before filling the mapped fields.
     */
    public CaptionStyleItemBean() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getSubtitleName() {
        return mSubtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        mSubtitleName = subtitleName;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    public String getRelatedFunction() {
        return mRelatedFunction;
    }

    public void setRelatedFunction(String relatedFunction) {
        mRelatedFunction = relatedFunction;
    }

    public String getStylePath() {
        return mStylePath;
    }

    public void setStylePath(String stylePath) {
        mStylePath = stylePath;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public String getEnIconPath() {
        return mEnIconPath;
    }

    public void setEnIconPath(String enIconPath) {
        mEnIconPath = enIconPath;
    }

    /**
     * All seven fields are overwritten, including with null when a null argument is passed, so
     * partial updates need the single setters.
     */
    public void setValues(int id, String subtitleName, String iconPath, String enIconPath,
                          String relatedFunction, String stylePath, String updateTime) {
        mId = id;
        mSubtitleName = subtitleName;
        mIconPath = iconPath;
        mEnIconPath = enIconPath;
        mRelatedFunction = relatedFunction;
        mStylePath = stylePath;
        mUpdateTime = updateTime;
    }

    @Override
    public String toString() {
        // Uses the label CaptionStyleNetBean and prints the style path under the name mStyleName.
        return "CaptionStyleNetBean{" +
                "mId=" + mId +
                ", mSubtitleName='" + mSubtitleName + '\'' +
                ", mIconPath='" + mIconPath + '\'' +
                ", mEnIconPath='" + mEnIconPath + '\'' +
                ", mRelatdFunction='" + mRelatedFunction + '\'' +
                ", mStyleName='" + mStylePath + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                '}';
    }

}
