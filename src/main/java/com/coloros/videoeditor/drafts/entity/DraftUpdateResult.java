/*
 * Result of a draft parse or check: the entity, held through ProjectUpdateResult, plus an action
 * name, status flags and a string-keyed map of extra objects. The loader stores parsed objects in
 * the extras under keys such as "draft_project", "draft_ai_captions_cache" and
 * "draft_story_cache". It reads them back by the same keys when comparing, merging into a
 * DraftInfo or saving.
 */
package com.coloros.videoeditor.drafts.entity;

import com.coloros.videoeditor.base.editorproject.ProjectUpdateResult;
import com.coloros.videoeditor.story.data.BaseProjectEntity;

import java.util.HashMap;

public class DraftUpdateResult<T extends BaseProjectEntity> extends ProjectUpdateResult<T, DraftParseParam> implements Cloneable {

    /**
     * Extras map. Null values are never stored, so an absent key and a null put both read back as
     * null.
     */
    private HashMap<String, Object> extras = new HashMap<>();
    /**
     * The loader compares this name: "draft_action_parse" results are diffed in needUpdate, and
     * "draft_action_check" is the name used for check results.
     */
    private String actionName = "";
    private boolean invalid = false;
    private boolean cacheHit = false;
    private boolean networkUpdated = false;
    private boolean resourceMissing = false;
    private boolean captionChanged = false;
    private boolean storyChanged = false;
    private boolean saveRequired = false;

    /**
     * Only read in this class; it starts false and has no setter here.
     */
    private boolean completed = false;

    public boolean isSaveRequired() {
        return saveRequired;
    }

    public void setSaveRequired(boolean required) {
        saveRequired = required;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isCacheHit() {
        return cacheHit;
    }

    public void setCacheHit(boolean cacheHit) {
        this.cacheHit = cacheHit;
    }

    public boolean isNetworkUpdated() {
        return networkUpdated;
    }

    public void setNetworkUpdated(boolean networkUpdated) {
        this.networkUpdated = networkUpdated;
    }

    public boolean isResourceMissing() {
        return resourceMissing;
    }

    public void setResourceMissing(boolean resourceMissing) {
        this.resourceMissing = resourceMissing;
    }

    public boolean isCaptionChanged() {
        return captionChanged;
    }

    public void setCaptionChanged(boolean captionChanged) {
        this.captionChanged = captionChanged;
    }

    public boolean isStoryChanged() {
        return storyChanged;
    }

    public void setStoryChanged(boolean storyChanged) {
        this.storyChanged = storyChanged;
    }


    /**
     * 构建返回对象
     *
     * @param entity     草稿实体
     * @param actionName 动作名称
     */
    public DraftUpdateResult(T entity, String actionName) {
        super(entity);
        this.actionName = actionName;
    }

    /**
     * 返回草稿处理后的动作名称
     */
    public String getActionName() {
        return actionName;
    }


    /**
     * 添加自定义数据
     */
    public void putExtra(String key, Object value) {
        // Null values are dropped, so putting null does not clear an earlier value for the same
        // key.
        if (value != null) {
            extras.put(key, value);
        }
    }

    /**
     * 获取自定义数据
     */
    public Object getExtra(String key) {
        // Returns the stored object, or null when the key is absent.
        Object content = extras.get(key);
        if (content != null) {
            return content;
        }
        return null;
    }


}
