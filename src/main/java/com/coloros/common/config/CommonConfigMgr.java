/*
 * Keeps a server-delivered key/value config in a private SharedPreferences file and answers reads
 * from that local copy. getInstance hands out one lazily built instance, whose constructor loads
 * the last saved version (default "0"). requestConfig sends that version to CommonRepository and
 * handles the reply on the main thread. When the reply's version differs, the stored map is
 * replaced wholesale. isFeatureEnabled is separate: it reads an A/B override from
 * EnvironmentManager and falls back to the default preferences.
 */
package com.coloros.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class CommonConfigMgr {
    private static final String TAG = "CommonConfigMgr";

    /**
     * Volatile because it is read on the thread that calls requestConfig but rewritten on the main
     * thread when a reply arrives.
     */
    private volatile String configVersion = "0";
    private SharedPreferences preferences;

    private CommonConfigMgr() {
        preferences = AppUtil.getInstance().getAppGlobal().getApplication()
                .getSharedPreferences("soloop_common_config_pref", Context.MODE_PRIVATE);
        configVersion = preferences.getString("common_config_version", "0");
    }

    public static CommonConfigMgr getInstance() {
        return Holder.INSTANCE;
    }

    public String getConfig(String key) {
        return getConfig(key, null);
    }

    /**
     * A null key returns null even when defValue is given.
     */
    public String getConfig(String key, String defValue) {
        if (key == null) {
            return null;
        }
        return preferences.getString(key, defValue);
    }

    /**
     * The request is skipped entirely when user mode is supported, and then onResult is never
     * called.
     */
    public void requestConfig(OnResult onResult) {
        if (!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
            // The key is passed as null, so through this entry point the callback always receives
            // null and only signals that a reply arrived.
            requestConfig(null, onResult, configVersion);
        }
    }

    private void requestConfig(final String key, final OnResult onResult, final String version) {
        Debugger.logDebug(TAG, "requestConfig");
        CommonRepository.getInstance().getConfigData(version)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(rsp ->
                CommonConfigMgr.this.onConfigResponse(version, onResult, key, rsp), CommonConfigMgr::onConfigError);
    }

    /**
     * A null reply calls nothing. A reply whose version equals the one sent leaves storage alone
     * but still calls back.
     */
    private void onConfigResponse(final String version, final OnResult onResult, String key, ConfigDataRsp rsp) throws Exception {
        Debugger.logDebug(TAG, "requestConfig onSuccess");

        if (rsp != null) {
            if (!TextUtils.equals(version, rsp.getVersion())) {
                configVersion = rsp.getVersion();
                saveConfig(rsp.getOptions());
            }

            if (onResult != null) {
                if (rsp.getOptions() != null && key != null) {
                    onResult.onResult(rsp.getOptions().get(key));
                } else {
                    onResult.onResult(null);
                }
            }
        }
    }

    /**
     * Failures are only logged. The callback is not invoked, and the stored config and version
     * stay as they were.
     */
    private static void onConfigError(Throwable t) throws Exception {
        Debugger.logDebug(TAG, "requestConfig onError:" + t.getMessage());
    }

    /**
     * clear() drops every old option first, so keys missing from the new map disappear. The
     * version is then written back, so a null or empty map leaves only the version stored. apply()
     * writes asynchronously.
     */
    private void saveConfig(Map<String, String> options) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.putString("common_config_version", configVersion);

        if (options != null && !options.isEmpty()) {
            for (Map.Entry<String, String> entry : options.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }

        editor.apply();
    }

    public interface OnResult {
        void onResult(String value);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the constructor, and its need
     * for a ready AppUtil application, runs only then.
     */
    private static class Holder {
        private static CommonConfigMgr INSTANCE = new CommonConfigMgr();
    }

    public boolean isFeatureEnabled(String featureName) {
        // A non-zero setting overrides every feature: 1 enables all of them, and any other value
        // disables all of them.
        int abtestTarget = EnvironmentManager.getInstance().getAbTestSetting();

        // 0: decided per feature by the stored preference value
        if (abtestTarget != 0) {
            return abtestTarget == 1;
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext().getApplicationContext());
        int value = prefs.getInt(featureName, -1);

        // On a first read the key is missing and -1 comes back. The key is then stored as 2 with a
        // synchronous commit, and false is returned. Later reads return false for 2 and true only
        // when the value is 1.
        if (-1 == value) {
            prefs.edit().putInt(featureName, 2).commit();
        }

        return value == 1;
    }
}
