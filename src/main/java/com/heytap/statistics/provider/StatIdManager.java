/*
 * A process-wide singleton holding two random UUIDs without dashes (32 hex characters). The
 * session id is fixed when the class loads. The device uid is read from private preferences, or
 * written there, on first use, once initNearMe has stored a context.
 */
package com.heytap.statistics.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.statistics.helper.ContextGetter;

import java.util.UUID;

/**
 * The statistics ids: the session id (statSId, new for each process start) and the device's
 * statistics uid (statUId, made once and kept in the preferences).
 */
public class StatIdManager {
    private static final String PREFS = "nearme_stat_id";
    private static final String KEY_UID = "stat_uid";
    private static final StatIdManager INSTANCE = new StatIdManager();

    private final String statId = UUID.randomUUID().toString().replace("-", "");
    private volatile String deviceUid;

    public static StatIdManager getInstance() {
        return INSTANCE;
    }

    public String getStatId() {
        return statId;
    }

    /**
     * Synchronized so two threads cannot each make and save a different uid. With no stored
     * context it returns "" and caches nothing, so a later call retries. Once read or made, the
     * uid is cached for the process.
     */
    public synchronized String getDeviceUid() {
        if (deviceUid == null) {
            Context context = ContextGetter.getContext();
            if (context == null) {
                return "";
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_UID, uid).apply();
            }
            deviceUid = uid;
        }
        return deviceUid;
    }
}
