/*
 * Serializable holder for a material task id, which stays 0 until set; the field is protected so
 * that subclasses can reach it.
 */
package com.coloros.videoeditor.editor.pojo;

import java.io.Serializable;

public class TaskDecoratorInfo implements Serializable {
    protected long mMaterialTaskId;

    public long getMaterialTaskId() {
        return this.mMaterialTaskId;
    }

    public void setMaterialTaskId(long materialTaskId) {
        this.mMaterialTaskId = materialTaskId;
    }
}
