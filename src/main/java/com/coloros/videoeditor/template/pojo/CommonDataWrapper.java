package com.coloros.videoeditor.template.pojo;

import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;

/**
 * 编辑数据的通用字段
 *
 */
public class CommonDataWrapper {
    //是否来自限时任务
    public boolean mIsFromLimitTask;
    //限时任务id
    public long mLimitTaskId;
    //任务装饰信息
    public TaskDecoratorInfo mTaskDecoratorInfo;
}
