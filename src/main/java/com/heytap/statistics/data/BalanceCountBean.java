/*
 * Counts uploads for one time window and channel: how many events were posted, succeeded and
 * failed between startTime and endTime. A bean is filled either by the three-argument constructor,
 * with all counts at zero, or from a database row through readCursor. toJsonObject turns it into
 * the upload payload and adds the upload time when timestamp reporting is on. Its type code is
 * 1000.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

import com.heytap.statistics.config.BaseSettingConfig;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc  : 记录端上所有上传和失败事件出现的时间段
 */

public class BalanceCountBean extends StatisticBean {
    private long startTime;
    private long endTime;
    private long postCount;
    private long successCount;
    private long failCount;
    private String channel;

    /**
     * The counts keep their default of 0 until a setter or readCursor changes them.
     */
    public BalanceCountBean(long startTime, long endTime, String channel) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.channel = channel;
    }

    public BalanceCountBean() {
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long stattime) {
        this.startTime = stattime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endtime) {
        this.endTime = endtime;
    }

    public long getPostCount() {
        return postCount;
    }

    public void setPostCount(long postcount) {
        this.postCount = postcount;
    }

    public long getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(long successcount) {
        this.successCount = successcount;
    }

    public long getFailCount() {
        return failCount;
    }

    public void setFailCount(long failcount) {
        this.failCount = failcount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 转化成json格式
     * @return JSONObject
     */
    public JSONObject toJsonObject() {
        // A new object is built on each call, so the bean is not changed and the upload time is
        // read again every time. For example, new BalanceCountBean(1000, 2000, "a") gives
        // start_time 1000, end_time 2000, post_count, success_count and fail_count 0, and channel
        // "a".
        JSONObject json = new JSONObject();
        try {
            json.put("start_time", startTime);
            json.put("end_time", endTime);
            json.put("post_count", postCount);
            json.put("success_count", successCount);
            json.put("fail_count", failCount);
            // With org.json, putting a null value removes the key, so a null channel leaves
            // "channel" out of the payload.
            json.put("channel", channel);
            if (BaseSettingConfig.sIsTimeSwitchOn) {
                json.put("request_upload_time", StatTimeUtil.getUploadTime());
            }
        } catch (JSONException e) {
            // After an exception the partly filled object is still returned.
            LogUtil.logError("BalanceCountBean", "convertToJsonObject error " + e);
        }
        return json;
    }

    @Override
    public void readCursor(Cursor it) {
        // A null or closed cursor leaves every field unchanged.
        if (it == null || it.isClosed()) {
            return;
        }
        // 开始时间
        long startTime = it.getLong(it.getColumnIndex("start_time"));
        // 结束时间
        long endTime = it.getLong(it.getColumnIndex("end_time"));
        // 发射上报事件总量
        long postCount = it.getLong(it.getColumnIndex("post_count"));
        // 上报成功事件总量
        long successCount = it.getLong(it.getColumnIndex("success_count"));
        // 失败事件总量
        long failCount = it.getLong(it.getColumnIndex("fail_count"));
        // id
        long rowId = it.getLong(it.getColumnIndex("_id"));

        // channel is read as a string column, while all the other values are longs.
        String channel = it.getString(it.getColumnIndex("channel"));

        setRowId(rowId);
        setStartTime(startTime);
        setEndTime(endTime);
        setPostCount(postCount);
        setSuccessCount(successCount);
        setFailCount(failCount);
        setChannel(channel);
    }

    @Override
    public int getType() {
        // Code 1000 is the last entry in DataConstants.allTypes.
        return 1000;
    }
}
