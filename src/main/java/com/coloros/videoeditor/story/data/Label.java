package com.coloros.videoeditor.story.data;

import com.google.gson.annotations.SerializedName;

/**
 * Labels for clip
 */
public class Label {

    @SerializedName("label")
    public int label; // Detect label
    /**
     * getMainLabel compares this value to pick the most confident label.
     */
    @SerializedName("confidenceValue")
    public float confidenceValue; // Detect label confidence value
}
