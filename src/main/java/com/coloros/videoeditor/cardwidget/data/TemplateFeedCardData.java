/*
 * Desktop card payload for a template feed item. It adds a cover file type, a feed id and an image
 * URL to the base card fields.
 */
package com.coloros.videoeditor.cardwidget.data;

import com.google.gson.annotations.SerializedName;

public class TemplateFeedCardData extends BaseDesktopCardData{
    @SerializedName("coverFileType")
    public int coverFileType;

    @SerializedName("feedId")
    public String feedId;

    @SerializedName("imageUrl")
    public String imageUrl;

    /**
     * Appends after the base text with no trailing newline.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\nmCoverFileType:");
        sb.append(coverFileType);
        sb.append("\nmFeedId:");
        sb.append(feedId);
        sb.append("\nmImageUrl:");
        sb.append(imageUrl);
        return sb.toString();
    }
}
