/*
 * Stands in for the config store outside the main process by forwarding each call to a
 * ContentProvider through ContentResolver.update and receiving answers through a ContentObserver.
 * Each call registers its callback with CallbackInvokeManager, stores the returned id under
 * callbackID in the ContentValues, and sends them to a URI made of the provider URI, a path and
 * the method name. Replies arrive as change notifications whose path segments carry the callback
 * id, a result type and a Base64 payload. The observer decodes these on its QueueTask, removes the
 * matching callback and runs it. A local moduleIds cache is replaced by every Set reply and grows
 * as module id upserts are sent.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.util.Log
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.db.dao.ITrackConfigDbIo
import com.heytap.nearx.track.internal.utils.Base64Util
import com.heytap.nearx.track.internal.utils.DataTransformUtil
import com.heytap.nearx.track.internal.utils.ProcessUtil

internal class TrackConfigDbProcessIoProxy : ITrackConfigDbIo {
    private var moduleIds: HashSet<Long>? = null
    private val taskQueue = QueueTask()
    private val resolveCallbackInvokeManager: CallbackInvokeManager
        get() = callbackInvokeManagerLazy.value

    private val callbackInvokeManagerLazy = lazy { createCallbackInvokeManager() }
    private val contentResolver: ContentResolver =
        GlobalConfigHelper.application.contentResolver

    /**
     * The Handler uses the main looper, so onChange runs on the main thread; the decoding and
     * callback work is moved onto taskQueue.
     */
    private val contentObserver = object : ContentObserver(
        Handler(
            GlobalConfigHelper.application.mainLooper
        )
    ) {
        /**
         * 1.多进程通信涉及到回调需要注意回调是否在子线程，如果涉及到了成员变量的更改则最好加1锁保证数据安全（不过在此处忽略）
         * 2.onchange中根据uri的pathSegments将callbackID，参数类型，方法参数解析出来
         *  2.1 如果有参数则根据参数类型将参数还原并取出对应的回调执行，否则取出无参回调直接执行
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            "TrackDataDbIO  onChange  isMainProcess :${ProcessUtil.isMainProcess} and uri is $uri ".printLogForAnalysis(
                "ProcessData"
            )
            if (uri == null) return
            val segments = uri.pathSegments
            // Segment 2 is read as the callback id, segment 3 as the result type and segment 4 as
            // the Base64 payload; earlier segments are not read.
            val callbackId = segments[2].toInt()
            taskQueue.add(object : QueueTask.TaskRunnable() {
                override fun run() {
                    // The payload is decoded for every reply type, including those whose callback
                    // takes no argument.
                    val arg = Base64Util.decode(segments[4])
                    when (segments[3]) {
                        "ModuleConfig" -> {
                            // The payload text unknown stands for a null config.
                            val config =
                                if (arg == "unknown") null else DataTransformUtil.jsonToObject<ModuleConfig>(arg)
                            val function =
                                resolveCallbackInvokeManager.removeCallbackWithArg<ModuleConfig?>(callbackId)
                            // The callback is handed to a new queued task instead of being called
                            // inside this one.
                            taskQueue.add(ModuleConfigCallbackTask(function, config))
                            finish()
                        }
                        "Set" -> {
                            val set = DataTransformUtil.parseModuleIds(arg)
                            // Each Set reply replaces the whole local cache.
                            moduleIds = set
                            val function =
                                resolveCallbackInvokeManager.removeCallbackWithArg<Set<Long>?>(callbackId)
                            taskQueue.add(ModuleIdSetCallbackTask(function, set))
                            finish()
                        }
                        else -> {
                            // Any other type is treated as a no-argument callback, such as the
                            // replies to the insert-or-update calls.
                            val function = resolveCallbackInvokeManager.removeCallback(callbackId)
                            function?.invoke()
                            finish()
                        }
                    }
                }
            })

        }
    }

    init {
        // Passing true also observes URIs below the provider URI, so reply URIs with extra path
        // segments reach onChange.
        contentResolver.registerContentObserver(
            Uri.parse(TrackProviderKey.ConfigProviderURI),
            true,
            contentObserver
        )
    }

    /**
     * 1.创建ContentValue，将ModuleConfig转化为ContentValue，然后通过ModuleConfig的ModuleID拼接对应的uri
     * 并携带了 callbackId 与 ModuleConfig，调用contentResolver的update做对应的处理
     */
    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?) {
        val values = DataTransformUtil.moduleConfigToValues(config)
        values.put("callbackID", resolveCallbackInvokeManager.addCallback(callBack))
        invokeConfigProvider(
            config.moduleId.toString(),
            "insertOrUpdateModuleConfig",
            values
        )

    }

    /**
     * Only the callback id travels in the values; the module id is carried in the URI path.
     */
    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        val values = ContentValues()
        values.put("callbackID", resolveCallbackInvokeManager.addCallbackWithArg(callBack))
        invokeConfigProvider(
            moduleId.toString(),
            "queryModuleConfig",
            values
        )
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        // The id is added locally before the provider acts, and only if the cache is already
        // loaded.
        moduleIds?.add(idData.moduleId)
        val values = DataTransformUtil.moduleIdDataToValues(idData)
        values.put("callbackID", resolveCallbackInvokeManager.addCallback(callBack))
        invokeConfigProvider(
            idData.moduleId.toString(),
            "insertOrUpdateModuleIdData",
            values
        )
    }

    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {
        val values = ContentValues()
        values.put("callbackID", resolveCallbackInvokeManager.addCallbackWithArg(callBack))
        // A fixed path is used because this query has no module id to key on.
        invokeConfigProvider(
            "moduleId",
            "queryModuleIds",
            values
        )
    }

    /**
     * 1.拼凑uri，Authority是用来找ContentProvider的，而path是用来在ContentProvider找方法的
     * 2.调用 contentResolver.update(uri, values, null,
    null) 方法
     */
    private fun invokeConfigProvider(path: String, method: String, values: ContentValues) {
        // For example, module 12 and queryModuleConfig give the provider URI followed by
        // /12/queryModuleConfig.
        val uri = "${TrackProviderKey.ConfigProviderURI}/$path/$method"
        try {
            // Exceptions are logged and not rethrown, so the caller returns normally either way.
            contentResolver.update(Uri.parse(uri), values, null, null)
        } catch (e: Exception) {
            "invokeConfigProvider $uri  and  exception is ${Log.getStackTraceString(e)}".printLogForAnalysis(
                "ProcessData"
            )
        }
    }

}
