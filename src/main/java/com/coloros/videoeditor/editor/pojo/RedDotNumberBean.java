/*
 * Read-only view of a red-dot count payload that Gson fills through the SerializedName keys. With
 * no setters, values come only from parsing, and absent keys leave numbers at 0 and strings and
 * lists null.
 */
package com.coloros.videoeditor.editor.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedDotNumberBean {

    @SerializedName("flag")
    private String flag;
    @SerializedName("count")
    private int count;
    /**
     * The JSON key is the singular "videoLabel", while the field name is plural.
     */
    @SerializedName("videoLabel")
    private List<VideoLabelBean> videoLabels;
    @SerializedName("redDotType")
    private int redDotType;

    public String getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }

    public List<VideoLabelBean> getVideoLabels() {
        return videoLabels;
    }

    public int getRedDotType() {
        return redDotType;
    }

    public static class VideoLabelBean{
            @SerializedName("tabId")
            private String tabId;
            /**
             * The key is spelled "labelVersionFalg" and has to stay that way to match the payload,
             * whatever the field is called.
             */
            @SerializedName("labelVersionFalg")
            private String labelVersionFlag;
            @SerializedName("size")
            private int size;
            /**
             * No getter exposes this list.
             */
            @SerializedName("videoLabelList")
            private List<Object> videoLabelList;

        public String getTabId() {
            return tabId;
        }

        public String getLabelVersionFlag() {
            return labelVersionFlag;
        }

        public int getSize() {
            return size;
        }
    }

}
