/*
 * Gson-mapped title, cover Uri and position shared by all desktop card payloads. The camera-choice
 * and template-feed cards extend its toString text.
 */
package com.coloros.videoeditor.cardwidget.data;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class BaseDesktopCardData {
    @SerializedName("cardTitle")
    public String cardTitle;

    @SerializedName("imageCoverUri")
    public Uri coverUri;

    @SerializedName("currentPosition")
    public int currentPosition;

    /**
     * Labels use an m prefix unlike the field names, and each field after the first starts on a
     * new line.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BaseDesktopCardData:{mCardTitle:");
        sb.append(cardTitle);
        sb.append("\nmImageCoverUri:");
        sb.append(coverUri);
        sb.append("\nmCurrentPosition:");
        sb.append(currentPosition);
        return sb.toString();
    }
}
