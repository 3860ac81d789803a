/*
 * Wraps a special-topic list response: the list of topics plus two experiment strings, all mapped
 * from JSON by Gson.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpecialTopicResponseData {
    @SerializedName("specialSubjectList")
    private List<SpecialTopicVO> mSpecialTopicVOList;

    /**
     * The JSON key is "expItemId", but the field and its accessors use the shorter name ExpId.
     */
    @SerializedName("expItemId")
    private String mExpId;

    @SerializedName("expParam")
    private String mExpParam;

    /**
     * Null when the response carried no "specialSubjectList".
     */
    public List<SpecialTopicVO> getSpecialTopicVOList() {
        return mSpecialTopicVOList;
    }

    public void setSpecialTopicVOList(List<SpecialTopicVO> mSpecialTopicVOList) {
        this.mSpecialTopicVOList = mSpecialTopicVOList;
    }

    public String getExpId() {
        return mExpId;
    }

    public void setExpId(String mExpId) {
        this.mExpId = mExpId;
    }

    public String getExpParam() {
        return mExpParam;
    }

    public void setExpParam(String mExpParam) {
        this.mExpParam = mExpParam;
    }
}
