/*
 * Gson model for one feed tab, read from the id, name and isClick keys. Only clicked has a setter,
 * so id and name stay as parsed, and a missing isClick leaves clicked at 0.
 */
package com.coloros.videoeditor.template.templatefilter.feedquery;

import com.google.gson.annotations.SerializedName;

public class Tab {
    @SerializedName(value = "id")
    private String tabId;
    @SerializedName(value = "name")
    private String tabName;
    @SerializedName(value = "isClick")
    private int clicked;

    public int getClicked() {
        return clicked;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }

    public String getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }

    @Override
    public String toString() {
        return "Tab{" +
                "id='" + tabId + '\'' +
                ", name='" + tabName + '\'' +
                ", isClick=" + clicked +
                '}';
    }
}
