/*
 * Gson-mapped group that pairs a "typeOrder" integer with the "videoFeedList" array, each element
 * parsed as a VideoInfo.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TemplateBean implements Serializable{
    @SerializedName("typeOrder")
    private int mTypeOrder;
    @SerializedName("videoFeedList")
    private List<VideoInfo> mVideoFeedList;

    public int getTypeOrder() {
        return mTypeOrder;
    }

    public void setTypeOrder(int typeOrder) {
        mTypeOrder = typeOrder;
    }

    /**
     * Gson binds through the annotated field, not through these m-prefixed accessor names, so
     * renaming the accessors does not change parsing.
     */
    public List<VideoInfo> getmVideoFeedList() {
        return mVideoFeedList;
    }

    public void setmVideoFeedList(List<VideoInfo> mVideoFeedList) {
        this.mVideoFeedList = mVideoFeedList;
    }
}
