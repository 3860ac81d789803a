package com.coloros.common.networklib.base.task;

import java.util.concurrent.Callable;

/**
 * Description : 任务
 * <T> 任务执行结果的类型
 */
public interface ITask<T> extends Callable<T> {
}
