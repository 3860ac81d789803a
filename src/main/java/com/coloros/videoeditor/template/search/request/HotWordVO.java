/*
 * Holds one hot search word as read from JSON by Gson, with its label and link. It has no setters,
 * so its values come only from deserialization, and toString prints them under names that differ
 * from the JSON keys.
 */
package com.coloros.videoeditor.template.search.request;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索界面的热词结构。
 */
public class HotWordVO {

    @SerializedName(value = "word")
    private String hotWord;
    @SerializedName(value = "label")
    private String hotLabel;
    @SerializedName(value = "linkUrl")
    private String linkUrl;

    public String getHotWord() {
        return this.hotWord;
    }

    public String getHotLabel() {
        return this.hotLabel;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    @Override
    public String toString() {
        return "HotWordVO{" + "mHotWord='" + hotWord + '\'' + ", mHotLabel='" + hotLabel + '\'' + ", mLinkUrl='" + linkUrl
                + '\'' + '}';
    }
}
