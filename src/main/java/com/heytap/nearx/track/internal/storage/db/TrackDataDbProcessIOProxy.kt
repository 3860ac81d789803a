/*
 * Implements ITrackDataDbIO by reaching the track database through a content provider. Every
 * operation except insertAccount is wrapped as a task on one QueueTask. The task registers its
 * callback with the CallbackInvokeManager to get an integer id, packs its arguments and that id
 * into ContentValues, and calls update on a URI built from ownerId and an operation name. Change
 * notifications under the provider URI are parsed by the registered observer into a callback id
 * and an argument, and a queued task then calls the matching callback. Loads query the provider
 * and read the cursor directly instead.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.dao.ITrackDataDbIO
import com.heytap.nearx.track.internal.utils.Base64Util
import com.heytap.nearx.track.internal.utils.DataTransformUtil
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONObject

internal class TrackDataDbProcessIOProxy(val ownerId: Long): ITrackDataDbIO {

    /**
     * Shared by the operations and by onChange, so requests and callback dispatches go into the
     * same queue; each anonymous task here calls finish() at the end of run.
     */
    private val queueTask = QueueTask()

    /**
     * Tasks add callbacks here and onChange looks them up by id, so the id sent to the provider is
     * the only link between a request and its callback; the callback classes reach it through
     * resolveCallbackInvokeManager.
     */
    private val callbackInvokeManagerLazy: Lazy<CallbackInvokeManager> = lazy { CallbackInvokeManager() }

    internal fun resolveCallbackInvokeManager() = callbackInvokeManagerLazy.value

    /**
     * The callback classes also use this resolver for their queries and requests.
     */
    internal val contentResolver = GlobalConfigHelper.application.contentResolver

    /**
     * The handler is bound to the main looper, so onChange runs on the main thread and hands the
     * actual callback dispatch to queueTask.
     */
    private val contentObserverLazy: Lazy<ContentObserver> = lazy {
        object : ContentObserver(Handler(GlobalConfigHelper.application.mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                "TrackDataDbIO  onChange  isMainProcess :${ProcessUtil.isMainProcess} and uri is $uri ".printLogForAnalysis("ProcessData")
                uri?.also {
                    // Path segments: [2] callback id, [3] argument type, [4] Base64 encoded argument
                    val pathSegments = uri.pathSegments
                    // Parsed before queueing; path segments [a, b, 7, Int, <Base64>] give
                    // callbackId 7 and select the Int branch.
                    val callbackId = pathSegments[2].toInt()
                    queueTask.add(object : QueueTask.TaskRunnable() {

                        override fun run() {
                            val argText = Base64Util.decode(pathSegments[4])
                            when (pathSegments[3]) {
                                "Int" -> {
                                    // Empty text or "unknown" becomes null, so the callback can
                                    // receive null; a decoded "3" becomes 3.
                                    val arg = if (TextUtils.isEmpty(argText) || argText == "unknown") null else argText.toInt()
                                    // The ?. skips the call when no callback is returned for this
                                    // id.
                                    resolveCallbackInvokeManager().removeCallbackWithArg<Int?>(callbackId)?.invoke(arg)
                                }
                                else -> {
                                    // Any other type name is treated as a no-argument callback,
                                    // and the decoded text is ignored.
                                    resolveCallbackInvokeManager().removeCallback(callbackId)?.invoke()
                                }
                            }
                            finish()
                        }
                    })

                }

            }
        }
    }

    /**
     * With notifyForDescendants true, changes to any URI below the provider root reach onChange.
     * This block runs after contentResolver and the lazy fields above exist, because Kotlin runs
     * initializers in declaration order.
     */
    init {
        contentResolver.registerContentObserver(Uri.parse(TrackProviderKey.DataProviderURI), true, contentObserverLazy.value)
    }

    override fun insertMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        val task = object : QueueTask.TaskRunnable() {
            override fun run() {
                val values = ContentValues()
                // The id is created when the task runs, not when it is queued.
                val callbackID = resolveCallbackInvokeManager().addCallbackWithArg(callBack)
                // Beans travel as JSON strings under the keys "0" to size-1, with "size" giving
                // the count; two beans give size=2 and keys "0" and "1".
                values.put("size", beanList.size)
                for (index in 0 until beanList.size) {
                    values.put(index.toString(), DataTransformUtil.objectToJson(beanList[index]))
                }
                values.put("callbackID", callbackID)
                // Sends an update to <provider>/<ownerId>/insertTrackMetaBeanList; the callback
                // can only be invoked later from onChange, which is where this file looks up ids.
                invokeDataProvider("$ownerId", "insertTrackMetaBeanList", values)
                finish()
            }

        }

        queueTask.add(task)
    }

    override fun deleteMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        val task = object : QueueTask.TaskRunnable() {
            override fun run() {
                val values = ContentValues()
                val callbackID = resolveCallbackInvokeManager().addCallbackWithArg(callBack)
                values.put("size", beanList.size)
                for (index in 0 until beanList.size) {
                    values.put(index.toString(), DataTransformUtil.objectToJson(beanList[index]))
                }
                values.put("callbackID", callbackID)
                // Same encoding as the insert; only the operation name differs.
                invokeDataProvider("$ownerId", "removeTrackMetaBeanList", values)
                finish()
            }

        }

        queueTask.add(task)
    }

    override fun updateMetaBeans(beanList: List<ITrackMetaBean>, callBack: ((Int?) -> Unit)?) {
        val task = object : QueueTask.TaskRunnable() {
            override fun run() {
                val values = ContentValues()
                val callbackID = resolveCallbackInvokeManager().addCallbackWithArg(callBack)
                values.put("size", beanList.size)
                for (index in 0 until beanList.size) {
                    values.put(index.toString(), DataTransformUtil.objectToJson(beanList[index]))
                }
                values.put("callbackID", callbackID)
                // Same encoding again, under the operation name updateUploadtryCount.
                invokeDataProvider("$ownerId", "updateUploadtryCount", values)
                finish()
            }

        }

        queueTask.add(task)
    }

    override fun <T : ITrackMetaBean> loadMetaBeans(startIndex: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit) {
        val task = object : QueueTask.TaskRunnable() {
            override fun run() {

                // Query path: queryTrackMetaBeanList/ownerId/startIndex/limit/class name, e.g.
                // .../queryTrackMetaBeanList/5/100/1/<clazz.name>.
                val queryUri = "${TrackProviderKey.DataProviderURI}/queryTrackMetaBeanList/${ownerId}/${startIndex}/${limit}/${clazz.name}"
                val cursor = contentResolver.query(Uri.parse(queryUri), null, null, null, null)
                "TrackDataDbIO  queryTrackMetaBeanList  isMainProcess :${ProcessUtil.isMainProcess} and cursor is $cursor ".printLogForAnalysis("ProcessData")
                if (null != cursor) {
                    // Columns 0 to 11 are read in a fixed order; each row is rebuilt as JSON with
                    // these field names and then parsed back into a bean.
                    val list = ArrayList<T>()
                    while (cursor.moveToNext()) {
                        var jsonStr = JSONObject()
                        jsonStr.put("_id", cursor.getLong(0))
                        jsonStr.put("eventType", cursor.getString(1))
                        jsonStr.put("eventId", cursor.getString(2))
                        jsonStr.put("eventTime", cursor.getLong(3))
                        jsonStr.put("eventCount", cursor.getLong(4))
                        jsonStr.put("appVersion", cursor.getString(5))
                        jsonStr.put("access", cursor.getString(6))
                        jsonStr.put("sequenceId", cursor.getString(7))
                        jsonStr.put("uploadTryCount", cursor.getLong(8))
                        jsonStr.put("sessionId", cursor.getString(9))
                        jsonStr.put("eventInfo", cursor.getString(10))
                        jsonStr.put("eventExtField", cursor.getString(11))
                        val json = jsonStr.toString()
                        // The requested class picks the parse target; any other class is parsed as
                        // TrackNotCoreBean and then cast to T.
                        list.add(when (clazz) {
                            TrackCoreWifiBean::class.java -> TrackParseUtil.convertToClassInstance(json, TrackCoreWifiBean::class.java)
                            TrackCoreAllNetBean::class.java -> TrackParseUtil.convertToClassInstance(json, TrackCoreAllNetBean::class.java)
                            TrackRealTimeBean::class.java -> TrackParseUtil.convertToClassInstance(json, TrackRealTimeBean::class.java)
                            else -> TrackParseUtil.convertToClassInstance(json, TrackNotCoreBean::class.java)
                        } as T)
                    }
                    cursor.close()
                    callBack(list)
                }
                // finish() runs whether or not the cursor was null; on a null cursor, callBack is
                // not called.
                finish()
            }

        }

        queueTask.add(task)
    }

    override fun deleteByModuleId(threshold: Long, callBack: ((Int?) -> Unit)?) {
        // deleteByModuleId uses the not-core clearing task, and clearByModuleId uses the general
        // one; both pass this proxy so their callbacks can reach resolveCallbackInvokeManager and
        // invokeDataProvider.
        queueTask.add(ClearOverdueNotCoreDataTask(this, callBack, threshold))
    }

    override fun clearByModuleId(overdueTime: Long, callBack: ((Int?) -> Unit)?) {
        queueTask.add(ClearOverdueDataTask(this, callBack, overdueTime))
    }

    override fun loadAccounts(maxLine: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        queueTask.add(TakeoutAccountTask(this, maxLine, callBack))
    }

    /**
     * Unlike the other writes, this runs on the caller's thread without queueing and sends no
     * callback id, so no result comes back.
     */
    override fun insertAccount(trackAccountData: TrackAccountData) {
        val values = DataTransformUtil.trackAccountDataToValues(trackAccountData)
        invokeDataProvider("$ownerId", "insertOrUpdateAccount", values)
    }

    /**
     * Every write goes through update on <provider>/<ownerId>/<type>; for example, ownerId 5 and
     * type insertOrUpdateAccount give .../5/insertOrUpdateAccount. Callers pass this proxy's own
     * id as a string.
     */
    internal fun invokeDataProvider(ownerId: String, type: String, values: ContentValues) {
        val uri = "${TrackProviderKey.DataProviderURI}/$ownerId/$type"
        try {
            contentResolver.update(Uri.parse(uri), values, null, null)
        } catch (e: Exception) {
            // A failing provider call is only logged.
            "invokeDataProvider $uri  and  exception is ${Log.getStackTraceString(e)}".printLogForAnalysis("ProcessData")
        }

    }


}
