/*
 * Abstract Room database type that OverseaMainPageDatabase_Impl extends with the schema for a
 * single table.
 */
package com.coloros.oversea.main.db;

import androidx.room.RoomDatabase;

public abstract class OverseaMainPageDatabase extends RoomDatabase {
}
