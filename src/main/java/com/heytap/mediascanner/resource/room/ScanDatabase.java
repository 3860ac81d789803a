/*
 * Room database base type exposing the DAO for the labelEntity table.
 */
package com.heytap.mediascanner.resource.room;

import androidx.room.RoomDatabase;

import com.heytap.mediascanner.resource.room.dao.LabelDao;

public abstract class ScanDatabase extends RoomDatabase {
    public abstract LabelDao labelDao();
}
