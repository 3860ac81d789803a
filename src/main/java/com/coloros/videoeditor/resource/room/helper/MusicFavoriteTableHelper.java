/*
 * Reads and removes music favorite rows through a DAO from the shared resource database. One
 * lazily created instance holds that DAO. The queries return null after a logged exception. The
 * delete returns nothing, so a failed delete shows up only in the log.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.MusicFavoriteDao;
import com.coloros.videoeditor.resource.room.entity.MusicFavoriteEntity;

import java.util.List;

/**
 * 音乐收藏表相关操作
 **/
public class MusicFavoriteTableHelper extends AbsTableHelper<MusicFavoriteEntity, MusicFavoriteDao> {
    private static volatile MusicFavoriteTableHelper instance = null;

    public static MusicFavoriteTableHelper getInstance() {
        // This is double-checked locking on the class. The volatile field makes the unlocked first
        // read safe.
        if (instance == null) {
            synchronized (MusicFavoriteTableHelper.class) {
                if (instance == null) {
                    instance = new MusicFavoriteTableHelper();
                }
            }
        }
        return instance;
    }

    private MusicFavoriteTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().musicFavoriteDao();
    }

    /**
     *获取所有收藏
     *@return 收藏表
     */
    public List<MusicFavoriteEntity> getAllFavorites() {
        try {
            return dao.getAllFavorites();
        } catch (Exception e) {
            Debugger.logError("MusicFavoriteTableHelper", "getAll e:" + e);
        }
        return null;
    }

    /**
     * 删除某一项收藏
     * 同步操作
     * @param songId 收藏ID
     */
    public void deleteFavoriteBySongId(int songId) {
        try {
            // There is no return value, so the caller cannot see whether a row was removed or the
            // call failed.
            dao.deleteById(songId);
        } catch (Exception e) {
            Debugger.logError("MusicFavoriteTableHelper", "deleteBySongId e:" + e);
        }
    }

    /**
     * 获取某一项收藏
     * @param songId 收藏ID
     * @return 收藏
     */
    public List<MusicFavoriteEntity> getFavoritesBySongId(int songId) {
        try {
            // This passes songId straight to the DAO query. Null means that call threw.
            return dao.getFavoritesByType(songId);
        } catch (Exception e) {
            Debugger.logError("MusicFavoriteTableHelper", "getFavoriteMusicBySongId e:" + e);
        }
        return null;
    }
}
