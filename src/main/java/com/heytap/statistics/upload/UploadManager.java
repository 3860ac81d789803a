/*
 * Sends stored statistics records for upload and, before a full upload, may delete stale ones.
 * Both public upload entry points are synchronized on the class. Each first starts a cleanup step,
 * which is moved onto StatExecutorHelper when called from the main thread. Each then passes every
 * type id from a DataConstants list to UploadThread.uploadData with a 0L argument. Deletion
 * happens only on the full-upload path, and only when the region, OS level, OID and one-week age
 * checks all pass. A separate atomic counter counts records between resets.
 */
package com.heytap.statistics.upload;

import android.content.Context;
import android.text.format.DateUtils;

import com.heytap.statistics.data.DataConstants;
import com.heytap.statistics.helper.StatExecutorHelper;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.storage.StatisticsDBHandler;
import com.heytap.statistics.upload.thread.UploadThread;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatisticsUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class UploadManager {
    /**
     * Shared by all callers without locking; incrementRecordCount raises it and resetRecordCount
     * sets it back to zero.
     */
    private static AtomicInteger recordCount = new AtomicInteger(0);

    public static int incrementRecordCount() {
        // addAndGet returns the value after adding, so the first call after a reset returns 1.
        int andIncrement = recordCount.addAndGet(1);
        LogUtil.logDebug("UploadManager", "RecordThread--count:%s", Integer.valueOf(andIncrement));
        return andIncrement;
    }

    public static void resetRecordCount() {
        recordCount.set(0);
        LogUtil.logDebug("UploadManager", "resetRecordStatCounts");
    }

    public static synchronized void uploadAllRecordNow(Context context) {
        // When called on the main thread, the cleanup is only queued here, so the upload loop
        // below can start before any old rows are deleted.
        cleanInBackground(context, true);
        LogUtil.logDebug("UploadManager", "uploadAllRecordNow");
        for (Integer type : DataConstants.allTypes) {
            UploadThread.uploadData(context, type, 0L);
        }
    }

    private static void clearOldRecords(Context context) {
        long lastUploadStatisticsTime = PreferenceHandler.getDataUploadTime(context);
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastUploadStatisticsTime;
        LogUtil.logDebug("UploadManager", "uploadAllRecordNow: lastUploadTime = %s, currentTime = %s, gap = %s", Long.valueOf(lastUploadStatisticsTime), Long.valueOf(currentTime), Long.valueOf(timeInterval));
        // More than seven days since the last upload
        if (timeInterval > DateUtils.WEEK_IN_MILLIS) {
            StatisticsDBHandler.delCpTables(context);
            // The upload time is stamped only after a deletion, so the next deletion needs another
            // gap of more than a week from now.
            PreferenceHandler.updateDataUploadTime(context);
        }
    }

    // Runs the cleanup off the main thread
    private static void cleanInBackground(final Context context, final boolean allowClear) {
        if (StatisticsUtil.isMainThread()) {
            StatExecutorHelper.execute(new Runnable() {
                @Override
                public void run() {
                    UploadManager.cleanIfAllowed(context, allowClear);
                }
            });
        } else {
            cleanIfAllowed(context, allowClear);
        }
    }

    /**
     * Every condition must hold. A false allowClear (the real-time path) never deletes anything.
     */
    private static void cleanIfAllowed(Context context, boolean allowClear) {
        StrategyManager strategyMgr = StrategyManager.getInstance(context);
        OidModel oidModel = strategyMgr.getOidModel();
        if (strategyMgr.isEuropeRegion() && !StatisticsUtil.isAndroidQOrLater() && oidModel != null && !oidModel.hasOid() && allowClear) {
            clearOldRecords(context);
        }
    }

    public static synchronized void uploadRealTimeRecordNow(Context context) {
        cleanInBackground(context, false);
        LogUtil.logDebug("UploadManager", "uploadRealTimeRecordNow");
        // Only flagged types are sent here, while uploadAllRecordNow walks allTypes.
        for (Integer type : DataConstants.flaggedTypes) {
            UploadThread.uploadData(context, type, 0L);
        }
    }
}
