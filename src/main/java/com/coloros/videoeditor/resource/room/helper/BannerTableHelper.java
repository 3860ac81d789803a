/*
 * Reads all rows of the banner table through a DAO that one lazily created instance takes from the
 * shared resource database. A failed query is logged and turned into null, so callers must handle
 * null as well as an empty list.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.BannerDao;
import com.coloros.videoeditor.resource.room.entity.BannerEntity;

import java.util.List;

/**
 * Banner表相关操作
 **/
public class BannerTableHelper extends AbsTableHelper<BannerEntity, BannerDao> {
    private static volatile BannerTableHelper instance = null;

    public static BannerTableHelper getInstance() {
        // This is double-checked locking on the class. The volatile field makes the unlocked first
        // check see only a completed helper.
        if (instance == null) {
            synchronized (BannerTableHelper.class) {
                if (instance == null) {
                    instance = new BannerTableHelper();
                }
            }
        }
        return instance;
    }

    private BannerTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().bannerDao();
    }

    public List<BannerEntity> getAllBanners() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("BannerTableHelper", "getAll e:" + e);
        }
        return null;
    }
}
