/*
 * Data row recording a module id with its create and update times.
 */
package com.heytap.nearx.track.internal.storage.data

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

@DbEntity(tableName = "track_module_ids")
data class ModuleIdData(

        var _id: Long = 0,

        @DbFiled
        var moduleId: Long = 0,

        @DbFiled
        var createTime: Long = 0,

        @DbFiled
        var updateTime: Long = 0
)
