/*
 * Replaces VideoFeedVO's material id and type accessors with versions backed by this subclass's
 * own private fields. Calls made through a VideoFeedVO reference therefore read and write these
 * fields.
 */
package com.coloros.videoeditor.template.pojo;

public class VideoFeedSpecialVO extends VideoFeedVO {
    private String mMaterialId;
    private int mMaterialType;

    @Override
    public int getMaterialType() {
        return mMaterialType;
    }

    @Override
    public void setMaterialType(final int materialType) {
        mMaterialType = materialType;
    }

    @Override
    public String getMaterialId() {
        return mMaterialId;
    }

    @Override
    public void setMaterialId(final String materialId) {
        mMaterialId = materialId;
    }
}
