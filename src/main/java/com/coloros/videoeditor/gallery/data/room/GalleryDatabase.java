/*
 * Declares the Room database that exposes the story memory DAO.
 */
package com.coloros.videoeditor.gallery.data.room;

import androidx.room.RoomDatabase;

/**
 * 数据库简单封装
 */
public abstract class GalleryDatabase extends RoomDatabase {
    public abstract StoryMemoryDao getStoryMemoryDao();
}
