/*
 * Holds a project entity fixed at construction, plus a parse parameter attached afterwards through
 * setParam; getParam returns null until setParam is called.
 */
package com.coloros.videoeditor.base.editorproject;

import com.coloros.videoeditor.story.data.BaseProjectEntity;

/**
 * 工程更新的结果
 */
public abstract class ProjectUpdateResult<Entity extends BaseProjectEntity, Param extends ProjectParseParam> {
    private Entity entity = null;
    private Param param;

    public ProjectUpdateResult(Entity entity) {
        this.entity = entity;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public Entity getEntity() {
        return entity;
    }
}
