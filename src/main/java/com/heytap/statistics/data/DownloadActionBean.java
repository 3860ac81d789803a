/*
 * One download event record carrying network, versions, status transitions, file details, timings
 * and sizes. It only holds data: readCursor fills each field from a download_action_ column, and
 * getType reports code 8. Numeric fields start at 0 and string fields at null until set.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

/**
 * desc  : 下载统计
 *
 */

public class DownloadActionBean extends StatisticBean {
    /**
     * 网络
     */
    private String network;

    /**
     * 版本号
     */
    private int appVersion = 0;

    /**
     * 下载事件
     */
    private int eventId = 0;

    /**
     * 事件触发时间
     */
    private long eventTime = 0;

    /**
     * 下载序列
     */
    private String downSeqId;

    /**
     * 前置状态
     */
    private int preDownStatus = 0;

    /**
     * 当前状态
     */
    private int downStatus = 0;

    /**
     * 下载类型
     */
    private int downType = 0;

    /**
     * vip开关
     */
    private int vipOpen = 0;

    /**
     * 来源方
     */
    private String sourceName;

    /**
     * 来源方版本号
     */
    private int sourceVersion = 0;

    /**
     * 下载地址
     */
    private String fileUrl;

    /**
     * 文件大小
     */
    private long fileSize = 0;

    /**
     * 文件类型
     */
    private String fileType;

    /**
     * 下载用时
     */
    private long downTime = 0;

    /**
     * 下载文件大小
     */
    private long downSize = 0;

    /**
     * 原因
     */
    private int reason = 0;

    /**
     * 是否开始
     */
    private int preDownStatusIsStart = 0;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * Each field is overwritten from the row, in column order, and the row id is set last.
     */
    @Override
    public void readCursor(Cursor cursor) {
        // A NULL network column gives null.
        setNetwork(cursor.getString(cursor.getColumnIndex("download_action_network")));
        setAppVersion(cursor.getInt(cursor.getColumnIndex("download_action_appversion")));
        // The download event id is an int here, unlike the string event IDs in the EKV beans.
        setEventId(cursor.getInt(cursor.getColumnIndex("download_action_eventid")));
        setEventTime(cursor.getLong(cursor.getColumnIndex("download_action_eventtime")));
        setDownSeqId(cursor.getString(cursor.getColumnIndex("download_action_downseqid")));
        // The previous and current status come from separate columns, so one row records a single
        // status transition.
        setPreDownStatus(cursor.getInt(cursor.getColumnIndex("download_action_predownstatus")));
        setDownStatus(cursor.getInt(cursor.getColumnIndex("download_action_downstatus")));
        setDownType(cursor.getInt(cursor.getColumnIndex("download_action_downtype")));
        setVipOpen(cursor.getInt(cursor.getColumnIndex("download_action_vipopen")));
        // Source name and version describe the caller that started the download, not this app's
        // own appVersion.
        setSourceName(cursor.getString(cursor.getColumnIndex("download_action_sourcename")));
        setSourceVersion(cursor.getInt(cursor.getColumnIndex("download_action_sourceversion")));
        setFileUrl(cursor.getString(cursor.getColumnIndex("download_action_fileurl")));
        // fileSize is the full file size, while downSize below is the amount downloaded.
        setFileSize(cursor.getLong(cursor.getColumnIndex("download_action_filesize")));
        setFileType(cursor.getString(cursor.getColumnIndex("download_action_filetype")));
        // downTime and the later duration column are read into separate fields.
        setDownTime(cursor.getLong(cursor.getColumnIndex("download_action_downtime")));
        setDownSize(cursor.getLong(cursor.getColumnIndex("download_action_downsize")));
        setDuration(cursor.getLong(cursor.getColumnIndex("download_action_duration")));
        setReason(cursor.getInt(cursor.getColumnIndex("download_action_reason")));
        // The isstart column fills the preDownStatusIsStart field through setIsStart.
        setIsStart(cursor.getInt(cursor.getColumnIndex("download_action_isstart")));
        setFileName(cursor.getString(cursor.getColumnIndex("download_action_filename")));
        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    /**
     * Declared after readCursor, but field initializers run before any method, so new beans still
     * start with 0.
     */
    private long duration = 0;

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The getter name differs from the field it returns, preDownStatusIsStart.
     */
    public int getIsStart() {
        return preDownStatusIsStart;
    }

    public void setIsStart(int isStart) {
        this.preDownStatusIsStart = isStart;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getDownSeqId() {
        return downSeqId;
    }

    public void setDownSeqId(String downSeqId) {
        this.downSeqId = downSeqId;
    }

    public int getPreDownStatus() {
        return preDownStatus;
    }

    public void setPreDownStatus(int preDownStatus) {
        this.preDownStatus = preDownStatus;
    }

    public int getDownType() {
        return downType;
    }

    public void setDownType(int downType) {
        this.downType = downType;
    }

    public int getVipOpen() {
        return vipOpen;
    }

    public void setVipOpen(int vipOpen) {
        this.vipOpen = vipOpen;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getSourceVersion() {
        return sourceVersion;
    }

    public void setSourceVersion(int sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public int getType() {
        // Code 8 is the same whatever the status or download type.
        return 8;
    }

}
