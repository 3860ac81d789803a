/*
 * Holds a DAO and, when migrate() is called, passes it to the subclass's onMigrate hook, doing
 * nothing while the DAO is null.
 */
package com.coloros.common.room;

import com.coloros.common.room.dao.BaseDao;

/**
 * dao migrate adapter
 *
 */
public abstract class BaseDaoMigrateAdapter<T extends BaseDao> {
    private T dao;

    public BaseDaoMigrateAdapter(T dao) {
        this.dao = dao;
    }

    public void migrate() {
        if (dao == null) {
            return;
        }
        onMigrate(dao);
    }

    protected abstract void onMigrate(T dao);
}
