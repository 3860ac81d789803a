/*
 * Declares the Room database used for app storage, with one abstract accessor per DAO for drafts,
 * cached local videos, local stickers and works; Room supplies the implementation, which
 * StorageDatabaseHelper builds and hands out.
 */
package com.coloros.videoeditor.base.room;

import androidx.room.RoomDatabase;

import com.coloros.videoeditor.base.room.dao.DraftDao;
import com.coloros.videoeditor.base.room.dao.LocalStickerDao;
import com.coloros.videoeditor.base.room.dao.VideoCacheDao;
import com.coloros.videoeditor.base.room.dao.WorksDao;

public abstract class StorageDatabase extends RoomDatabase {
    /**
     * DraftDao实例对象
     *
     * @return DraftDao对象
     */
    public abstract DraftDao draftDao();

    /**
     * 本地视频文件dao对象
     *
     * @return VideoCacheDao对象
     */
    public abstract VideoCacheDao videoCacheDao();

    /**
     * 本地贴纸Dao对象
     *
     * @return LocalStickerDao对象
     */
    public abstract LocalStickerDao localStickerDao();


    /**
     * 作品对象
     *
     * @return worksDao对象
     */
    public abstract WorksDao worksDao();
}
