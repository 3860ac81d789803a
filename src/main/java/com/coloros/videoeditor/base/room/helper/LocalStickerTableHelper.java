/*
 * Lazily created single access point to the local sticker table. The private constructor takes the
 * DAO from the shared storage database. Each query wraps its DAO call so that any exception is
 * logged and turned into a fallback value instead of being thrown.
 */
package com.coloros.videoeditor.base.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.room.StorageDatabaseHelper;
import com.coloros.videoeditor.base.room.dao.LocalStickerDao;
import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;

import java.util.List;

/**
 * 我的贴纸数据库帮助类
 */
public class LocalStickerTableHelper extends AbsTableHelper<LocalStickerEntity, LocalStickerDao> {

    /**
     * Read outside the lock in getInstance; volatile stops a thread from seeing a half-built
     * instance.
     */
    private static volatile LocalStickerTableHelper instance; //volatile 修饰符能保证，如果对象被修改，其他线程能读到这个修改后的值

    /**
     * 獲取單例對象
     */
    public static LocalStickerTableHelper getInstance() {
        if (instance == null) {
            synchronized (LocalStickerTableHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a helper.
                if (instance == null) {
                    instance = new LocalStickerTableHelper();
                }
            }
        }
        return instance;
    }

    private LocalStickerTableHelper() {
        dao = StorageDatabaseHelper.getInstance().getDatabase().localStickerDao();
    }

    /**
     * 获取所有的贴纸工程
     */
    public List<LocalStickerEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("LocalStickerTableHelper", "getAll e:" + e);
        }
        // Null here means the query threw, so callers must handle null as well as an empty list.
        return null;
    }

    /**
     * 获取所有贴纸的个数
     */
    public int getCount() {
        try {
            return dao.count();
        } catch (Exception e) {
            Debugger.logError("LocalStickerTableHelper", "getCount e:" + e);
        }
        // Returns 0 on failure, which a caller cannot tell apart from an empty table.
        return 0;
    }

    /**
     * 根据贴纸ID获取本地贴纸
     */
    public LocalStickerEntity getEntityByStickerId(int stickerId) {
        try {
            return dao.getById(stickerId);
        } catch (Exception e) {
            Debugger.logError("LocalStickerTableHelper", "getEntityByStickerId e:" + e);
        }
        // Null when the lookup throws.
        return null;
    }



}
