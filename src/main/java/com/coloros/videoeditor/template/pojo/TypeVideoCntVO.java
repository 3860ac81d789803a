/*
 * Pairs a video type code with a count, either built through the constructor or read by Gson from
 * the JSON keys "videoType" and "count".
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 不同类型视频的视频数量信息
 */
public class TypeVideoCntVO {

    /**
     * videoType为0，表示模板
     */
    public final static int TYPE_TEMPLATE = 0;

    /**
     * videoType为1，表示拍摄教程
     */
    public final static int TYPE_TUTORIAL = 1;
    /**
     * videoType为2：点赞数
     */
    public final static int TYPE_LIKE = 2;
    /**
     * videoType为3：素材视频资源
     */
    public final static int TYPE_RESOURCES = 3;

    /**
     * The TYPE_ constants above name the values 0 to 3, but the constructor and setter accept any
     * int.
     */
    @SerializedName("videoType")
    private int mVideoType;

    @SerializedName("count")
    private long mCount;

    /**
     * Because there is no no-argument constructor, Gson creates instances without calling this
     * one, so deserialized fields come only from the JSON.
     */
    public TypeVideoCntVO(int videoType, long count) {
        this.mVideoType = videoType;
        this.mCount = count;
    }

    /**
     * The accessors are named Type, while the JSON key and the field say videoType.
     */
    public int getType() {
        return mVideoType;
    }

    public void setType(int type) {
        this.mVideoType = type;
    }

    public long getCount() {
        return mCount;
    }

    public void setCount(long count) {
        this.mCount = count;
    }

    @Override
    public String toString() {
        return "TypeVideoCntVO{" +
                "mType = " + mVideoType +
                "', mCount = " + mCount +
                '}';
    }
}
