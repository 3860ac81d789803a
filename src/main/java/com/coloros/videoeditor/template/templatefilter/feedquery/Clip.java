/*
 * Gson model for one clip-length filter option, read from the clipInterval, name and isClick JSON
 * keys; only clicked has a setter, so it is the one field that can change after parsing, and
 * toString labels fields with the JSON key names.
 */
package com.coloros.videoeditor.template.templatefilter.feedquery;

import com.google.gson.annotations.SerializedName;

public class Clip {
    @SerializedName(value = "clipInterval")
    private String clipInterval;
    @SerializedName(value = "name")
    private String clipName;
    @SerializedName(value = "isClick")
    private int clicked;

    public int getClicked() {
        return clicked;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }

    public String getClipInterval() {
        return clipInterval;
    }

    public String getClipName() {
        return clipName;
    }

    @Override
    public String toString() {
        return "Clip{" +
                "clipInterval='" + clipInterval + '\'' +
                ", name='" + clipName + '\'' +
                ", isClick=" + clicked +
                '}';
    }
}
