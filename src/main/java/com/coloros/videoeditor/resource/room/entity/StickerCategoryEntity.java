/*
 * Extends the effect category bean with a sticker position, subscript type, task id and task icon
 * flag. It reports the inherited mCategoryId as its identity for DbSyncUtils.DataIdentity.
 */
package com.coloros.videoeditor.resource.room.entity;

import com.coloros.common.utils.DbSyncUtils;

public class StickerCategoryEntity extends EffectCategoryEntity implements DbSyncUtils.DataIdentity<Integer> {

    private int mPosition = 0;
    private int mSubscriptType;
    private long mTaskId;
    /**
     * Defaults to StickerEntity.SHOW_TASK_ICON, which is 0, the same value as an unset int.
     */
    private int mIsShowTaskIcon = StickerEntity.SHOW_TASK_ICON;

    /**
     * 贴纸位置
     *
     * @return mPosition
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * 设置贴纸位置
     *
     * @param position int
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getSubscriptType() {
        return mSubscriptType;
    }

    public void setSubscriptType(int subscriptType) {
        this.mSubscriptType = subscriptType;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        this.mTaskId = taskId;
    }

    public int getIsShowTaskIcon() {
        return mIsShowTaskIcon;
    }

    public void setIsShowTaskIcon(int showTaskIcon) {
        mIsShowTaskIcon = showTaskIcon;
    }

    /**
     * Returns the primary key value
     *
     * @return the primary key value
     */
    @Override
    public Integer getIdentity() {
        // Autoboxes the int mCategoryId, so the key is the category id rather than any row id.
        return this.mCategoryId;
    }
}
