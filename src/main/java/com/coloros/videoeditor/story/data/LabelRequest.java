/*
 * Gson request body for a label query. Only labels has a getter. The other fields keep the
 * defaults set here: requiredDate and isQueryMostTime are 0, sex and location are -1,
 * recommendType is 3, and the three range arrays are null.
 */
package com.coloros.videoeditor.story.data;

import com.google.gson.annotations.SerializedName;

/**
 * Entity for labels request
 */
public class LabelRequest {

    @SerializedName("label")
    private int[] labels;

    @SerializedName("requiredDate")
    private int requiredDate = 0;

    @SerializedName("ageRange")
    private float[] ageRange = null;

    @SerializedName("screenRatioRange")
    private float[] screenRatioRange = null;

    @SerializedName("sex")
    private int sex = -1;

    @SerializedName("location")
    private int location = -1;

    @SerializedName("isQueryMostTime")
    private int isQueryMostTime = 0;

    @SerializedName("faceNumRange")
    private float[] faceNumRange = null;

    @SerializedName("recommendType")
    private int recommendType = 3;

    public int[] getLabels() {
        return labels;
    }
}
