/*
 * Gson target for one caption template entry from the template service. The repository copies it
 * into a CaptionTemplateEntity, turning filePath into the download URL and categoryList into JSON
 * text.
 */
package com.coloros.videoeditor.captiontemplate.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 字幕模板列表bean
 */
public class CaptionTemplateBean {
    @SerializedName("id")
    private int id;

    @SerializedName("position")
    private int position;

    /**
     * Ids of the categories this template belongs to. They are stored in the database row as JSON
     * text, not as a list.
     */
    @SerializedName("categoryList")
    private List<Integer> categoryList;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("iconPath")
    private String iconPath;

    @SerializedName("duration")
    private long duration;

    /**
     * Compared as plain text with the stored row's value to decide whether a downloaded copy is
     * out of date, so any difference counts, not only a later time.
     */
    @SerializedName("updateTime")
    private String updateTime;

    @SerializedName("status")
    private int status;

    @SerializedName("createTime")
    private String createTime;

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public List<Integer> getCategoryList() {
        return categoryList;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public long getDuration() {
        return duration;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
