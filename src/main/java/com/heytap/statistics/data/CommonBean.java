/*
 * Generic upload record holding a string body and a type name, with an EKV tag and ID returned as
 * key and extra info. readCursor accepts bodies stored either as JSON or as Base64 and decodes any
 * body that is not valid JSON. The encoded flag chooses type code 11 instead of 10.
 */
package com.heytap.statistics.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.heytap.statistics.util.Base64Util;
import com.heytap.statistics.util.StatisticsUtil;

public class CommonBean extends StatisticBean {

    /**
     * 上传的数据
     */
    private String body;

    /**
     * 是否需要进行base64编码
     */
    private boolean encoded = false;

    /**
     * 上传的数据类型
     */
    private String type;

    /**
     * EKV事件KEY
     */
    private String eventTag;
    /**
     * EKV事件EID
     */
    private String eventId;

    public CommonBean() {
    }

    /**
     * The tag and ID are set only here. readCursor leaves them untouched.
     */
    public CommonBean(String key, String extra) {
        this.eventTag = key;
        this.eventId = extra;
    }

    @Override
    public String getKey() {
        return eventTag;
    }

    @Override
    public String getExtraInfo() {
        return eventId;
    }

    @Override
    public void readCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        String body = cursor.getString(cursor.getColumnIndex("common_body"));
        // A body that is already valid JSON is kept as stored; anything else is Base64-decoded.
        if (!StatisticsUtil.isValidJson(body)) {
            body = Base64Util.decodeBase64(body);
        }
        setBody(body);
        setType(cursor.getString(cursor.getColumnIndex("common_type")));
        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        setSourceCode(cursor.getInt(cursor.getColumnIndex("app_id")));
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }

    public String getCommonType() {
        return type;
    }

    public void setType(String type) {
        // A null or empty type falls back to "common". For example, setType("") stores "common"
        // and setType("x") stores "x".
        if (TextUtils.isEmpty(type)) {
            this.type = "common";
        } else {
            this.type = type;
        }
    }

    @Override
    public int getType() {
        // Code 11 is listed in DataConstants.flaggedTypes, together with the real-time event code
        // 17.
        if (encoded) {
            return 11;
        }
        return 10;
    }
}
