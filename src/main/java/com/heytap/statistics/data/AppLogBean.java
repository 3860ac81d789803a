/*
 * Carries one app log record: a type string, a JSON body and an event time. readCursor loads it
 * from a database row, and getType reports it as code 4. getRequestTimeBody writes the upload time
 * into the stored body itself, so the added field stays on the same object.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

import com.heytap.statistics.config.BaseSettingConfig;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 日志统计
 *
 */

public class AppLogBean extends StatisticBean {
    /**
     * 类型
     */
    private String type = "";
    /**
     * 日志信息
     */
    private JSONObject body = null;
    private long eventTime = 0;

    public String getLogType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getBody() {
        return body;
    }

    /**
     * The body is changed in place. A second call overwrites request_upload_time with the newer
     * value, because put replaces an existing key.
     */
    public JSONObject getRequestTimeBody() {
        try {
            if (BaseSettingConfig.sIsTimeSwitchOn) {
                body.put("request_upload_time", StatTimeUtil.getUploadTime());
            }
        } catch (JSONException e) {
            LogUtil.logError("AppLogBean", "getRequestTimeBody error : " + e.getMessage());
        }
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    public void readCursor(Cursor cursor) {
        // A null cursor leaves the bean unchanged.
        if (cursor == null) {
            return;
        }
        String type = cursor.getString(cursor.getColumnIndex("app_log_type"));
        String body = cursor.getString(cursor.getColumnIndex("app_log_body"));
        long eventTime = cursor.getLong(cursor.getColumnIndex("app_log_event_time"));
        JSONObject jsonBody = null;
        // If the stored body is not valid JSON, the method returns before any setter runs. Type,
        // event time and row id then keep their previous values too.
        try {
            jsonBody = new JSONObject(body);
        } catch (Exception e) {
            LogUtil.logError("AppLogBean", e);
            return;
        }
        setBody(jsonBody);
        setType(type);
        setEventTime(eventTime);
        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public int getType() {
        return 4;
    }
}
