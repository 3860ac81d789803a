/*
 * Gson-mapped record of one caption animation read from template JSON. Only id, path and duration
 * have getters, while playType and durationType are filled by Gson but not exposed.
 */
package com.coloros.videoeditor.captiontemplate.strategy.data;

import com.google.gson.annotations.SerializedName;

public class Animation {

    @SerializedName("playType")
    private int playType;

    @SerializedName("id")
    private long id;

    @SerializedName("path")
    private String path;

    @SerializedName("duration")
    private long duration;

    @SerializedName("durationType")
    private int durationType;

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
