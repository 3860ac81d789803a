/*
 * Drains local statistics tables to the server and returns how many records were delivered. Most
 * methods read a table oldest first through a database iterator and pack each cached batch into
 * JSON. They post it through postPayload, delete the batch only on success, and record the payload
 * with the count sent (0 on failure) in the balance-count helper under the same type number.
 * postPayload reads the server's JSON code: 200 or 1001 succeed, 440 refreshes the server config
 * and retries once, and 503 records a block time and clears the owning task thread's queue.
 * Anything else counts as a failure.
 */
package com.heytap.statistics.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.statistics.data.AppLogBean;
import com.heytap.statistics.data.AppStartBean;
import com.heytap.statistics.data.BaseEventBean;
import com.heytap.statistics.data.CommonBean;
import com.heytap.statistics.data.DownloadActionBean;
import com.heytap.statistics.data.ExceptionBean;
import com.heytap.statistics.data.PageVisitBean;
import com.heytap.statistics.data.SpecialAppStartBean;
import com.heytap.statistics.data.UserActionBean;
import com.heytap.statistics.helper.BalanceOfCountHelper;
import com.heytap.statistics.helper.PropertyHelper;
import com.heytap.statistics.net.NetExcuteHelper;
import com.heytap.statistics.provider.JsonProvider;
import com.heytap.statistics.provider.URLProvider;
import com.heytap.statistics.storage.StatisticsDBHandler;
import com.heytap.statistics.upload.thread.TaskThread;
import com.heytap.statistics.util.ApkInfoUtil;
import com.heytap.statistics.util.CollectionUtils;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatTimeUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadModel<T extends TaskThread> {
    private static final String TAG = "UploadModel";
    /**
     * Owner thread whose queued tasks are cleared on a 503 answer; may be null, in which case a
     * 503 only records the block time.
     */
    private T taskThread;

    public UploadModel(T taskThread) {
        this.taskThread = taskThread;
    }

    public int uploadExceptions(Context context) {
        LogUtil.logDebug(TAG, "uploadException begin");
        int uploadfailedtimes = 0;
        int uploadedCounts = 0;
        // Null selection reads the whole table in ascending _id order, so the oldest exceptions
        // are sent first.
        StatisticsDBHandler.EventBeanIterator exceptionIterator = new StatisticsDBHandler.EventBeanIterator(context, "table_exception", null, null, "_id asc", ExceptionBean.class);
        // uploadfailedtimes <= 2 allows three failed batches in a row, and a success resets it.
        // For example, fail, fail, succeed, fail, fail, fail ends the loop after the sixth batch.
        // The PropertyHelper danger check is re-read before every batch.
        while (exceptionIterator.hasNext() && uploadfailedtimes <= 2 && !PropertyHelper.getInstance().isPropertyDanger()) {
            boolean isUploadSuccess = false;
            List<ExceptionBean> exceptionList = exceptionIterator.getCachedList();
            int count = exceptionList.size();
            String json = JsonProvider.packExceptionReport(context, exceptionList);
            if (sendPayload(context, json, 5)) {
                isUploadSuccess = true;
            }
            if (isUploadSuccess) {
                // Rows are deleted only after the server confirms, so a failed batch stays stored
                // for a later run.
                StatisticsDBHandler.clearUploadedException(context, exceptionList);
                uploadedCounts += count;
                uploadfailedtimes = 0;
            } else {
                uploadfailedtimes++;
                // Zeroing count makes the balance entry below report 0 delivered while still
                // recording the payload.
                count = 0;
            }
            // Written on every attempt, success or failure, with the same type 5 that was passed
            // to sendPayload.
            BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, count, 5);
        }
        return uploadedCounts;
    }

    public int uploadAppLogs(Context context) {
        LogUtil.logDebug(TAG, "uploadAppLog begin");
        int uploadfailedtimes = 0;
        int uploadedCounts = 0;
        StatisticsDBHandler.EventBeanIterator appLogIterator = new StatisticsDBHandler.EventBeanIterator(context, "table_app_log", null, null, "_id asc", AppLogBean.class);
        while (appLogIterator.hasNext() && uploadfailedtimes <= 2 && !PropertyHelper.getInstance().isPropertyDanger()) {
            boolean isUploadSuccess = false;
            List<AppLogBean> appLogBeanList = appLogIterator.getCachedList();
            int count = appLogBeanList.size();
            String json = JsonProvider.packAppLogReport(context, appLogBeanList);
            if (sendPayload(context, json, 4)) {
                isUploadSuccess = true;
            }
            if (isUploadSuccess) {
                StatisticsDBHandler.clearUploadedAppLog(context, appLogBeanList);
                uploadedCounts += count;
                uploadfailedtimes = 0;
            } else {
                uploadfailedtimes++;
                count = 0;
            }
            BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, count, 4);
        }
        return uploadedCounts;
    }

    public int uploadPageVisits(Context context) {
        LogUtil.logDebug(TAG, "uploadPageVisit begin");
        int uploadfailedtimes = 0;
        int uploadedCounts = 0;
        StatisticsDBHandler.EventBeanIterator visitIterator = new StatisticsDBHandler.EventBeanIterator(context, "table_page_visit", null, null, "_id asc", PageVisitBean.class);
        while (visitIterator.hasNext() && uploadfailedtimes <= 2 && !PropertyHelper.getInstance().isPropertyDanger()) {
            boolean isUploadSuccess = false;
            List<PageVisitBean> pageVisitBeanList = visitIterator.getCachedList();
            int count = pageVisitBeanList.size();
            String json = JsonProvider.packPageVisitReport(context, pageVisitBeanList);
            // An empty pack result skips the request and counts as a failure, so three empty packs
            // in a row end the loop.
            boolean isJsonEmpty = TextUtils.isEmpty(json);
            if (!isJsonEmpty && sendPayload(context, json, 3)) {
                isUploadSuccess = true;
            }
            if (isUploadSuccess) {
                StatisticsDBHandler.clearUploadedPageVisit(context, pageVisitBeanList);
                uploadedCounts += count;
                uploadfailedtimes = 0;
            } else {
                uploadfailedtimes++;
                count = 0;
            }
            // With no payload there is nothing to record, so empty packs leave no balance entry.
            if (!isJsonEmpty) {
                BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, count, 3);
            }
        }
        LogUtil.logDebug(TAG, "uploadPageVisit, counts = %s", Integer.valueOf(uploadedCounts));
        return uploadedCounts;
    }

    public int uploadAppStarts(Context context) {
        LogUtil.logDebug(TAG, "uploadAppStart begin");
        int uploadfailedtimes = 0;
        int uploadedCounts = 0;
        StatisticsDBHandler.EventBeanIterator startBeanIterator = new StatisticsDBHandler.EventBeanIterator(context, "table_app_start", null, null, "_id asc", AppStartBean.class);
        while (startBeanIterator.hasNext() && uploadfailedtimes <= 2 && !PropertyHelper.getInstance().isPropertyDanger()) {
            boolean isUploadSuccess = false;
            List<AppStartBean> startBeanList = startBeanIterator.getCachedList();
            int count = startBeanList.size();
            String json = JsonProvider.packAppStartReport(context, startBeanList);
            boolean isJsonEmpty = TextUtils.isEmpty(json);
            // Same empty-payload handling as page visits: no request and no balance entry, but a
            // failure is counted.
            if (!isJsonEmpty && sendPayload(context, json, 1)) {
                isUploadSuccess = true;
            }
            if (isUploadSuccess) {
                StatisticsDBHandler.clearUploadedAppStart(context, startBeanList);
                uploadedCounts += count;
                uploadfailedtimes = 0;
            } else {
                uploadfailedtimes++;
                count = 0;
            }
            if (!isJsonEmpty) {
                BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, count, 1);
            }
        }
        return uploadedCounts;
    }

    public int uploadUserActions(Context context) {
        LogUtil.logDebug(TAG, "uploadUserAction begin");
        int uploadfailedtimes = 0;
        int uploadedCounts = 0;
        StatisticsDBHandler.EventBeanIterator actionIterator = new StatisticsDBHandler.EventBeanIterator(context, "table_action", null, null, "_id asc", UserActionBean.class);
        while (actionIterator.hasNext() && uploadfailedtimes <= 2 && !PropertyHelper.getInstance().isPropertyDanger()) {
            boolean isUploadSuccess = false;
            List<UserActionBean> actionBeanList = actionIterator.getCachedList();
            int count = actionBeanList.size();
            String json = JsonProvider.packUserActionReport(context, actionBeanList);
            // There is no empty check here; postPayload returns false for an empty string, so it
            // still counts as a failure and the balance helper receives the empty string.
            if (sendPayload(context, json, 2)) {
                isUploadSuccess = true;
            }
            if (isUploadSuccess) {
                StatisticsDBHandler.clearUploadedUserAction(context, actionBeanList);
                uploadedCounts += count;
                uploadfailedtimes = 0;
            } else {
                uploadfailedtimes++;
                count = 0;
            }
            BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, count, 2);
        }
        return uploadedCounts;
    }

    public int uploadDownloadActions(Context context) {
        int uploadfailedtimes = 0;
        int uploadedCounts = 0;
        StatisticsDBHandler.EventBeanIterator actionIterator = new StatisticsDBHandler.EventBeanIterator(context, "table_download_action_app", null, null, "_id asc", DownloadActionBean.class);
        while (actionIterator.hasNext() && uploadfailedtimes <= 2 && !PropertyHelper.getInstance().isPropertyDanger()) {
            boolean isUploadSuccess = false;
            List<DownloadActionBean> actionBeanList = actionIterator.getCachedList();
            int count = actionBeanList.size();
            String json = JsonProvider.packDownloadActionReport(context, actionBeanList);
            if (sendPayload(context, json, 8)) {
                isUploadSuccess = true;
            }
            if (isUploadSuccess) {
                StatisticsDBHandler.clearUploadedDownloadAction(context, actionBeanList);
                uploadedCounts += count;
                uploadfailedtimes = 0;
            } else {
                uploadfailedtimes++;
                count = 0;
            }
            BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, count, 8);
        }
        return uploadedCounts;
    }

    public int uploadSpecialAppStarts(Context context) {
        LogUtil.logDebug(TAG, "uploadSpecialAppStart begin");
        int uploadfailedtimes = 0;
        int uploadedCounts = 0;
        StatisticsDBHandler.EventBeanIterator startBeanIterator = new StatisticsDBHandler.EventBeanIterator(context, "table_special_app_start", null, null, "_id asc", SpecialAppStartBean.class);
        // No begin log precedes this loop in uploadDownloadActions; here the outer condition is
        // the same as in the batch methods.
        while (startBeanIterator.hasNext() && uploadfailedtimes <= 2 && !PropertyHelper.getInstance().isPropertyDanger()) {
            List<SpecialAppStartBean> startBeanList = startBeanIterator.getCachedList();
            // Special app starts are uploaded one by one
            for (SpecialAppStartBean item : startBeanList) {
                boolean isUploadSuccess = false;
                String json = JsonProvider.packSpecialAppStartReport(context, item);
                // Each item gets its own request and its own balance entry, with a count of 1 or
                // 0.
                if (sendPayload(context, json, 7)) {
                    isUploadSuccess = true;
                }
                BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, isUploadSuccess ? 1 : 0, 7);
                if (isUploadSuccess) {
                    StatisticsDBHandler.clearUploadedSpecialAppStart(context, item);
                    uploadedCounts++;
                    uploadfailedtimes = 0;
                } else {
                    // The failure counter is tested only by the outer while, after the whole
                    // cached list has been tried. Five failures in one list leave it at 5 and end
                    // the loop before the next batch.
                    uploadfailedtimes++;
                }
            }
        }
        LogUtil.logDebug(TAG, "uploadSpecialAppStart, counts = %s", Integer.valueOf(uploadedCounts));
        return uploadedCounts;
    }

    public int uploadCommonInfo(Context context, boolean isRealtime) {
        LogUtil.logDebug(TAG, "uploadCommonInfo begin isRealtime: %s", Boolean.valueOf(isRealtime));
        // Work is split by app id and then by common type, so each (app id, type) pair is drained
        // by its own iterator with its own failure budget.
        List<Integer> appIdList = StatisticsDBHandler.getCommonAppIdList(context, isRealtime);
        if (CollectionUtils.isEmpty(appIdList)) {
            LogUtil.logDebug(TAG, "uploadCommonInfo: empty appIdList");
            return 0;
        }
        int counts = 0;
        for (Integer appid : appIdList) {
            LogUtil.logDebug(TAG, "uploadCommonInfo, current appId= %s", appid);
            // The realtime flag is passed again, so a realtime pass only reaches realtime rows and
            // the reverse.
            List<String> types = StatisticsDBHandler.getCommonTypeList(context, appid.intValue(), isRealtime);
            for (String type : types) {
                LogUtil.logDebug(TAG, "uploadCommonInfo, current type= %s", type);
                counts += uploadCommonInfoByType(context, appid.intValue(), type, isRealtime);
            }
            LogUtil.logDebug(TAG, "uploadCommonInfo end isRealtime: %s", Boolean.valueOf(isRealtime));
        }
        return counts;
    }

    public int uploadBaseEvents(Context context, boolean isRealtime) {
        LogUtil.logDebug(TAG, "uploadBaseEvent begin");
        List<Integer> appIdList = StatisticsDBHandler.getBaseEventAppIdList(context, isRealtime);
        if (CollectionUtils.isEmpty(appIdList)) {
            LogUtil.logDebug(TAG, "uploadBaseEvent: empty appIdList");
            return 0;
        }
        int counts = 0;
        appLoop:
        for (Integer appid : appIdList) {
            LogUtil.logDebug(TAG, "uploadBaseEvent, current appId= %s", appid);
            // Counted per app id and never reset by a success, so two failed batches for one app,
            // even apart, end the whole method. There is no PropertyHelper danger check in this
            // loop.
            int uploadFailedCount = 0;
            StatisticsDBHandler.BaseEventBeanIterator commonIterator = StatisticsDBHandler.getBaseEventIterator(context, appid.intValue(), isRealtime);
            while (commonIterator.hasNext()) {
                List<BaseEventBean> baseEventList = commonIterator.getCachedList();
                // The delivered count comes from jsonPackInfo.count, not from the size of
                // baseEventList.
                JsonProvider.JsonPackInfo jsonPackInfo = JsonProvider.packEventReport(context, appid.intValue(), baseEventList);
                String json = jsonPackInfo.json.toString();
                int count = jsonPackInfo.count;
                // A stored app id of Integer.MAX_VALUE is sent as this app's own code, through
                // resolveAppId.
                if (sendPayloadToUrl(context, json, resolveAppId(context, appid.intValue()), 9)) {
                    // On success the sent batch is removed through the iterator itself rather than
                    // through a StatisticsDBHandler clear method.
                    commonIterator.remove();
                    counts += jsonPackInfo.count;
                } else {
                    uploadFailedCount++;
                    count = 0;
                }
                BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, count, 9);
                // After two failures no further app ids are uploaded
                if (uploadFailedCount >= 2) {
                    break appLoop;
                }
            }
        }
        return counts;
    }

    private int uploadCommonInfoByType(Context context, int appid, String type, boolean isRealtime) {
        LogUtil.logDebug(TAG, "uploadCommonInfoByType begin isRealtime: %s, type: %s", Boolean.valueOf(isRealtime), type);
        int uploadFailedCount = 0;
        int counts = 0;
        // Four placeholders are bound in order. isRealtime is stored as 1 or 0, so true binds "1",
        // and appid is bound as its decimal string.
        StatisticsDBHandler.EventBeanIterator commonIterator = new StatisticsDBHandler.EventBeanIterator(context, "common_info", "common_type=? AND is_realtime =? AND app_id =? AND _id >?", new String[]{type, String.valueOf(isRealtime ? 1 : 0), String.valueOf(appid), ""}, "_id asc", CommonBean.class);
        while (commonIterator.hasNext() && uploadFailedCount <= 2 && !PropertyHelper.getInstance().isPropertyDanger()) {
            boolean isUploadSuccess = false;
            List<CommonBean> commonBeanList = commonIterator.getCachedList();
            int count = commonBeanList.size();
            Log.d("UploadDebug", "uploadCommonInfoBsizeyType: " + count);
            String json = JsonProvider.packCommonReport(context, appid, commonBeanList);
            boolean isJsonEmpty = TextUtils.isEmpty(json);
            // Common info is the only upload that passes a common type through to
            // URLProvider.getUrl; the other paths pass null.
            if (!isJsonEmpty && postPayload(context, json, resolveAppId(context, appid), 10, type, true)) {
                isUploadSuccess = true;
            }
            if (isUploadSuccess) {
                StatisticsDBHandler.clearUploadedCommonInfo(context, commonBeanList);
                counts += count;
                uploadFailedCount = 0;
            } else {
                uploadFailedCount++;
                count = 0;
            }
            if (!isJsonEmpty) {
                BalanceOfCountHelper.getInstance(context).saveBalanceCountByJson(json, count, 10);
            }
        }
        return counts;
    }

    public boolean uploadBalanceCounts(Context context) {
        long maxDbId = System.currentTimeMillis();
        // The current time in milliseconds is handed over as the maxDbId argument.
        List balanceCountList = StatisticsDBHandler.getBalanceCountList(context, maxDbId);
        if (CollectionUtils.isEmpty(balanceCountList)) {
            return false;
        }
        String json = JsonProvider.packBalanceReport(context, balanceCountList);
        LogUtil.logDebug(TAG, "uploadBalanceCount balanceCountList count: %s", Integer.valueOf(balanceCountList.size()));
        // All balance rows go out in one request with type 1000. No balance entry is written for
        // this upload itself, and the rows are cleared only on success.
        boolean isUploadSuccess = sendPayload(context, json, 1000);
        if (isUploadSuccess) {
            StatisticsDBHandler.clearUploadedBalanceCount(context, balanceCountList);
        }
        return isUploadSuccess;
    }

    private boolean sendPayload(Context context, String json, int type) {
        // Fixed-table uploads use this app's own code as the app id.
        return postPayload(context, json, String.valueOf(ApkInfoUtil.getAppCode(context)), type, null, true);
    }

    private boolean sendPayloadToUrl(Context context, String json, String appid, int type) {
        return postPayload(context, json, appid, type, null, true);
    }

    /**
     * retry is true on the first call and false on the recursive one, so a 440 leads to at most
     * one config refresh and resend per payload.
     */
    private boolean postPayload(Context context, String json, String appid, int type, String commonType, boolean retry) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(json)) {
            String response = NetExcuteHelper.postRequest(context, URLProvider.getUrl(context, appid, type, commonType), json, true, false);
            int code = parseResponseCode(response);
            // A code of 0 from an empty or unparsable response, or any code other than those
            // handled here, falls through as a failure. The same happens for a 440 whose config
            // refresh fails.
            if (code == 200 || code == 1001) {
                isSuccess = true;
            } else if (code == 440) {
                // Refresh the server configuration and retry once
                if (retry && NetExcuteHelper.updateServerConfig(context, 12, true)) {
                    // The resend's result is returned directly, so the debug log below only
                    // appears for the inner attempt.
                    return postPayload(context, json, appid, type, commonType, false);
                }
            } else if (code == 503) {
                LogUtil.logError(TAG, "The net is blocking, please wait for a moment");
                // The block time is saved in StrategyManager and the task queue is cleared. The
                // method then returns false before the result log, so callers count a failure.
                StrategyManager.getInstance(context).setNetBlockTime(StatTimeUtil.getCurrentTime());
                stopTaskThread();
                return false;
            }
        }
        LogUtil.logDebug(TAG, "uploadData end, result: %s", Boolean.valueOf(isSuccess));
        return isSuccess;
    }

    private String resolveAppId(Context context, int appid) {
        // Integer.MAX_VALUE maps to ApkInfoUtil.getAppCode(context); any other id is used as is,
        // so 42 becomes "42".
        return String.valueOf(appid == Integer.MAX_VALUE ? ApkInfoUtil.getAppCode(context) : appid);
    }

    private void stopTaskThread() {
        T thread = this.taskThread;
        if (thread != null) {
            thread.clearTasks();
        }
    }

    /**
     * Returns 0 when the response is empty, is not a JSON object, or has no integer code. getInt
     * throws JSONException in the last two cases, and it is logged and swallowed.
     */
    private int parseResponseCode(String response) {
        int code = 0;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(stripBom(response));
                code = jsonObject.getInt("code");
            } catch (JSONException e) {
                LogUtil.logError(TAG, e);
            }
        }
        LogUtil.logDebug(TAG, "getResponseCode, code: %s", Integer.valueOf(code));
        return code;
    }

    public String stripBom(String responseString) {
        // Only one leading U+FEFF character is removed, so the parsed text starts at the JSON
        // itself; null and strings without it come back unchanged.
        if (responseString == null || !responseString.startsWith("\ufeff")) {
            return responseString;
        }
        return responseString.substring(1);
    }
}
