/*
 * Gson fills the private fields by their SerializedName keys. A key missing from the reply leaves
 * the int fields at 0 and the strings null, and there are no setters.
 */
package com.coloros.videoeditor.background.data;

import com.google.gson.annotations.SerializedName;

/**
 * A background picture as the web service describes it.
 */
public class BackgroundDataBean {

    @SerializedName("id")
    private int id;

    @SerializedName("url")
    private String url;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("order")
    private int order;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getOrder() {
        return order;
    }
}
