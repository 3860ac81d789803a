/*
 * Fetches configuration and OID data from the server and applies successful replies to
 * StrategyManager. updateServerConfig reads a checksum stored per type, sends it through
 * postRequest or getRequest, and parses a JSON reply holding "code" and "data". On code 200 or 304
 * it records the update time; for type 13 the result also decides between verifying and deleting
 * not-verified common info. updateOidConfig posts packed device info and hands the reply to the
 * OidModel. Both request helpers delegate to OkHttpUtil and log exceptions, so callers get null on
 * failure.
 */
package com.heytap.statistics.net;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.statistics.provider.JsonProvider;
import com.heytap.statistics.provider.URLProvider;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.storage.StatisticsDBHandler;
import com.heytap.statistics.upload.OidModel;
import com.heytap.statistics.upload.StrategyManager;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.SettingUtil;
import com.heytap.statistics.util.StatTimeUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetExcuteHelper {
    private static final String TAG = "NetExcuteHelper";
    private static final String KEY_CONFIG_CHECKSUM = "config_checksum";
    private static final String KEY_CONFIG_UPDATE_TIME = "config_update_time";
    private static final String RETURN_CODE_KEY = "code";
    private static final String RETURN_DATA_KEY = "data";
    private static final int HTTP_RESPONSE_CODE_SUCCESS = 200;
    private static final int HTTP_RESPONSE_CODE_NOT_MODIFIED = 304;

    /**
     * Returns true only when the reply parses and carries code 200 or 304; an empty reply, a JSON
     * error or any other code gives false. With forceUpdate the request carries an empty checksum
     * instead of the stored one.
     */
    public static boolean updateServerConfig(Context context, int type, boolean forceUpdate) {
        LogUtil.logDebug(TAG, "updateServerConfig type: %s", type);
        boolean updateResult = false;
        // The key is suffixed with the type, so each type keeps its own checksum, e.g.
        // "config_checksum13"; the default is empty.
        String checksum = PreferenceHandler.getString(context, KEY_CONFIG_CHECKSUM + type, "");
        if (forceUpdate) {
            checksum = "";
        }
        String response = null;
        // type 12 posts the checksum in the body, other types pass it as a query parameter
        if (type == 12) {
            String requestJson = JsonProvider.packChecksum(context, type, checksum);
            // postRequest always gzips the body; here it is not encrypted, and the reply is
            // expected gzipped.
            response = postRequest(context, URLProvider.getUrl(context, null, type, null), requestJson, false, true);
        } else {
            // Appending "&checksum=" assumes the URL from getUrl already has a query string.
            response = getRequest(context, URLProvider.getUrl(context, null, type, null) + "&checksum=" + checksum, null, null);
        }
        LogUtil.logDebug(TAG, "update server config response: %s", response);
        // Empty covers both null from a failed post and the "" that doGet returns on error. A
        // failed type 13 fetch still removes overdue not-verified common info.
        if (TextUtils.isEmpty(response)) {
            if (type == 13) {
                StatisticsDBHandler.deleteOverDueNotVerifyCommonInfo(context);
            }
            return updateResult;
        }
        try {
            JSONObject jsonObj = new JSONObject(response);
            // A missing or non-numeric "code" throws into the catch below, leaving updateResult
            // false.
            int code = jsonObj.getInt(RETURN_CODE_KEY);
            if (code == HTTP_RESPONSE_CODE_SUCCESS) {
                // The "data" object is required only for code 200; if it is missing, the throw
                // happens before updateResult is set.
                JSONObject dataObj = jsonObj.getJSONObject(RETURN_DATA_KEY);
                // Update strategy
                switch (type) {
                    case 12:
                        StrategyManager.getInstance(context).updateSecretKey(dataObj);
                        break;
                    case 13:
                        StrategyManager.getInstance(context).updateDataConfigs(dataObj);
                        break;
                    case 14:
                        StrategyManager.getInstance(context).updateGlobalConfig(dataObj);
                        break;
                    default:
                        break;
                }
                updateResult = true;
            } else if (code == HTTP_RESPONSE_CODE_NOT_MODIFIED) {
                updateResult = true;
            }
        } catch (JSONException e) {
            LogUtil.logError(e);
        }
        if (updateResult) {
            // The time is stored per type, e.g. "config_update_time14", and only after a
            // successful update.
            PreferenceHandler.putLong(
                    context, KEY_CONFIG_UPDATE_TIME + type, StatTimeUtil.getCurrentTime());
            if (type == 13) {
                SettingUtil.checkNotVerifyCommonInfo(context);
            }
        } else if (type == 13) {
            StatisticsDBHandler.deleteOverDueNotVerifyCommonInfo(context);
        }
        return updateResult;
    }

    /**
     * area is used only for logging and building the URL. The post is encrypted, so it needs a
     * secret key already stored by a type 12 update; without one doPost returns null and this
     * returns false.
     */
    public static boolean updateOidConfig(Context context, int type, int area) {
        LogUtil.logDebug(TAG, "updateOidConfig type: %s, reason=%s", type, area);
        boolean result = false;
        String info = JsonProvider.packDeviceInfo(context, type);
        if (TextUtils.isEmpty(info)) {
            LogUtil.logError(TAG, "updateOidConfig: info is empty!");
        }
        String response = postRequest(context, URLProvider.getOidUrl(context, type, area), info, true, true);
        if (TextUtils.isEmpty(response)) {
            LogUtil.logWarn(TAG, "updateOidConfig: request failed!");
            return result;
        }
        OidModel oidModel = StrategyManager.getInstance(context).getOidModel();
        if (oidModel == null) {
            return result;
        }
        // For any other type the request is still sent, but the reply is ignored and the result
        // stays false.
        if (type == 15 || type == 16) {
            try {
                result = oidModel.handleOidResponse(type, new JSONObject(response));
            } catch (JSONException e) {
                LogUtil.logError(TAG, "updateOidConfig error: " + e);
            }
        }
        return result;

    }


    /**
     * Returns null for an empty URL or a thrown exception, and "" when doGet fails internally.
     */
    private static String getRequest(Context context, String url, Map<String, String> params, Map<String, String> header) {
        String respStr = null;
        if (TextUtils.isEmpty(url)) {
            return respStr;
        }
        try {
            respStr = OkHttpUtil.doGet(url, params, header);
        } catch (Exception e) {
            LogUtil.logError(TAG, e);
        }
        return respStr;
    }

    /**
     * The request body is always gzipped; isNeedZip only controls whether a gzipped reply is
     * requested and decompressed.
     */
    public static String postRequest(Context context, String url, String jsonStr, boolean needEncrypt, boolean isNeedZip) {
        String respStr = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                respStr = OkHttpUtil.doPost(context, url, jsonStr, needEncrypt, true, isNeedZip);
            } catch (Exception e) {
                LogUtil.logError(TAG, e);
            }
        }
        return respStr;
    }


}
