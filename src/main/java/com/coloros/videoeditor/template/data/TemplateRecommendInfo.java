/*
 * Holds a template's recommendation settings, which Gson reads under the listed JSON keys. These
 * include the label requests, the point type and the recommended duration that
 * SplitSegmentsStrategy fills a track up to.
 */
package com.coloros.videoeditor.template.data;

import com.coloros.videoeditor.story.data.LabelRequest;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TemplateRecommendInfo {
    @SerializedName(value = "labelRequest")
    private ArrayList<LabelRequest> labelRequests;

    /**
     * Returned as read; a value of zero or less makes SplitSegmentsStrategy log an error but still
     * run.
     */
    @SerializedName(value = "duration")
    private long duration;

    @SerializedName(value = "confidenceValue")
    private float confidenceValue;

    @SerializedName(value = "pictureScore")
    private float pictureScore;

    @SerializedName(value = "storyCoverPath")
    private String storyCoverPath;

    @SerializedName(value = "pointType")
    private int pointType;

    @SerializedName(value = "singlePictureDuration")
    private long singlePictureDuration;

    public long getDuration() {
        return duration;
    }

    public ArrayList<LabelRequest> getLabelRequests() {
        return labelRequests;
    }

    /**
     * A point type of 0, which is also the value when the key is absent, is replaced by 1 and
     * stored. As a result, toString shows 0 only before the first call.
     */
    public int getPointType() {
        if (pointType == 0) {
            pointType = 1;
        }
        return pointType;
    }

    public long getSinglePictureDuration() {
        return singlePictureDuration;
    }

    @Override
    public String toString() {
        return "TemplateRecommendInfo{" +
                "mLabelRequestList=" + labelRequests +
                ", mDuration=" + duration  +
                ", mConfidenceValue=" + confidenceValue  +
                ", mPictureScore=" + pictureScore  +
                ", mStoryCoverPath='" + storyCoverPath + '\'' +
                ", mPointType=" + pointType  +
                ", mSinglePictureDuration=" + singlePictureDuration  +
                '}';
    }
}
