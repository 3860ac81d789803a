/*
 * Keeps a server-issued OID and its timestamp in preferences, loading them at construction and
 * replacing them when handleOidResponse sees a successful fetch. Each update also stores two MD5
 * digests, one over device id, model and OS version and one over the OID, so verifyOid can detect
 * a changed device or a changed stored OID. Stored times throttle work: a one-day local check
 * window, a seven-day remote check window and a one-hour gap between fetches. The enabled flag is
 * never persisted.
 */
package com.heytap.statistics.upload;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.MD5Util;
import com.heytap.statistics.util.SystemInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OidModel {

    private static final String TAG = "OidModel";

    private Context context;

    /**
     * Oid值
     */
    private String oid = "";

    /**
     * Oid时间戳
     */
    private String timestamp = "";

    /**
     * Starts true on each new instance and is cleared only by a check response with code 430.
     */
    private boolean enabled = true;

    OidModel(Context context) {
        this.context = context;
        oid = PreferenceHandler.getString(this.context, "oid_key", "");
        timestamp = PreferenceHandler.getString(this.context, "ts_key", "");
    }

    public String getOid() {
        return oid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean hasOid() {
        return !TextUtils.isEmpty(oid);
    }

    /**
     * 更新Oid
     */
    private void updateOid(String oid, String timestamp) {
        LogUtil.logDebug(TAG, "updateOid start");
        this.oid = oid;
        PreferenceHandler.putString(context, "oid_key", oid);

        this.timestamp = timestamp;
        PreferenceHandler.putString(context, "ts_key", timestamp);

        // 对设备信息生成摘要
        String deviceId = SystemInfoUtil.getDeviceId(context);
        String model = SystemInfoUtil.getModel();
        String osVersion = SystemInfoUtil.getOsVersion();
        // verifyOid must concatenate the same values in the same order with the same suffix, or
        // every check reports a device mismatch.
        String hashDigest1 = MD5Util.md5(deviceId + model + osVersion + "<DIGEST_SALT_1>");
        PreferenceHandler.putString(context, "digest_key_1", hashDigest1);

        // 对Oid生成摘要
        String hashDigest2 = MD5Util.md5(oid + "<DIGEST_SALT_2>");
        PreferenceHandler.putString(context, "digest_key_2", hashDigest2);

        // Storing an OID counts as a remote check, so isCheckExpired(false) stays false for seven
        // days after a fetch.
        recordCheckTime(false);
    }

    /**
     * 校验Oid
     *
     * @return 100 校验通过，1 设备摘要不符，2 Oid摘要不符
     */
    public int verifyOid() {
        // 对设备信息生成摘要
        String deviceId = SystemInfoUtil.getDeviceId(context);
        String model = SystemInfoUtil.getModel();
        String osVersion = SystemInfoUtil.getOsVersion();
        // The later check overwrites the earlier one, so when both digests differ the result is 2,
        // not 1.
        int result = 100;
        String digest = PreferenceHandler.getString(context, "digest_key_1", "");
        String hashDigest = MD5Util.md5(deviceId + model + osVersion + "<DIGEST_SALT_1>");
        if (!TextUtils.equals(digest, hashDigest)) {
            result = 1;
        }

        // 对Oid生成摘要
        digest = PreferenceHandler.getString(context, "digest_key_2", "");
        hashDigest = MD5Util.md5(oid + "<DIGEST_SALT_2>");
        if (!TextUtils.equals(digest, hashDigest)) {
            result = 2;
        }

        LogUtil.logDebug(TAG, "verifyOid: result = %s", result);
        return result;
    }

    /**
     * 是否到达校验时间，本地时间还是远程时间
     */
    public boolean isCheckExpired(boolean isLocal) {
        long currentTime = System.currentTimeMillis();
        LogUtil.logDebug(TAG, "isCheckExpired: currentTime = %s, isLocal = %s", currentTime, isLocal);
        long lastCheckTime;
        boolean isExpired = false;
        long difference;
        if (isLocal) {
            lastCheckTime = PreferenceHandler.getLong(context, "last_check_time_local_key", 0);
            LogUtil.logDebug(TAG, "isCheckExpired: lastCheckTime = %s", lastCheckTime);
            difference = currentTime - lastCheckTime;
            // A day is 86,400,000 ms. A missing record reads as 0, so the difference equals the
            // current epoch time and counts as expired, as does a clock set back before the stored
            // time.
            if (difference < 0 || difference > 24 * 60 * 60 * 1000) {
                isExpired = true;
            }
            // The local time is rewritten on every local call, expired or not, so a second call
            // within a day returns false.
            recordCheckTime(true);
        } else {
            lastCheckTime = PreferenceHandler.getLong(context, "last_check_time_key", 0);
            LogUtil.logDebug(TAG, "isCheckExpired: lastCheckTime = %s", lastCheckTime);
            difference = currentTime - lastCheckTime;
            // Seven days is 604,800,000 ms, which still fits in an int. This branch only reads the
            // time and leaves recording to recordCheckTime.
            if (difference < 0 || difference > 7 * 24 * 60 * 60 * 1000) {
                isExpired = true;
            }
        }
        return isExpired;
    }

    /**
     * 是否允许再获取OID
     */
    public boolean isRegisterExpired() {
        long currentTime = System.currentTimeMillis();
        long lastGetOidTime = PreferenceHandler.getLong(context, "last_reg_time_key", 0);
        long difference = currentTime - lastGetOidTime;
        // A fetch is allowed again one hour (3,600,000 ms) after recordRegTime, or at once if no
        // time is stored or the clock moved back.
        boolean isExpired = difference < 0 || difference > 60 * 60 * 1000;
        LogUtil.logDebug(TAG, "isRegisterExpired: result = %s", isExpired);
        return isExpired;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void recordCheckTime(boolean local) {
        long currentTime = System.currentTimeMillis();
        if (local) {
            PreferenceHandler.putLong(context, "last_check_time_local_key", currentTime);
        } else {
            PreferenceHandler.putLong(context, "last_check_time_key", currentTime);
        }
    }

    public void recordRegTime() {
        long currentTime = System.currentTimeMillis();
        PreferenceHandler.putLong(context, "last_reg_time_key", currentTime);
    }

    /**
     * 处理Oid响应
     *
     * @param type           请求类型，请求新的Oid或校验Oid
     * @param responseObject 响应内容
     * @return 是否处理成功
     */
    public boolean handleOidResponse(int type, JSONObject responseObject) throws JSONException {
        // 打印响应
        LogUtil.logDebug(TAG, "excuteOidResponseData: type = %s", type);
        // getInt throws JSONException when code is absent or not numeric, so the caller gets an
        // exception instead of false.
        int resultCode = responseObject.getInt("code"); // 获取响应结果代码
        // Type 15 is a fetch and type 16 is a check; any other type or code returns false without
        // changing state.
        if (type == 15) { // 获取Oid
            if (resultCode == 200) { // 请求成功
                JSONObject dataObject = responseObject.getJSONObject("data");
                LogUtil.logDebug(TAG, "excuteOidResponseData: data = %s", dataObject.toString());
                String id = dataObject.getString("id");
                String ts = dataObject.getString("ts");
                if (!TextUtils.isEmpty(id)) { // Oid非空
                    updateOid(id, ts); // 保存Oid
                    setEnabled(true);
                    // 成功获取Oid
                    return true;
                }
            }
        } else if (type == 16) { // 校验Oid
            if (resultCode == 200) { // OID可以使用
                // 置上校验通过的标志
                setEnabled(true);
                // Both 200 and 430 restart the seven-day remote window, so a disabled OID is not
                // checked again any sooner.
                recordCheckTime(false);
                return true;
            } else if (resultCode == 430) { // OID禁用
                // 置上校验未通过的标志
                setEnabled(false);
                recordCheckTime(false);
                return true;
            }
        }
        return false;
    }
}
