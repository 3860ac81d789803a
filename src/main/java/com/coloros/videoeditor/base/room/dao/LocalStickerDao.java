/*
 * Declares Room reads on the LocalSticker table: one row by _id, which is null when none matches,
 * all rows, and the row count. Write methods come from BaseDao.
 */
package com.coloros.videoeditor.base.room.dao;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Query;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;

import java.util.List;

@Dao
public interface LocalStickerDao extends BaseDao<LocalStickerEntity> {

    @Nullable
    @Query("SELECT * FROM LocalSticker where _id = :id")
    LocalStickerEntity getById(int id);

    @Nullable
    @Query("SELECT * FROM LocalSticker")
    List<LocalStickerEntity> getAll();

    @Query("SELECT count(*) FROM LocalSticker")
    int count();

}
