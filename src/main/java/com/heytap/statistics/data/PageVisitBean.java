/*
 * One page visit record: a visit type, a JSON body and an event time. It is created directly or
 * loaded by readCursor and reported as type code 3. getRequestTimeBody puts the upload time into
 * the body in place when timestamp reporting is on.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

import com.heytap.statistics.config.BaseSettingConfig;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 页面访问统计bean
 *
 */

public class PageVisitBean extends StatisticBean {
    /**
     * 类型
     */
    private String type = "";
    /**
     * 日志信息
     */
    private JSONObject body = null;
    /**
     * 事件触发时间
     */
    private long time = 0;

    public PageVisitBean() {

    }

    public PageVisitBean(String type, JSONObject body, long time) {
        this.type = type;
        this.body = body;
        this.time = time;
    }

    /**
     * Returns the visit type string; getType returns the fixed numeric code instead.
     */
    public String getVisitType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getBody() {
        return body;
    }

    /**
     * Each call rewrites request_upload_time on the same body object with the current upload time.
     */
    public JSONObject getRequestTimeBody() {
        try {
            if (BaseSettingConfig.sIsTimeSwitchOn) {
                body.put("request_upload_time", StatTimeUtil.getUploadTime());
            }
        } catch (JSONException e) {
            LogUtil.logError("PageVisitBean", "getRequestTimeBody error : " +e.getMessage());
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

    @Override
    public void readCursor(Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("page_visit_type"));
        String body = cursor.getString(cursor.getColumnIndex("page_visit_body"));
        long time = cursor.getLong(cursor.getColumnIndex("page_visit_event_time"));
        JSONObject jsonBody = null;
        try {
            // If the stored body is not valid JSON, the method returns before any setter runs, so
            // every field, including the row id, keeps its earlier value.
            jsonBody = new JSONObject(body);
        } catch (Exception e) {
            LogUtil.logError("PageVisitBean",e);
            return;
        }
        setType(type);
        setBody(jsonBody);
        setTime(time);
        // The row id is set only after a successful parse.
        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public int getType() {
        return 3;
    }
}
