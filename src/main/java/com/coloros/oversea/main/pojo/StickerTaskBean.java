/*
 * A plain holder of three task lists: finished tasks and all tasks as TaskEntity, plus lock tasks
 * as LockTaskBean. It has no @SerializedName bindings, and each setter keeps the caller's list
 * reference, so later changes to that list show through the getters. Java serialization of this
 * object succeeds only if the stored lists and their elements are themselves serializable.
 */
package com.coloros.oversea.main.pojo;

import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.video.data.LockTaskBean;

import java.io.Serializable;
import java.util.List;

public class StickerTaskBean implements Serializable{

    private List<TaskEntity> mEndTasks;
    private List<TaskEntity> mAllTasks;
    private List<LockTaskBean> mLockTasks;

    public List<LockTaskBean> getLockTasks() {
        return mLockTasks;
    }

    public void setLockTasks(List<LockTaskBean> lockTasks) {
        mLockTasks = lockTasks;
    }

    public List<TaskEntity> getEndTasks() {
        return mEndTasks;
    }

    public void setEndTasks(List<TaskEntity> endTasks) {
        mEndTasks = endTasks;
    }

    public List<TaskEntity> getAllTasks() {
        return mAllTasks;
    }

    public void setAllTasks(List<TaskEntity> allTasks) {
        mAllTasks = allTasks;
    }
}
