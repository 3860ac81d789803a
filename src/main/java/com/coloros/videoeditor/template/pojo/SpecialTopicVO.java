/*
 * Models one special topic as Gson reads it from JSON: a title, a display style, a numeric id, a
 * link, an update time, an ordered id-to-URL map and a list of SpecialSubjectDetailVO entries.
 * Each getter returns the stored reference as is, so the map and list a caller gets back are the
 * same objects this instance holds, and changes to them show up here.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class SpecialTopicVO {

    //特辑标题
    @SerializedName("title")
    private String mTitle;

    //特辑样式
    @SerializedName("usage")
    private int mUsage;

    //特辑ID
    @SerializedName("specialSubjectId")
    private int mSpecialTopicId;

    //特辑外链
    @SerializedName("specialSubjectUrl")
    private String mSpecialTopicUrl;

    //特辑更新时间
    @SerializedName("updateTime")
    private long mUpdateTime;

    //ID与URL的映射，有序结构
    @SerializedName("idUrlMap")
    private LinkedHashMap<String, String> mIdUrlMap;

    //特辑详情list
    @SerializedName("specialSubjectDetailVOList")
    private List<SpecialSubjectDetailVO> mSpecialSubjectDetailVOList;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getUsage() {
        return mUsage;
    }

    public void setUsage(int mUsage) {
        this.mUsage = mUsage;
    }

    public int getSpecialTopicId() {
        return mSpecialTopicId;
    }

    public void setSpecialTopicId(int mSpecialTopicId) {
        this.mSpecialTopicId = mSpecialTopicId;
    }

    public String getSpecialTopicUrl() {
        return mSpecialTopicUrl;
    }

    public void setSpecialTopicUrl(String mSpecialTopicUrl) {
        this.mSpecialTopicUrl = mSpecialTopicUrl;
    }

    /**
     * Returned as received; nothing here converts or checks the value.
     */
    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    /**
     * Gson builds the declared LinkedHashMap type and inserts entries in the order they appear in
     * the JSON object, so iteration follows the server's order; a plain HashMap field would not
     * keep that order.
     */
    public LinkedHashMap<String, String> getIdUrlMap() {
        return mIdUrlMap;
    }

    /**
     * Takes a LinkedHashMap rather than any Map, so a caller must also hand in an ordered map.
     */
    public void setIdUrlMap(LinkedHashMap<String, String> mIdUrlMap) {
        this.mIdUrlMap = mIdUrlMap;
    }

    public List<SpecialSubjectDetailVO> getSpecialSubjectDetailVOList() {
        return mSpecialSubjectDetailVOList;
    }

    public void setSpecialSubjectDetailVOList(List<SpecialSubjectDetailVO> mSpecialSubjectDetailVOList) {
        this.mSpecialSubjectDetailVOList = mSpecialSubjectDetailVOList;
    }

    @Override
    public String toString() {
        return "SpecialTopicVO{" +
                "mTitle='" + mTitle + '\'' +
                ", mUsage=" + mUsage +
                ", mSpecialTopicId=" + mSpecialTopicId +
                ", mSpecialTopicUrl='" + mSpecialTopicUrl + '\'' +
                ", mUpdateTime=" + mUpdateTime +
                ", mIdUrlMap=" + mIdUrlMap +
                ", mSpecialSubjectDetailVOList=" + mSpecialSubjectDetailVOList +
                '}';
    }
}
