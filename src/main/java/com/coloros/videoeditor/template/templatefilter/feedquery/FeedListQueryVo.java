/*
 * Gson model for the feed filter query response, mapping tabList, clipList and durationList to
 * lists of Tab, Clip and Duration. A list stays null when its key is absent from the JSON, which
 * is why callers check getTabs for null.
 */
package com.coloros.videoeditor.template.templatefilter.feedquery;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedListQueryVo {
    @SerializedName(value = "tabList")
    private List<Tab> tabs;

    @SerializedName(value = "clipList")
    private List<Clip> clips;

    @SerializedName(value = "durationList")
    private List<Duration> durations;

    public List<Tab> getTabs() {
        return tabs;
    }

    public List<Clip> getClips() {
        return clips;
    }

    public List<Duration> getDurations() {
        return durations;
    }

    @Override
    public String toString() {
        return "FeedListQueryVo{" +
                "tabList=" + tabs +
                ", clipList=" + clips +
                ", durationList=" + durations +
                '}';
    }
}
