/*
 * Records one feed item's like change: the item, its original and current like state, an update
 * status code and a change count. Each value is a plain field set and read through accessors, and
 * none is derived here.
 */
package com.coloros.videoeditor.template.pojo;

import java.io.Serializable;

/**
 * 点赞的变化statues
 */
public class UpdateLikeListInfo implements Serializable {

    /** 无变化 */
    public static final int UPDATE_STATUS_NO = 0;
    /**
     * Status value for a change from not liked to liked, matching value 1 in the status comment
     * below.
     */
    public static final int UPDATE_STATUS_ADD = 1;
    /**
     * Status value for a change from liked to not liked, matching value 2.
     */
    public static final int UPDATE_STATUS_DEC = 2;

    /**
     * Java serialization of this object also writes this field, so the VideoFeedVO instance it
     * holds must itself be serializable for that to succeed.
     */
    private VideoFeedVO mVideoFeedVO;

    /**
     * status 状态类型 1：原来的不喜欢改成喜欢 2：原来的喜欢改成不喜欢
     */
    private int mUpdateStatus = 0;
    /**
     * 点赞状态
     */
    private boolean mLikeStatus;
    /**
     * Starts at 0 and changes only through setChangeTime, because this class never updates it
     * itself.
     */
    private int mChangeTime = 0;

    /**
     * 原始状态
     */
    private boolean mOriginalLikeStatus;

    public VideoFeedVO getVideoFeedVO() {
        return mVideoFeedVO;
    }

    public void setVideoFeedVO(final VideoFeedVO videoFeedVO) {
        mVideoFeedVO = videoFeedVO;
    }

    public int getUpdateStatus() {
        return mUpdateStatus;
    }

    public void setUpdateStatus(final int updateStatus) {
        this.mUpdateStatus = updateStatus;
    }

    public boolean isLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(final boolean likeStatus) {
        this.mLikeStatus = likeStatus;
    }

    public int getChangeTime() {
        return mChangeTime;
    }

    public void setChangeTime(final int changeTime) {
        this.mChangeTime = changeTime;
    }

    public boolean isOriginalLikeStatus() {
        return mOriginalLikeStatus;
    }

    public void setOriginalLikeStatus(final boolean originalLikeStatus) {
        this.mOriginalLikeStatus = originalLikeStatus;
    }
}
