/*
 * A read-only Gson model of upload limits. The two resolutions stay strings as received, while the
 * size, the durations in seconds and the word count are ints. Fields missing from the JSON keep
 * Java defaults, null for the resolutions and 0 for the ints, so a caller cannot tell a missing
 * limit from a zero one.
 */
package com.coloros.common.pojo.pictorial;

import com.google.gson.annotations.SerializedName;

/**
 * Description: Lehua 数据成员
 */

public class LehuaConfigEntity {

    /**
     * 支持的最小分辨率
     */
    @SerializedName("minResolution")
    private String minResolution;
    /**
     * 支持的最大分辨率
     */
    @SerializedName("maxResolution")
    private String maxResolution;
    /**
     * 支持的视频上传的最大大小
     */
    @SerializedName("maxVideoSize")
    private int maxVideoSize;
    /**
     * 支持的视频分享的最小时长，单位：s
     */
    @SerializedName("minVideoSec")
    private int minVideoSec;
    /**
     * 支持的视频分享的最大时长，单位：s
     */
    @SerializedName("maxVideoSec")
    private int maxVideoSec;
    /**
     * 单个动话支持的最大的文字数
     */
    @SerializedName("maxContentWords")
    private int maxContentWords;

    public String getMinResolution() {
        return minResolution;
    }

    public String getMaxResolution() {
        return maxResolution;
    }

    public int getMaxVideoSize() {
        return maxVideoSize;
    }

    public int getMinVideoSec() {
        return minVideoSec;
    }

    public int getMaxVideoSec() {
        return maxVideoSec;
    }

    public int getMaxContentWords() {
        return maxContentWords;
    }

    @Override
    public String toString() {
        // Int values are quoted too, so a maxVideoSec of 60 prints as mMaxVideoSec='60'.
        return "LehuaConfigEntity{" +
                "mMinResolution='" + minResolution + '\'' +
                ", mMaxResolution='" + maxResolution + '\'' +
                ", mMaxVideoSize='" + maxVideoSize + '\'' +
                ", mMinVideoSec='" + minVideoSec + '\'' +
                ", mMaxVideoSec='" + maxVideoSec + '\'' +
                ", mMaxContentWords='" + maxContentWords + '\'' +
                '}';
    }
}
