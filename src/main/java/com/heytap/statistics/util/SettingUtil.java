/*
 * Decides when to refresh the server configs and sorts out cached events that were stored before
 * they could be checked against the strategy. checkConfigUpdate runs only when the CTA flag and
 * SystemInfoUtil allow it, and then refreshes types 12, 13 and 14, each limited by its own
 * last-update time in preferences. checkNotVerifyCommonInfo goes through the not-verified table
 * and moves, drops or keeps each row as StrategyManager decides.
 */
package com.heytap.statistics.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.heytap.statistics.config.BaseSettingConfig;
import com.heytap.statistics.data.CommonBean;
import com.heytap.statistics.helper.JsonObject;
import com.heytap.statistics.net.NetExcuteHelper;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.storage.StatisticsDBHandler;
import com.heytap.statistics.upload.StrategyManager;

import java.util.List;

public class SettingUtil {
    /**
     * Counts forced type-12 refreshes for the life of the process; it only grows, so after 5 no
     * more forced refreshes happen.
     */
    private static int retryCount = 0;

    //检查config是否需要更新
    public static void checkConfigUpdate(Context context) {
        if (BaseSettingConfig.sIsCtaCheckPass && SystemInfoUtil.isConfigUpdateAllowed(context)) {
            updateConfigs(context);
        }
    }

    public static void clearUpdateTimes(Context context) {
        if (context == null){
            return;
        }
        // Zero timestamps make the next duration equal to the current time, so every type
        // refreshes on the next check.
        PreferenceHandler.putLong(context, "config_update_time12", 0L);
        PreferenceHandler.putLong(context, "config_update_time13", 0L);
        PreferenceHandler.putLong(context, "config_update_time14", 0L);
    }

    public static void checkNotVerifyCommonInfo(final Context mContext) {
        LogUtil.logDebug("SettingUtil", "checkNotVerifyCommonInfo the cached data start...");
        int loopCount = 0;
        StatisticsDBHandler.EventBeanIterator<CommonBean> cachedEventIterator =
                new StatisticsDBHandler.EventBeanIterator<CommonBean>(
                        mContext, "common_info_not_verify", null, null, "_id asc", CommonBean.class);
        // Rows come in ascending _id batches, and at most 100 batches are handled per call.
        while (cachedEventIterator.hasNext() && loopCount < 100) {
            loopCount++;
            List<CommonBean> commonList = cachedEventIterator.getCachedList();
            for (CommonBean commonBean : commonList) {
                try {
                    int svcCode = commonBean.getSourceCode();
                    JsonObject body = JsonObject.wrap(StatisticsUtil.parseJsonObject(commonBean.getBody()));
                    String logTag = body.getString("logTag");
                    String event = body.getString("eventID");
                    // -1: stop checking, 1: keep the data, 0: drop the data
                    int isNeed = StrategyManager.getInstance(mContext).isDataNeeded(svcCode, 10, logTag, event);
                    if (isNeed == -1) {
                        // -1 ends the whole scan at once and leaves this row and later rows for a
                        // later call.
                        return;
                    } else if (isNeed == 1) {
                        // The row is added to the common-info table before this delete, so it is
                        // removed only after the copy call returns.
                        StatisticsDBHandler.addCommonInfo(mContext, commonBean, false);
                        StatisticsDBHandler.deleteNotVerifyCommonInfo(mContext, commonBean);
                    } else if (isNeed == 0) {
                        StatisticsDBHandler.deleteNotVerifyCommonInfo(mContext, commonBean);
                    }
                } catch (Exception e) {
                    // A row that throws while it is read or checked is dropped rather than
                    // retried.
                    StatisticsDBHandler.deleteNotVerifyCommonInfo(mContext, commonBean);
                    LogUtil.logError("SettingUtil", "checkNotVerifyCommonInfo: JSONException = %s", Log.getStackTraceString(e));
                }
            }
        }
        LogUtil.logDebug("SettingUtil", "checkNotVerifyCommonInfo the cached data end...");
    }

    //while no strategy key is cached, the strategy config is forced to update, at most 5 times
    private static void updateConfigs(Context context) {
        boolean isServerStrategyEmpty = TextUtils.isEmpty(StrategyManager.getInstance(context).getSecretKey());
        // Example: with no secret key cached, calls 1 to 5 each raise retryCount and force type
        // 12; from call 6 on, type 12 falls back to the time check like 13 and 14.
        if (retryCount < 5) {
            if (isServerStrategyEmpty) {
                retryCount++;
            }
        } else {
            isServerStrategyEmpty = false;
        }
        updateConfig(context, 12, isServerStrategyEmpty);
        updateConfig(context, 13, false);
        updateConfig(context, 14, false);
    }

    private static void updateConfig(Context mContext, int updateType, boolean canReUpdate) {
        long configUpdateTime = PreferenceHandler.getLong(mContext, "config_update_time" + updateType, 0L);
        long duration = System.currentTimeMillis() - configUpdateTime;
        long minPeriod = StrategyManager.getInstance(mContext).getUpdatePeriod(updateType) * DateUtils.HOUR_IN_MILLIS;
        // Math.abs lets a stored time in the future trigger an update too: with a 24-hour period
        // (86,400,000 ms) and the clock moved back 30 hours, duration is -30 h and its absolute
        // value passes.
        if (canReUpdate || Math.abs(duration) >= minPeriod) {
            LogUtil.logDebug("SettingUtil", "updateConfig begin. duration: %s, type:%s", duration, updateType);
            NetExcuteHelper.updateServerConfig(mContext, updateType, canReUpdate);
        }
    }
}
