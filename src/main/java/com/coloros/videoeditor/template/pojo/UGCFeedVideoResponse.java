/*
 * Holds one page of a user-generated video feed as parsed by Gson: the feed entries plus the
 * numeric number, sum and offset values from the response. It is read-only, since it exposes
 * getters only.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UGCFeedVideoResponse {

    @SerializedName(value = "feedList")
    private List<VideoFeedVO> mVideoFeedVOList;

    @SerializedName(value = "number")
    private int mNumber;
    @SerializedName(value = "sum")
    private int mSum;
    @SerializedName(value = "offset")
    private int mOffset;

    public List<VideoFeedVO> getVideoFeedVOList() {
        return mVideoFeedVOList;
    }

    public int getNumber() {
        return mNumber;
    }

    public int getSum() {
        return mSum;
    }

    public int getOffset() {
        return mOffset;
    }
}
