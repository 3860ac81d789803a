/*
 * Carries one upload batch of ExposureInfo items together with request, user, app version, device
 * and time metadata and an uploaded flag. The copy constructor duplicates another batch so that
 * the copy's list can be changed without touching the source's list.
 */
package com.pribelio.exposure.bean;

import java.util.ArrayList;
import java.util.List;

public class ExposureUploadBean {
    private String requestId;
    private String userId;
    private String appVersion;
    private String deviceId;
    private long uploadTime;
    private List<ExposureInfo> exposureList;
    /**
     * Defaults to false, and the copy constructor carries it over unchanged.
     */
    private boolean uploaded;

    public ExposureUploadBean(){}

    /**
     * The source must have a non-null exposure list, since new ArrayList throws
     * NullPointerException when given null.
     */
    public ExposureUploadBean(ExposureUploadBean exposureUploadBean) {
        requestId = exposureUploadBean.getRequestId();
        userId = exposureUploadBean.getUserId();
        appVersion = exposureUploadBean.getAppVersion();
        deviceId = exposureUploadBean.getDeviceId();
        uploadTime = exposureUploadBean.getUploadTime();
        uploaded = exposureUploadBean.isUploaded();
        // Only the list is new; its ExposureInfo elements are the same objects as in the source,
        // so editing an item shows in both batches.
        exposureList = new ArrayList<ExposureInfo>(exposureUploadBean.getExposureList());
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public List<ExposureInfo> getExposureList() {
        return exposureList;
    }

    public void setExposureList(List<ExposureInfo> exposureList) {
        this.exposureList = exposureList;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
