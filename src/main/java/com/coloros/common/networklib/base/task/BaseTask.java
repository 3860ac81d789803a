/*
 * Gives each task a string ID, a random UUID unless the caller supplies one, fixed after
 * construction.
 */
package com.coloros.common.networklib.base.task;

import java.util.UUID;

/**
 * <T> 任务执行结果的类型
 */
public abstract class BaseTask<T> implements ITask<T>{

    private final String taskId;

    public BaseTask() {
        this(UUID.randomUUID().toString());
    }

    public BaseTask(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
