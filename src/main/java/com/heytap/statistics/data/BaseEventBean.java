/*
 * One user event record. It holds a type string ("event" or "ekv" as OnBaseEventAgent creates
 * them), a JSON body, a capture time, a tag and ID returned as key and extra info, and a real-time
 * flag. The flag chooses the type code: 17 when real-time, 9 otherwise. readCursor never sets the
 * flag, so a bean read back reports 9 unless setRealTime is called. getRequestTimeBody writes the
 * upload time into the body in place when timestamp reporting is on.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

import com.heytap.statistics.config.BaseSettingConfig;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 用户事件统计数据bean
 *
 */

public class BaseEventBean extends StatisticBean {
    /**
     * 事件类型
     */
    private String eventType = "";
    /**
     * 发送的数据
     */
    private JSONObject body = null;

    /**
     * 事件 时间
     */
    private long time = 0;

    /**
     * EKV事件KEY
     */
    private String eventTag;

    /**
     * EKV事件EID
     */
    private String eventId;

    /**
     * 是否是实时数据
     */
    private boolean realTime = false;

    public BaseEventBean() {
    }

    /**
     * key and extra are the body's eventTag and eventID as read by OnBaseEventAgent.saveEventBean;
     * either may be null.
     */
    public BaseEventBean(String type, JSONObject body, long time, String key, String extra) {
        eventType = type;
        this.body = body;
        this.time = time;
        this.eventTag = key;
        this.eventId = extra;
    }

    @Override
    public String getKey() {
        // readCursor does not set the tag, so a bean loaded from the database returns null here.
        return eventTag;
    }

    @Override
    public String getExtraInfo() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setType(String type) {
        this.eventType = type;
    }

    public JSONObject getBody() {
        return body;
    }

    /**
     * The body is changed in place, and repeated calls overwrite request_upload_time with the
     * latest value.
     */
    public JSONObject getRequestTimeBody() {
        try {
            if (BaseSettingConfig.sIsTimeSwitchOn) {
                body.put("request_upload_time", StatTimeUtil.getUploadTime());
            }
        } catch (JSONException e) {
            LogUtil.logError("BaseEventBean", "getRequestTimeBody error : " + e.getMessage());
        }
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @param isRealTime 是否是实时数据
     */
    public void setRealTime(boolean isRealTime) {
        this.realTime = isRealTime;
    }

    @Override
    public void readCursor(Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("base_event_type"));
        String body = cursor.getString(cursor.getColumnIndex("base_event_body"));
        long time = cursor.getLong(cursor.getColumnIndex("base_event_event_time"));
        JSONObject jsonBody = null;
        try {
            // On a parse failure the error is logged, the body becomes null, and the remaining
            // fields are still filled from the row.
            jsonBody = new JSONObject(body);
        } catch (Exception e) {
            LogUtil.logError("BaseEventBean", e);
        }
        setType(type);
        setBody(jsonBody);
        setTime(time);
        // The app_id column becomes the source code, matching the sourceCode set when the event
        // was recorded.
        setSourceCode(cursor.getInt(cursor.getColumnIndex("app_id")));

        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public int getType() {
        return realTime ? 17 : 9;
    }
}
