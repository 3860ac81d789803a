/*
 * Base for per-module initialization. Subclasses receive the application when constructed, may
 * raise priority, and implement init. ModuleLifecycleManager then calls init in priority order.
 */
package com.coloros.common.lifecycle;

import com.coloros.common.base.BaseApplication;

/**
 * 模块的生命周期，主要用于模块之间的解耦,与生命周期管理类ModuleLifecycleManager结合使用
 * 使用过程（重要）：
 * 1、每个module单独使用方式，继承此类并实现init方法，在具体初始化方法中调用
 * 2、如果多个moudle之间存在互相依赖问题，则需要利用ModuleLifecycleManager[注册、初始化]生命周期
 * 3、如果存在顺序问题，则使用ModuleLifecycleManager[优先级]进行管理初始化顺序。
 */
public abstract class ModuleLifecycle {
    /**
     * 初始化优先级
     * 1.在具体的ModuleLifecycle中设置priority属性，默认0；数值越大越优先初始化
     * 2.相同优先级的，按注册顺序初始化
     */
    protected int priority = 0;
    protected BaseApplication application;

    /**
     * The application is kept as passed, for subclasses to use later inside init.
     */
    public ModuleLifecycle(BaseApplication application) {
        this.application = application;
    }

    /**
     * 具体初始化逻辑
     */
    public abstract void init();
}
