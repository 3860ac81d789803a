/*
 * Holds the filter part of a search request as three strings under the JSON keys tabId,
 * durationInterval and clipInterval. Gson by default leaves null fields out of its output, so any
 * value not set is omitted from the request JSON.
 */
package com.coloros.videoeditor.template.search.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 搜索过滤器struct
 */
public class SearchFilter implements Serializable {
    @SerializedName(value = "tabId")
    private String mTabId;
    @SerializedName(value = "durationInterval")
    private String mDurationInterval;
    @SerializedName(value = "clipInterval")
    private String mClipInterval;

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    public String getDurationInterval() {
        return mDurationInterval;
    }

    public void setDurationInterval(String durationInterval) {
        mDurationInterval = durationInterval;
    }

    public String getClipInterval() {
        return mClipInterval;
    }

    public void setClipInterval(String clipInterval) {
        mClipInterval = clipInterval;
    }
}
