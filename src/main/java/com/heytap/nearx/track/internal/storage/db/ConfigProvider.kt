/*
 * Acts as a cross-process request channel: callers write through update with a URI whose first two
 * path segments are a module id and a method name, and the ContentValues carry the payload plus a
 * callbackID. Query, insert, delete and getType do nothing. Each data method forwards to
 * TrackConfigDbMainIo, and its completion callback answers with a content change notification on
 * ConfigProviderURI/moduleId/methodName/callbackID/type/Base64(payload), which the caller
 * observes. update itself always returns 0, so results travel only through those notifications.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.utils.Base64Util
import com.heytap.nearx.track.internal.utils.DataTransformUtil

class ConfigProvider() : ContentProvider() {
    /**
     * Created lazily by the first request that uses it, not in onCreate.
     */
    private val mainIo: TrackConfigDbMainIo by lazy { TrackConfigDbMainIo() }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        val message = "ConfigProvider  update   Uri is $uri and value is $values "
        message.printLogForAnalysis("ProcessData")
        // For a URI ending in /42/queryModuleConfig, moduleId is "42" and methodName is
        // "queryModuleConfig"; a URI with fewer than two path segments throws here, before values
        // is checked.
        val moduleId = uri.pathSegments[0]
        val methodName = uri.pathSegments[1]
        // Null values return 0 without a notification, since the callbackID for the reply is read
        // from them.
        if (values == null) {
            return 0
        }
        // Method names not listed below fall through and do nothing.
        when (methodName) {
            "queryModuleIds" -> {
                ensureTrackInit()
                handleQueryModuleIds(moduleId, values)
            }

            "queryModuleConfig" -> {
                ensureTrackInit()
                // handleQueryModuleConfig parses the module id with toLong, so a non-numeric
                // segment throws there.
                handleQueryModuleConfig(moduleId, values)
            }

            "insertOrUpdateModuleConfig" -> {
                ensureTrackInit()
                handleModuleConfigUpdate(moduleId, values)
            }

            "insertOrUpdateModuleIdData" -> {
                ensureTrackInit()
                handleModuleIdDataUpdate(moduleId, values)
            }

            "bindTrackContext" -> {
                if (NearxTrackHelper.initialized) {
                    return 0
                }

                // Checked again under the lock so that concurrent binds call init only once; the
                // first caller's values become the track config, later binds are ignored, and no
                // notification is sent.
                synchronized(NearxTrackHelper) {
                    if (!NearxTrackHelper.initialized) {
                        if (context?.applicationContext != null) {
                            NearxTrackHelper.init(context!!.applicationContext as Application,
                                DataTransformUtil.valuesToTrackConfig(values))
                        }

                    }
                }
            }
        }

        return 0
    }

    private fun ensureTrackInit() {
        // Only records the application and does not call init.
        if (!NearxTrackHelper.initialized && context != null) {
            NearxTrackHelper.application = context as Application
        }
    }

    private fun handleModuleIdDataUpdate(moduleId: String, values: ContentValues) {
        DataTransformUtil.valuesToModuleIdData(values).run {
            mainIo.insertOrUpdateModuleIdData(this) {
                // Write calls pass no type, so the notified payload is the Base64 of "unknown".
                notifyModuleChange(moduleId, values, null, null, "insertOrUpdateModuleIdData")
            }
        }
    }

    /**
     * 处理数据持久化
     */
    private fun handleModuleConfigUpdate(moduleId: String, values: ContentValues) {
        DataTransformUtil.valuesToModuleConfig(values).run {
            mainIo.insertOrUpdateModuleConfig(this) {
                notifyModuleChange(moduleId, values, null, null, "insertOrUpdateModuleConfig")
            }
        }
    }

    /**
     * 处理查询moduleids
     */
    private fun handleQueryModuleIds(moduleId: String, values: ContentValues) {
        mainIo.queryModuleIds {
            // The set is turned into text with toString, so ids 1 and 2 give "[1, 2]".
            notifyModuleChange(moduleId, values, "Set", it, "queryModuleIds")
        }
    }

    /**
     * 处理查询模块配置
     */
    private fun handleQueryModuleConfig(moduleId: String, values: ContentValues) {
        // 查询数据库并通知结果
        mainIo.queryModuleConfig(moduleId.toLong()) {
            notifyModuleChange(moduleId, values, "ModuleConfig", it, "queryModuleConfig")
        }
    }

    /**
     * 统一通知变化
     */
    private fun notifyModuleChange(
        moduleId: String,
        values: ContentValues,
        type: String?,
        data: Any?,
        methodName: String,
    ) {
        // 序列化数据
        val jsonData = when (type) {
            "ModuleConfig" -> data?.let {
                // A null config, or any type other than ModuleConfig or Set, sends "unknown",
                // while a null Set sends "null"; the notification goes through
                // GlobalConfigHelper.application's resolver, not this provider's own context.
                DataTransformUtil.objectToJson(it)
            } ?: "unknown"

            "Set" -> "$data"
            else -> "unknown"
        }

        // 获取上下文并发送通知
        GlobalConfigHelper.application.contentResolver?.notifyChange(
            Uri.parse(
                "${TrackProviderKey.ConfigProviderURI}/$moduleId/$methodName/${values.getAsString(
                    "callbackID")}/${type ?: "unknown"}/${Base64Util.encode(jsonData)}"),
            null)
    }
}
