/*
 * Holds one special app-start record read from a database row: an ssoid, a time and a registration
 * id as strings. The row's appId column is stored as the inherited source code, and the row's _id
 * is stored as the row id. It reports record type 7.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

public class SpecialAppStartBean extends StatisticBean {
    /**
     * Defaults "0", "0" and "" stand until readCursor or a setter replaces them.
     */
    private String ssoid = "0";
    private String time = "0";
    private String regId = "";

    public String getSsoid() {
        return this.ssoid;
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRegId() {
        return this.regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    @Override
    public void readCursor(Cursor cursor) {
        int sourceCode = cursor.getInt(cursor.getColumnIndex("special_app_start_appId"));
        String ssoid = cursor.getString(cursor.getColumnIndex("special_app_start_ssoid"));
        String time = cursor.getString(cursor.getColumnIndex("special_app_start_time"));
        String regId = cursor.getString(cursor.getColumnIndex("special_app_start_regid"));
        setSsoid(ssoid);
        setTime(time);
        // The integer appId column becomes the inherited source code, which replaces its default
        // of Integer.MAX_VALUE.
        setSourceCode(sourceCode);
        setRegId(regId);
        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public int getType() {
        return 7;
    }
}
