package com.coloros.videoeditor.template.pojo;

/**
 * Feed item base holding a type; mType is public and also reachable through the accessors.
 */
public class BaseVideoFeedVO {
    public int mType;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
