/*
 * Wraps the caption style list that Gson reads from the "subtitleList" key. Each entry is parsed
 * as a CaptionStyleItemBean.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 * 字幕样式列表数据解析
 */

public class CaptionStyleResponseBean {

    /**
     * 字幕样式列表
     */
    @SerializedName(value = "subtitleList")
    private List<CaptionStyleItemBean> mSubtitleList;

    public CaptionStyleResponseBean() {
    }

    /**
     * Null when the response had no "subtitleList" key.
     */
    public List<CaptionStyleItemBean> getSubtitleList() {
        return mSubtitleList;
    }

    public void setSubtitleList(List<CaptionStyleItemBean> subtitleList) {
        mSubtitleList = subtitleList;
    }

    @Override
    public String toString() {
        return "CaptionStyleResponseData{" +
                "mSubtitleList=" + mSubtitleList +
                '}';
    }
}
