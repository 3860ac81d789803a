/*
 * Declares the Room database for desktop cards and exposes its single card DAO.
 */
package com.coloros.videoeditor.cardwidget.database;

import androidx.room.RoomDatabase;

/**
 * 表单的数据库
 */
public abstract class DeskTopDataBase extends RoomDatabase {
    public abstract DesktopCardDao getDesktopCardDao();
}
