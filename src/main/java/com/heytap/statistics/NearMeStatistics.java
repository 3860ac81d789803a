/*
 * Static entry points that store the context the other statistics parts read, and forward channel
 * and upload requests to their helpers.
 */
package com.heytap.statistics;

import android.content.Context;

import com.heytap.statistics.helper.ContextGetter;
import com.heytap.statistics.upload.UploadManager;
import com.heytap.statistics.util.ApkInfoUtil;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.SettingUtil;

/**
 * Entry points of the statistics SDK used by its own parts: start-up, the channel and the upload
 * triggers.
 */
public class NearMeStatistics {
    private static final String TAG = "NearMeStatistics";

    /** Keeps the application context and brings the server configs up to date. */
    public static void initNearMe(Context context) {
        // A null context is ignored and no context gets stored, so StatIdManager.getDeviceUid
        // keeps returning an empty string.
        if (context == null) {
            return;
        }
        // The application context is stored so the static holder keeps no activity alive, and it
        // is stored before the config check runs.
        ContextGetter.setContext(context.getApplicationContext());
        SettingUtil.checkConfigUpdate(context);
        LogUtil.logDebug(TAG, "initNearMe");
    }

    /** The channel the host was installed from; the same for every app id of the host. */
    public static String getChannel(Context context, int appId) {
        return ApkInfoUtil.getChannel(context);
    }

    /** Uploads every kind of record now. */
    public static void startUpload(Context context) {
        UploadManager.uploadAllRecordNow(context);
    }

    /** Uploads the real-time records now. */
    public static void startUploadCommonNow(Context context) {
        UploadManager.uploadRealTimeRecordNow(context);
    }
}
