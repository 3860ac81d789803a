/*
 * Uploads one module's stored track records in batches of up to 100, as a queued task. run first
 * finds an upload URL from the module config, or else a host from SDKConfigService, and then
 * enters tryUpload. tryUpload loads the rows after lastId and asks the health checker for
 * permission. It then posts a head/body JSON payload and deletes or updates the rows depending on
 * the server's answer. It also stores a per-time-slot accounting record. dispatchList repeats this
 * while full batches keep coming, then calls finish and reports the stored accounting rows as
 * events.
 */
package com.heytap.nearx.track.internal.upload.task.dao

import android.app.Application
import android.text.format.DateUtils
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import com.heytap.nearx.track.event.dao.ITrack
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.JsonContainer
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.logger
import com.heytap.nearx.track.internal.extension.getStackTraceString
import com.heytap.nearx.track.internal.extension.isCtaAllowed
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.upload.net.RequestHelper
import com.heytap.nearx.track.internal.utils.Logger
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.TimeZone
import kotlin.math.abs

/**
 * moduleId selects the TrackContext, the data database and the request settings. Subclasses supply
 * classType, which tells the database which bean type to load.
 */
internal abstract class BaseUploadTask<T : ITrackMetaBean>(val moduleId: Long) : QueueTask.TaskRunnable() {
    protected val application: Application = GlobalConfigHelper.application
    /**
     * Read cursor for loadMetaBeans. After a batch whose last _id is 57, the next load starts at
     * 58.
     */
    private var lastId: Long = 0
    private lateinit var uploadHost: String
    private var uploadUrl: String? = null
    /**
     * Time of the last recordAccount report, used to limit reports to one per five minutes.
     */
    private var lastRecordTime: Long = 0
    private val trackContext = TrackContext.getInstance(moduleId)
    override fun run() {
        trackContext.getConfig {
            uploadUrl = it?.url
            // With no URL in the config, a host must be fetched. An empty host ends the task
            // without any upload.
            if (uploadUrl.isNullOrEmpty()){
                SDKConfigService.instance
                    .fetchUploadHost(object : TimeoutObserver<String?>() {
                        override fun onDataSent(data: String?) {
                            if (data.isNullOrEmpty()) {
                                logger.d("UploadTask",
                                    "The host is $data, not upload"
                                )
                                finish()
                            } else {
                                uploadHost = data
                                tryUpload()
                            }
                        }
                    })
            } else {
                // The config URL is used instead of a host. The lateinit host still gets a value
                // here, because tryUpload and RequestHelper.send read it.
                uploadHost = ""
                tryUpload()
            }
        }
    }

    abstract val classType: Class<T>

    private fun tryUpload() {
        // Uploads run only in the main process and only when canUpload allows it. Otherwise the
        // task logs the reason and finishes.
        if (canUpload() && ProcessUtil.isMainProcess) {
            TrackDbManager.instance.getDataDb(moduleId)
                .loadMetaBeans(lastId, 100, classType) {
                    // A null or empty result means no rows remain past lastId.
                    if (it == null || it.isEmpty()) {
                        finish()
                        return@loadMetaBeans
                    }

                    TrackContext.getInstance(moduleId).healthChecker
                        .applyForUpload(it.size, uploadHost){ result ->
                            if (result){
                                // The cursor moves past this batch whatever the outcome. Rows that
                                // fail are updated rather than reread in the same run.
                                lastId = it[it.size - 1]._id + 1

                                TrackParseUtil.packCommonHead(moduleId) { metaHead ->
                                    val contetnBody = JSONArray()
                                    for (dataMeta in it) {
                                        contetnBody.put(TrackParseUtil.toDbJson(dataMeta))
                                    }

                                    val data = JSONObject().apply {
                                        put("head", metaHead)
                                        put("body", contetnBody)
                                    }

                                    val tranResponse =  RequestHelper.send(uploadUrl, uploadHost, moduleId, data.toString())
                                    val resMsg = "code=[${tranResponse.code}], msg=[${tranResponse.message}]," +
                                        " body=[${tranResponse.body?.let { String(it) }}]," +
                                        " uploadUrl = [${uploadUrl}], uploadHost = [${uploadHost}]"
                                    // Success needs both a successful HTTP status and a body whose
                                    // JSON "code" field equals 200. A missing body, or a body that
                                    // does not parse, counts as failure.
                                    val bResult = try {
                                        tranResponse.isSuccessful && tranResponse.body?.let { String(it) }?.let {
                                            JsonContainer.fromJson(it).getInt("code") == HttpURLConnection.HTTP_OK
                                        } ?: false
                                    } catch (e: Exception) {
                                        logger.d("UploadTask", e.getStackTraceString())
                                        false
                                    }

                                    ("moduleId=[$moduleId], dataType=[" + classType.simpleName + "], " +
                                            "size=[" + it.size + "], result=[" + bResult + "], " +
                                            resMsg + ", data=[" + data + "]]").printLogForAnalysis("TrackUpload")

                                    // Both branches go on to dispatchList with the same batch, so
                                    // the loop continues after either outcome.
                                    TrackDbManager.instance.getDataDb(moduleId).run {
                                        if (bResult) {
                                            deleteMetaBeans(it) { _ -> dispatchList(it) }
                                        } else {
                                            updateMetaBeans(it) { _ -> dispatchList(it) }
                                        }
                                    }

                                    // postTime taken from the packed head decides which accounting
                                    // slot this batch belongs to. The error message is kept only
                                    // on failure.
                                    saveAccountData(
                                        bResult,
                                        metaHead.getLong("\$postTime"),
                                        it.size,
                                        if (bResult) "" else resMsg
                                    )
                                }
                            }else{
                                finish()
                            }
                        }
                }
        } else {
            ("isCanUpload  =  " + canUpload() + "  and  isMainProcess  "
                    + ProcessUtil.isMainProcess).printLogForAnalysis("TrackUpload")
            finish()
        }
    }

    private fun dispatchList(list: List<T>?) {
        // Exactly 100 rows is a full batch, so more rows may remain; a shorter batch means the
        // table is drained.
        if (list != null && list.size >= 100) {
            tryUpload()
        } else {
            finish()
            recordAccount() //轮询一遍后，记录账户和事件信息
        }
    }

    /**
     * Returns the start and end of the upload-interval slot that contains timestamp, with slot
     * edges shifted by the raw time-zone offset. For example, with offset 0, an interval of
     * 3,600,000 and a timestamp of day start + 5,400,000, the slot is day start + 3,600,000 to day
     * start + 7,200,000. An interval of zero would throw ArithmeticException in the Long division.
     */
    private fun computeTimeSlot(timestamp: Long): LongArray {
        val result = LongArray(2)
        val utcDayStart = timestamp / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS
        val tz = TimeZone.getDefault()
        val interval = SDKConfigService.instance.getUploadInterval()
        result[0] = (
            ((utcDayStart - tz.rawOffset) + (timestamp - (utcDayStart - tz.rawOffset))
                / interval
                * interval))
        result[1] = result[0] + interval
        return result
    }

    /**
     * 保存账户流量数据
     */
    private fun saveAccountData(bResult: Boolean, postTime: Long, size: Int, resMsg: String) {
        val slot = computeTimeSlot(postTime)

        // A success records size rows, one success and no failure. A failure records zero rows, no
        // success and one failure.
        var trackAccountData = TrackAccountData(
            0L,
            slot[0],
            slot[1],
            if (bResult) size.toLong() else 0L,
            if (bResult) 1L else 0L,
            if (bResult) 0L else 1L,
            resMsg
        )
        ("save: moduleId=[" + moduleId + "], classType=[" + classType.simpleName + "], data=[" + trackAccountData + "]").printLogForAnalysis("TrackAccount")
        TrackDbManager.instance.getDataDb(moduleId).insertAccount(trackAccountData)
    }

    //是否可上传
    open fun canUpload(): Boolean {
        return isCtaAllowed()
    }

    private fun recordAccount() {
        val curTime = System.currentTimeMillis()
        // The limit is 5 * 60 * 1000 = 300,000 ms. abs also suppresses a report when the clock has
        // moved backwards by less than that.
        if (abs(curTime - lastRecordTime) < 5 * 60 * 1000) {
            return
        }
        lastRecordTime = curTime
        // Loads up to 100 accounting rows and commits each one as a TrackEvent bound to that row
        // through the module's TrackContext.
        TrackDbManager.instance.getDataDb(moduleId).loadAccounts(100) {
            it?.apply {
                ("record: moduleId=[" + moduleId + "], classType=[" + classType.simpleName + "], data=[" + it + "]").printLogForAnalysis("TrackAccount")
                for (data in it) {
                    TrackEvent<ITrack>(
                        "01_0000", "01_0000_02"
                    ).bind(data).commit(TrackContext.getInstance(moduleId))
                }
            }
        }
    }
}
