/*
 * Extends the shared works-or-draft record with two story fields, a flag and a path, each set and
 * read through plain accessors; the text form wraps the parent's output and appends both fields.
 */
package com.coloros.videoeditor.base.room.entity;

import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;

/**
 * 未导出的工程数据：草稿箱数据实体类
 */
public class DraftEntity extends BaseWorksOrDraftEntity {

    private boolean mIsFromStory;

    private String mStoryPath;

    public boolean isFromStory() {
        return mIsFromStory;
    }

    public void setFromStory(boolean mIsFromStory) {
        this.mIsFromStory = mIsFromStory;
    }

    public String getStoryPath() {
        return mStoryPath;
    }

    public void setStoryPath(String mStoryPath) {
        this.mStoryPath = mStoryPath;
    }


    @Override
    public String toString() {
        // Puts the parent's toString output inside this class's braces ahead of the two story
        // fields.
        return "DraftEntity{" +
                "super=" + super.toString() +
                "mIsFromStory=" + mIsFromStory +
                ", mStoryPath='" + mStoryPath + '\'' +
                '}';
    }
}
