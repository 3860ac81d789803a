/*
 * Gson builds this record for one narrator caption: names in three languages, two text rows each
 * with its own font size, two file paths, start time and duration, size, order and a type. Every
 * field is private and has no setter, so its values come only from deserialization, and a key
 * missing from the JSON leaves null for strings and 0 for numbers. The JSON keys do not always
 * match the getter names: subtitleType is read through getCaptionType, subtitleId through
 * getCaptionId and subtitleOrder through getCaptionPosition.
 */
package com.coloros.videoeditor.music.data.base;

import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

public class NarratorCaptionBean extends BaseResourceBean {
    @SerializedName("zhName")
    private String zhName;
    @SerializedName("chName")
    private String chName;
    @SerializedName("enName")
    private String enName;
    @SerializedName("firstRow")
    private String firstRow;
    @SerializedName("secondRow")
    private String secondRow;
    @SerializedName("fontSize1")
    private float fontSize1;
    @SerializedName("fontSize2")
    private float fontSize2;
    @SerializedName("subtitleId")
    private String subtitleId;
    @SerializedName("filePath1")
    private String filePath1;
    @SerializedName("filePath2")
    private String filePath2;
    @SerializedName("downloadFilePath")
    private String  downloadFilePath;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("duration")
    private long duration;
    @SerializedName("fileSize")
    private long fileSize;
    @SerializedName("subtitleOrder")
    private long subtitleOrder;
    @SerializedName("subtitleType")
    private int captionType;



    public String getZhName() {
        return zhName;
    }

    public String getChName() {
        return chName;
    }

    public String getEnName() {
        return enName;
    }

    public String getFirstRow() {
        return firstRow;
    }

    public String getSecondRow() {
        return secondRow;
    }

    public String getFilePath1() {
        return filePath1;
    }

    public String getFilePath2() {
        return filePath2;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public float getFontSize1() {
        return fontSize1;
    }

    public float getFontSize2() {
        return fontSize2;
    }

    /**
     * Returns the value read from the subtitleId key; it is a String, so ids are kept as text and
     * compared as text.
     */
    public String getCaptionId() {
        return subtitleId;
    }

    public int getCaptionType() {
        return captionType;
    }

    /**
     * The caption's place in the narrator's caption order.
     */
    public long getCaptionPosition() {
        return subtitleOrder;
    }

}
