package com.coloros.common;

/**
 * 数据迁移事件触发处理
 */
public interface IMigrateTrigger {

    /**
     * 包名升级后的数据迁移通知
     *
     * @param migrateState 迁移状态
     *                     1：当前版本低于旧版本，需要清除数据
     *                     2：不需要清除数据
     */
    public void onMigrate(int migrateState);
}
