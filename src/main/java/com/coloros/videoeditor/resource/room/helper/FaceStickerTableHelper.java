/*
 * Finds a face sticker row by its int id through a DAO from the shared resource database. One
 * lazily created instance holds that DAO. A failed lookup is logged and returns null, the same
 * value as a missing sticker.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.FaceStickerDao;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;

/**
 * 人脸贴纸表相关操作
 **/
public class FaceStickerTableHelper extends AbsTableHelper<FaceStickerEntity, FaceStickerDao> {
    private static volatile FaceStickerTableHelper instance = null;

    public static FaceStickerTableHelper getInstance() {
        // The second null check, inside the lock, keeps a racing thread from building a second
        // helper. The volatile field covers the first, unlocked read.
        if (instance == null) {
            synchronized (FaceStickerTableHelper.class) {
                if (instance == null) {
                    instance = new FaceStickerTableHelper();
                }
            }
        }
        return instance;
    }

    private FaceStickerTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().faceStickerDao();
    }

    /**
     * 通过ID找到对应的贴纸
     * @param id ID
     * @return 贴纸样式
     */
    public FaceStickerEntity getStickerById(int id) {
        try {
            return dao.getById(id);
        } catch (Exception e) {
            Debugger.logError("FaceStickerTableHelper", "getEntityByStickerId e:" + e);
        }
        return null;
    }
}
