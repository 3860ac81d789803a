/*
 * Adds draft settings to the shared project entity: version code, chosen resolution, template
 * info, draft type, completion flag, AI cache path, caption version and two integer flags, each
 * with a plain getter and setter. The cache key ties the project path to its last modified time,
 * and toString prints the draft fields and then the parent's own description.
 */
package com.coloros.videoeditor.editor.pojo.drafs;

import com.coloros.videoeditor.story.data.BaseProjectEntity;

public class BaseWorksOrDraftEntity extends BaseProjectEntity {
    // 草稿版本号
    private int draftVersionCode;
    // 当前工程选择的分辨率
    private String nodeSelectResolution;
    // 工程中存储的模板信息
    private String templateDraftInfo;
    // 草稿类型
    private int draftType;
    // 草稿是否已完成
    private boolean completed;
    // AI缓存路径
    private String aiCachePath;
    /**
     * Stored and returned as an int, though its getter is named isOversea.
     */
    private int oversea;
    private int aiTemplateEnterType;
    // caption style version the draft was saved with; 0 for the old caption styles
    private int captionVersion;

    public int getDraftVersionCode() {
        return draftVersionCode;
    }

    public void setDraftVersionCode(int mDraftVersionCode) {
        this.draftVersionCode = mDraftVersionCode;
    }

    public String getNodeSelectResolution() {
        return nodeSelectResolution;
    }

    public void setNodeSelectResolution(String nodeSelectResolution) {
        this.nodeSelectResolution = nodeSelectResolution;
    }

    public String getTemplateDraftInfo() {
        return templateDraftInfo;
    }

    public void setTemplateDraftInfo(String templateDraftInfo) {
        this.templateDraftInfo = templateDraftInfo;
    }

    public int getDraftType() {
        return draftType;
    }

    public void setDraftType(int draftType) {
        this.draftType = draftType;
    }

    public String getAiCachePath() {
        return aiCachePath;
    }

    public void setAiCachePath(String aiCachePath) {
        this.aiCachePath = aiCachePath;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Returns the raw int, so callers compare a number rather than test a boolean.
     */
    public int isOversea() {
        return oversea;
    }

    public void setOversea(int oversea) {
        this.oversea = oversea;
    }

    public int getAiTemplateEnterType() {
        return aiTemplateEnterType;
    }

    public void setAiTemplateEnterType(int aiTemplateEnterType) {
        this.aiTemplateEnterType = aiTemplateEnterType;
    }

    public int getCaptionVersion() {
        return captionVersion;
    }

    public void setCaptionVersion(int captionVersion) {
        this.captionVersion = captionVersion;
    }

    /**
     * Key of the draft's cover thumbnail: the project path with its last modified time, so a
     * draft saved again gets a new key.
     */
    public String getCacheKey() {
        // Example: project path "/drafts/p1" with last modified time 1234 gives the key
        // "/drafts/p1_1234".
        return getProjectPath() + "_" + getLastModifiedTime();
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names, and the parent's
        // toString is appended after the closing brace.
        return "BaseWorksOrDraftEntity{" +
                "mAICachePath='" + aiCachePath + '\'' +
                ", mIsCompleted=" + completed +
                ", mDraftType=" + draftType +
                ", mTemplateDraftInfo='" + templateDraftInfo + '\'' +
                ", mNodeSelectResolution='" + nodeSelectResolution + '\'' +
                ", mDraftVersionCode=" + draftVersionCode +
                ", mIsOversea=" + oversea +
                ", mAiTemplateEnterType=" + aiTemplateEnterType +
                "} " + super.toString();
    }
}
