/*
 * Models a limit task by extending LockTaskBean with a progress count and an unlocked flag. Gson
 * maps both from the keys "currentCnt" and "isUnLock". transformTaskEntity builds an instance from
 * a Room TaskEntity by copying the shared task fields through setters. The two constants give a
 * participant-count cap and the suffix to show once that cap is reached.
 */
package com.coloros.videoeditor.limitTask;

import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.video.data.LockTaskBean;
import com.google.gson.annotations.SerializedName;

public final class LimitTaskInfo extends LockTaskBean {

    /**
     * 最大参与人数后缀字符
     */
    public static final String MAX_PARTICIPANTS_SUFFIX = "+";
    /**
     * 参与人数上限值
     */
    public static final long MAX_PARTICIPANTS_SUM = 9999999;


    /**
     * The JSON keys differ from the m-prefixed field names, so these annotations are what let Gson
     * fill the fields.
     */
    @SerializedName(value = "currentCnt")
    private int mCurrentCnt;
    @SerializedName(value = "isUnLock")
    private boolean mIsUnLock;

    /**
     * Returns null for a null entity. The entity's progress becomes currentCnt. A receive status
     * of exactly 1 marks the task unlocked, and any other value, for example 0 or 2, leaves it
     * locked.
     */
    public static LimitTaskInfo transformTaskEntity(TaskEntity taskEntity) {
        if (null == taskEntity) {
            return null;
        }

        LimitTaskInfo limitTaskInfo = new LimitTaskInfo();

        limitTaskInfo.setTaskType(taskEntity.getTaskType());
        limitTaskInfo.setResourceId(taskEntity.getResourceId());
        limitTaskInfo.setTaskEndTime(taskEntity.getTaskEndTime());
        limitTaskInfo.setTaskId(taskEntity.getTaskId());
        limitTaskInfo.setParticipantsSum(taskEntity.getParticipantsSum());
        limitTaskInfo.setTotalTrans(taskEntity.getTotalTrans());
        limitTaskInfo.setCurrentCnt(taskEntity.getProgress());
        limitTaskInfo.setTaskImgUrl(taskEntity.getTaskImgUrl());
        limitTaskInfo.setTaskVideoUrl(taskEntity.getTaskVideoUrl());
        limitTaskInfo.setUnLock(taskEntity.getReceiveStatus() == 1);

        return limitTaskInfo;
    }

    public int getCurrentCnt() {
        return mCurrentCnt;
    }

    public void setCurrentCnt(int currentCnt) {
        this.mCurrentCnt = currentCnt;
    }


    public boolean isUnLock() {
        return mIsUnLock;
    }

    public void setUnLock(boolean unLock) {
        this.mIsUnLock = unLock;
    }

    /**
     * transformTaskEntity copies no GIF url, so for objects built there mTaskGifUrl prints
     * whatever value LockTaskBean holds.
     */
    @Override
    public String toString() {
        return "LimitTaskInfo{" +
                "mCurrentCnt=" + mCurrentCnt +
                ", mIsUnLock=" + mIsUnLock +
                ", mTaskId=" + mTaskId +
                ", mTaskType=" + mTaskType +
                ", mResourceId=" + mResourceId +
                ", mTaskEndTime=" + mTaskEndTime +
                ", mTotalTrans=" + mTotalTrans +
                ", mParticipantsSum=" + mParticipantsSum +
                ", mTaskImgUrl='" + mTaskImgUrl + '\'' +
                ", mTaskVideoUrl='" + mTaskVideoUrl + '\'' +
                ", mTaskGifUrl='" + mTaskGifUrl + '\'' +
                '}';
    }
}
