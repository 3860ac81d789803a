/*
 * A Gson-mapped category record with an integer id, a description and three localized names. Each
 * field is bound to a fixed JSON key, and keys missing from the input leave the field at null or
 * 0.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

/**
 * 主题,滤镜普通categoryBean类(用于网络解析)
 */
public class BaseCategoryBean {

    /**
     * 目录id
     */
    @SerializedName(value = "id")
    private int mId;

    /**
     * 目录描述
     */
    @SerializedName(value = "categoryDesc")
    private String mCategoryDesc;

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
     * Keeps the no-argument form that lets Gson create an empty bean before it fills fields from
     * JSON.
     */
    public BaseCategoryBean() {
    }


    public int getId() {
        return mId;
    }

    public void setId(int categoryId) {
        mId = categoryId;
    }

    public String getCategoryDesc() {
        return mCategoryDesc;
    }

    public void setCategoryDesc(String categoryDesc) {
        mCategoryDesc = categoryDesc;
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

    @Override
    public String toString() {
        // Every value, including the integer id, is wrapped in single quotes, so null strings
        // print as 'null'.
        return "BaseCategoryBean{" +
                "mId='" + mId + '\'' +
                ", mCategoryDesc='" + mCategoryDesc + '\'' +
                ", mZhName='" + mZhName + '\'' +
                ", mChName='" + mChName + '\'' +
                ", mEnName='" + mEnName + '\'' +
                '}';
    }
}
