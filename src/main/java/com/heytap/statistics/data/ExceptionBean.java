/*
 * One stored exception: body text, occurrence count, event time and app version. It is read from
 * exception_ columns and reported as type code 5, which ExceptionAgent passes to the strategy
 * check before storing.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

public class ExceptionBean extends StatisticBean {
    /**
     * 事件时间
     */
    private long eventTime = 0;
    /**
     * 上传的数据
     */
    private String body = "";
    /**
     * 次数
     */
    private int count = 1;

    /**
     * app_version
     */
    private String appVersion = "";

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * The body defaults to an empty string rather than null until it is set.
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * A new bean counts 1 until setCount or readCursor replaces it.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void readCursor(Cursor cursor) {
        // Every field, including the row id, comes from the row. There is no check for a null or
        // closed cursor.
        String body = cursor.getString(cursor.getColumnIndex("exception_body"));
        int count = cursor.getInt(cursor.getColumnIndex("exception_count"));
        long eventTime = cursor.getLong(cursor.getColumnIndex("exception_event_time"));
        // The app version is kept as a string, unlike the int appVersion in DownloadActionBean.
        String app_version = cursor.getString(cursor.getColumnIndex("exception_app_version"));
        setEventTime(eventTime);
        setCount(count);
        setBody(body);
        setAppVersion(app_version);
        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public int getType() {
        // Code 5 is also the type ExceptionAgent sends to the upload strategy.
        return 5;
    }
}
