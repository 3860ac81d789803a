/*
 * Declares the Room database that serves the SDK configuration and resource DAOs through its two
 * abstract getters.
 */
package com.coloros.common.room.database;

import androidx.room.RoomDatabase;

import com.coloros.common.room.dao.SDKConfigDao;
import com.coloros.common.room.dao.SDKResourceDao;

public abstract class SDKConfigDatabase extends RoomDatabase {
    public abstract SDKConfigDao getSdkConfigDao();
    public abstract SDKResourceDao getSdkResourceDao();
}
