/*
 * Holds one effect category record: row id, category id, name, thumbnail and preview picture URLs,
 * and a material task id, with plain getters and setters. The fields are protected, so subclasses
 * can read and write them directly without going through the setters. toString leaves out
 * mMaterialTaskId, so log output does not show that value.
 */
package com.coloros.videoeditor.resource.room.entity;

public class EffectCategoryEntity {

    protected int mId;

    protected int mCategoryId;

    protected String mName;

    protected String mThumbnailUrl;

    protected String mPreviewPictureUrl;

    protected int mMaterialTaskId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public String getPreviewPictureUrl() {
        return mPreviewPictureUrl;
    }

    public void setPreviewPictureUrl(String previewPictureUrl) {
        this.mPreviewPictureUrl = previewPictureUrl;
    }

    public int getMaterialTaskId() {
        return mMaterialTaskId;
    }

    public void setMaterialTaskId(int materialTaskId) {
        this.mMaterialTaskId = materialTaskId;
    }

    @Override
    public String toString() {
        return "EffectCategoryEntity{" +
            "mId=" + mId +
            ", mCategoryId=" + mCategoryId +
            ", mName='" + mName + '\'' +
            ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
            ", mPreviewPictureUrl='" + mPreviewPictureUrl + '\'' +
            '}';
    }
}
