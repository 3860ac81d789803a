/*
 * One app start record, made of account id, start time string and optional regId. It is read back
 * from app_start_ columns and reported as type code 1.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

public class AppStartBean extends StatisticBean {

    /**
     * ssoid
     */
    private String ssoid = "0";
    /**
     * 开始时间
     */
    private String time = "0";
    /**
     * regID
     */
    private String regId = "";

    public AppStartBean() {
    }

    /**
     * AppStartAgent passes the account and the current time as a string. regId stays empty unless
     * set afterwards.
     */
    public AppStartBean(String account, String time) {
        this.ssoid = account;
        this.time = time;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getTime() {
        return time;
    }

    @Override
    public void readCursor(Cursor cursor) {
        // The three columns and _id overwrite every field. A NULL regid column replaces the empty
        // default with null.
        String ssoid = cursor.getString(cursor.getColumnIndex("app_start_ssoid"));
        String time = cursor.getString(cursor.getColumnIndex("app_start_time"));
        String regid = cursor.getString(cursor.getColumnIndex("app_start_regid"));
        this.ssoid = ssoid;
        this.time = time;
        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        setRegId(regid);
    }

    @Override
    public int getType() {
        // The same code 1 is used whether or not a regId is attached.
        return 1;
    }
}
