/*
 * Gson-mapped group that pairs a "typeOrder" integer with the "subtitleList" array, each element
 * parsed as a SubtitleVO.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubtitleBean implements Serializable{

    @SerializedName("typeOrder")
    private int mTypeOrder;

    @SerializedName("subtitleList")
    private List<SubtitleVO> mSubtitleList;

    public int getTypeOrder() {
        return mTypeOrder;
    }

    public void setTypeOrder(int typeOrder) {
        mTypeOrder = typeOrder;
    }

    /**
     * Returns the same list reference as getSubtitleList, so a change made through either accessor
     * is seen by both.
     */
    public List<SubtitleVO> getVideoInfoList() {
        return mSubtitleList;
    }

    public List<SubtitleVO> getSubtitleList() {
        return mSubtitleList;
    }

    public void setSubtitleList(List<SubtitleVO> subtitleList) {
        mSubtitleList = subtitleList;
    }
}
