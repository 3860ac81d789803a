/*
 * Keeps per-time-window counters of report attempts in the statistics database, using a
 * process-wide singleton built from the application context. Each save finds the window that holds
 * a post time, then reads, changes and writes that window's row under one lock. The window length
 * comes from preferences, with one hour as the default, and can change at most once per day
 * through setBanSpaceIfNeeded. getDayStartMillis anchors windows to a day start, and
 * getEventTypeName groups event type codes into row names.
 */
package com.heytap.statistics.helper;

import android.app.Application;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.heytap.statistics.data.BalanceCountBean;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.storage.StatisticsDBHandler;
import com.heytap.statistics.util.LogUtil;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceOfCountHelper {
    /**
     * Static lock, so a read-modify-write on a window row cannot interleave with another save in
     * this process.
     */
    private static final Object lock = new Object();
    private static volatile BalanceOfCountHelper sInstance = null;
    /**
     * Window length in milliseconds; it is loaded from the "banlance_space" preference during
     * init.
     */
    private long banSpace = DateUtils.HOUR_IN_MILLIS;
    private Context mContext = null;

    private BalanceOfCountHelper(Context context) {
        init(context);
    }

    private void init(Context context) {
        // Keeps the application context, so the singleton does not hold on to a shorter-lived
        // context.
        this.mContext = !(context instanceof Application) ? context.getApplicationContext() : context;
        this.banSpace = PreferenceHandler.getLong(this.mContext, "banlance_space", DateUtils.HOUR_IN_MILLIS);
    }

    /**
     * Double-checked creation: only the context from the first call is used, and later contexts
     * are ignored.
     */
    public static BalanceOfCountHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BalanceOfCountHelper.class) {
                if (sInstance == null) {
                    sInstance = new BalanceOfCountHelper(context);
                }
            }
        }
        return sInstance;
    }

    private long getBanSpace() {
        return this.banSpace;
    }

    public void setBanSpaceIfNeeded(long newTime) {
        boolean setNewSpace = isNeedUpdateBanSpace(newTime);
        LogUtil.logDebug("BalanceOfCountHelper", "setBanSpaceIfNeed: isNeedUpdateBS=%s", Boolean.valueOf(setNewSpace));
        if (setNewSpace) {
            // The new length is saved to preferences as well, so init restores it after a restart.
            this.banSpace = newTime;
            PreferenceHandler.putLong(this.mContext, "banlance_space", newTime);
        }
    }

    /**
     * The window is chosen from head.postTime in the JSON; a parse failure gives a post time of 0.
     */
    public void saveBalanceCountByJson(String reportJson, int reportResult, int type) {
        if (reportJson != null) {
            saveBalanceCountAt(parsePostTime(reportJson), reportResult, type);
        }
    }

    public void saveBalanceCountAt(long postTime, int count, int type) {
        if (this.mContext == null) {
            return;
        }
        LogUtil.logDebug("BalanceOfCountHelper", "saveBalanceCount start");
        if (this.mContext == null) {
            return;
        }
        long[] banRange = computeBanRange(postTime);
        synchronized (lock) {
            boolean old;
            BalanceCountBean balanceCountBean = StatisticsDBHandler.getBalanceCount(this.mContext, banRange[0], banRange[1], getEventTypeName(type));
            if (balanceCountBean != null) {
                old = true;
            } else {
                old = false;
            }
            if (balanceCountBean == null) {
                balanceCountBean = new BalanceCountBean(banRange[0], banRange[1], getEventTypeName(type));
            }
            // The post count grows by count, while success and failure grow by one attempt each.
            // For example, count 5 adds 5 posts and 1 success, and count 0 or less adds 1 failure.
            balanceCountBean.setPostCount(balanceCountBean.getPostCount() + count);
            int failed = 0;
            balanceCountBean.setSuccessCount(balanceCountBean.getSuccessCount() + (count > 0 ? 1 : 0));
            if (count <= 0) {
                failed = 1;
            }
            balanceCountBean.setFailCount(balanceCountBean.getFailCount() + failed);
            // An existing row is updated in place; otherwise a new row is inserted for this window
            // and type name.
            if (old) {
                StatisticsDBHandler.updateBalanceCount(this.mContext, balanceCountBean);
            } else {
                StatisticsDBHandler.addBalanceCount(this.mContext, balanceCountBean);
            }
        }
    }

    private long parsePostTime(String reportJson) {
        try {
            return new JSONObject(reportJson).getJSONObject("head").getLong("postTime");
        } catch (JSONException e) {
            LogUtil.logError("BalanceOfCountHelper", "saveBalanceCount() JSONException error: %s", Log.getStackTraceString(e));
            // A post time of 0 sends the record to the window computed from epoch 0 relative to
            // the day start.
            return 0;
        }
    }

    public boolean hasPendingBalanceCount(Context context) {
        // Uses the context argument instead of mContext, and it passes the current time to the
        // database query.
        List<BalanceCountBean>  pendingCount = StatisticsDBHandler.getBalanceCountList(context, System.currentTimeMillis());
        return pendingCount != null && pendingCount.size() > 0;
    }

    /**
     * Rounds the post time down to a multiple of span counted from today's start. For example,
     * with span 3600000 and postTime start+5400000, 5400000/3600000 = 1, so the range is
     * [start+3600000, start+7200000). Integer division truncates toward zero, so postTime
     * start-1800000 also gives 0 and the window [start, start+span).
     */
    private long[] computeBanRange(long postTime) {
        long[] range = new long[2];
        long start = getDayStartMillis();
        long span = getBanSpace();
        range[0] = start + (((postTime - start) / span) * span);
        range[1] = range[0] + span;
        return range;
    }

    private boolean isNeedUpdateBanSpace(long newSpace) {
        // Rejects a length that is not positive or is unchanged, so the one-per-day gate below is
        // not used up.
        if (newSpace <= 0 || newSpace == this.banSpace) {
            return false;
        }
        // The preference is 0 by default, and 0 is never later than a day start, so the first
        // differing length is accepted right away.
        long last_check = PreferenceHandler.getLong(this.mContext, "last_check_ban_time", 0);
        if (last_check >= 0) {
            if (getDayStartMillis() - last_check < 0) {
                return false;
            }
            LogUtil.logDebug("BalanceOfCountHelper", "isNeedUpdateBS: after a day");
            // -1 marks that a change was just accepted; the next differing request then only
            // records the time and returns false.
            PreferenceHandler.putLong(this.mContext, "last_check_ban_time", -1);
            return true;
        }
        // Records when a request arrived after an accepted change. Later requests pass only once
        // the day start is no earlier than this time, which means from the next day onward.
        PreferenceHandler.putLong(this.mContext, "last_check_ban_time", System.currentTimeMillis());
        return false;
    }

    private long getDayStartMillis() {
        // Truncates the current time to a UTC day boundary, then subtracts the default zone's raw
        // offset, which ignores daylight saving. For example, with offset +8h and now = D+3h, the
        // result is D-8h.
        return (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS - ((long) TimeZone.getDefault().getRawOffset());
    }

    private String getEventTypeName(int type) {
        String name = "other";
        switch (type) {
            // Codes 1 and 7 share one row name; any code not listed falls into "other".
            case 1:
            case 7:
                return "client_start";
            case 4:
                return "kv_event";
            case 9:
                return "sdk_log";
            case 10:
                return "os_uni_channel";
            default:
                return name;
        }
    }
}
