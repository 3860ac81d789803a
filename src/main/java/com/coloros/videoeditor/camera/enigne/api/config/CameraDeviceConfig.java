/*
 * Holds, for one camera, three lists of case configurations (preview, capture and video) that
 * callers read through the getters and replace through the setters. Each setter clears the list it
 * owns and then refills it, so the list objects themselves never change.
 */
package com.coloros.videoeditor.camera.enigne.api.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 每一个device(摄像头)都对应多个Case配置
 */
public class CameraDeviceConfig {
    public String cameraId;
    /**
     * preview case tag configs.
     */
    private List<PreviewCaseConfig> previewCases = new ArrayList<>();
    /**
     * capture case tag configs.
     */
    private List<CaptureCaseConfig> captureCases = new ArrayList<>();
    /**
     * video case tag configs.
     */
    private List<VideoCaseConfig> videoCases = new ArrayList<>();


    public CameraDeviceConfig(String cameraId) {
        this.cameraId = cameraId;
    }

    public List<PreviewCaseConfig> getPreviewCases() {
        return previewCases;
    }

    public void setPreviewCases(List<PreviewCaseConfig> cases) {
        // Clearing and then refilling keeps the same list instance, so a list got earlier from
        // getPreviewCases sees the new contents; a null argument makes addAll throw after the list
        // is already empty.
        previewCases.clear();
        previewCases.addAll(cases);
    }

    public List<CaptureCaseConfig> getCaptureCases() {
        return captureCases;
    }

    public void setCaptureCases(List<CaptureCaseConfig> captureCases) {
        this.captureCases.clear();
        this.captureCases.addAll(captureCases);
    }

    public List<VideoCaseConfig> getVideoCases() {
        return videoCases;
    }

    public void setVideoCases(List<VideoCaseConfig> videoCases) {
        this.videoCases.clear();
        this.videoCases.addAll(videoCases);
    }
}
