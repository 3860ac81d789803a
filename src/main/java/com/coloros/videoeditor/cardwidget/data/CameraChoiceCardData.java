/*
 * Desktop card payload for a camera-choice memory. It adds a cover file type, the memory shown and
 * an image URL to the base card fields.
 */
package com.coloros.videoeditor.cardwidget.data;

import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.google.gson.annotations.SerializedName;

public class CameraChoiceCardData extends BaseDesktopCardData{
    @SerializedName("coverFileType")
    public int coverFileType;

    @SerializedName("memoryData")
    public MemoryData memoryData;

    @SerializedName("imageUrl")
    public String imageUrl;

    /**
     * Appends after the base text and ends with a newline, unlike the template feed card.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\nmCoverFileType:");
        sb.append(coverFileType);
        sb.append("\nmMemoryData:");
        sb.append(memoryData);
        sb.append("\nmImageUrl:");
        sb.append(imageUrl);
        sb.append("\n");
        return sb.toString();
    }
}
