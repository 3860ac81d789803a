package com.coloros.videoeditor.template.pojo;

/**
 * Feed item base holding a type (mType is public and also reachable through the accessors) and
 * the tag accessors that VideoFeedVO overrides with its own fields.
 */
public class BaseVideoFeedVO {
    public int mType;
    private transient String mTag;
    private transient String mTagUrl;
    private transient String mTagId;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTagUrl() {
        return mTagUrl;
    }

    public void setTagUrl(String tagUrl) {
        mTagUrl = tagUrl;
    }

    public String getTagId() {
        return mTagId;
    }

    public void setTagId(String tagId) {
        mTagId = tagId;
    }
}
