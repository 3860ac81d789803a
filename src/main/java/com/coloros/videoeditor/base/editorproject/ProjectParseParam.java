package com.coloros.videoeditor.base.editorproject;

import com.coloros.videoeditor.story.data.BaseProjectEntity;

/**
 * 工程解析参数
 */
public abstract class ProjectParseParam<Entity extends BaseProjectEntity> {
    private Entity entity = null;
    /**
     * parseType is private and never assigned after this, so getParseType always returns -1.
     */
    private int parseType = -1;

    /**
     * 构造函数
     *
     * @param entity 工程实体
     */
    public ProjectParseParam(Entity entity) {
        this.entity = entity;
    }

    /**
     * 获取工程实体
     *
     * @return 工程实体
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * 获取解析类型
     *
     * @return 解析类型
     */
    public int getParseType() {
        return parseType;
    }

    /**
     * 获取对应的key
     *
     * @return key
     */
    public abstract String getKey();
}
