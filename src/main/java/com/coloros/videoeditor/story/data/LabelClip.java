/*
 * Media clip with detection labels, filled from JSON by Gson using the serialized names on its
 * fields. Subclasses add only getType, which says whether the clip is an image or a video.
 * getMainLabel uses the supplied main label if there is one; otherwise it picks the most confident
 * label from labelList and caches it in mainLabel, so toString and later calls reuse that result.
 */
package com.coloros.videoeditor.story.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A clip with label
 */
public abstract class LabelClip {

    /**
     * Type codes that go into the adapter's "type" wrapper field: 2 for images and 4 for videos.
     */
    public static final int TYPE_IMAGE = 0x2;
    public static final int TYPE_VIDEO = 0x4;
    @SerializedName("filePath")
    public String filePath;
    @SerializedName("originalFilePath")
    public String originalFilePath;
    @SerializedName("mediaId")
    public long mediaId;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("duration")
    public long duration;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("dataTaken")
    public long dataTaken;
    @SerializedName("mainLabel")
    private Label mainLabel;
    @SerializedName("labelList")
    private ArrayList<Label> labelList;
    @SerializedName("humanInfoList")
    private ArrayList<Object> humanInfoList;

    public abstract int getType();

    /**
     * Scans only when mainLabel is null and labelList has items, and keeps the first label with
     * the strictly highest confidence. For example, confidences 0.4, 0.9 and 0.9 pick the second
     * label. The pick is stored, so later changes to labelList do not change it. Returns null when
     * both mainLabel and labelList are null, or when the list is empty.
     */
    public Label getMainLabel() {
        if (mainLabel == null) {
            if (labelList != null && labelList.size() > 0) {
                for (Label label : labelList) {
                    if (mainLabel == null) {
                        mainLabel = label;
                    } else {
                        if (label.confidenceValue > mainLabel.confidenceValue) {
                            mainLabel = label;
                        }
                    }
                }
            }
        }
        return mainLabel;
    }

    @Override
    public String toString() {
        // Calls getMainLabel, which can set mainLabel as a side effect. The confidence part prints
        // null when there is no main label.
        return "LabelClip{" +
                "mOriginalFilePath='" + originalFilePath + '\'' +
                ", mWidth=" + width +
                ", mHeight=" + height +
                ", mDuration=" + duration +
                ", mStartTime=" + startTime +
                ", mEndTime=" + endTime +
                ", mDateTaken=" + dataTaken +
                ", mMainLabel=" + getMainLabel() +
                ", mainLabel value=" + ((getMainLabel() != null) ? getMainLabel().confidenceValue : null) +
                '}';
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes show up in this clip.
     */
    public ArrayList<Label> getLabelList() {
        return labelList;
    }
}
