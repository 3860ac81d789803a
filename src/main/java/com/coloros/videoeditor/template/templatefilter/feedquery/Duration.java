/*
 * Gson model for one duration filter option built from the durationInterval, name and isClick
 * keys. Interval and name stay as parsed, while setClicked can change the clicked value; toString
 * labels fields with their JSON key names.
 */
package com.coloros.videoeditor.template.templatefilter.feedquery;

import com.google.gson.annotations.SerializedName;

public class Duration {
    @SerializedName(value = "durationInterval")
    private String durationInterval;
    @SerializedName(value = "name")
    private String durationName;
    @SerializedName(value = "isClick")
    private int clicked;

    public int getClicked() {
        return clicked;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }

    public String getDurationInterval() {
        return durationInterval;
    }

    public String getDurationName() {
        return durationName;
    }

    @Override
    public String toString() {
        return "Duration{" +
                "durationInterval='" + durationInterval + '\'' +
                ", name='" + durationName + '\'' +
                ", isClick=" + clicked +
                '}';
    }
}
