package com.coloros.common.networklib.db;

import androidx.room.RoomDatabase;

/**
 *@descri: 下载数据库
 **/
public abstract class  DownloadDb extends RoomDatabase {

}
