/*
 * Outcome of one module transform: either success with captions or failure with a message, plus
 * timing figures and optionally the input parameters. The private constructor leaves the two
 * factories as the only way to build one, and they fix type and message so callers can branch on
 * getType. SoloopLongCaptionsModuleImpl sets the upload and recognition times on the object after
 * creating it.
 */
package com.coloros.aicaptions.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaptionsModuleObject<TransformData> {
    /**
     * 0表示成功，1表示出现错误
     */
    private int type;
    /**
     * 成功或者失败的提示文案
     */
    private String message;

    private CaptionsObject<TransformData> captions;

    /**
     * In the shown module these are elapsed milliseconds, taken as differences of
     * System.currentTimeMillis.
     */
    private long transformTime;
    private long uploadTime;
    private long recognitionTime;
    private List<Map<String, String>> results = new ArrayList<>();
    private AICaptionsParamBean paramBean;

    private CaptionsModuleObject(int type, String message, CaptionsObject<TransformData> captions) {
        this.type = type;
        this.message = message;
        this.captions = captions;
    }

    public CaptionsObject<TransformData> getCaptions() {
        return captions;
    }

    public void setCaptions(CaptionsObject<TransformData> captions) {
        this.captions = captions;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTransformTime() {
        return transformTime;
    }

    public void setTransformTime(long transformTime) {
        this.transformTime = transformTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getRecognitionTime() {
        return recognitionTime;
    }

    public void setRecognitionTime(long recognitionTime) {
        this.recognitionTime = recognitionTime;
    }

    /**
     * Success is type 0 with an empty, non-null message, so this path needs no null check on
     * getMessage.
     */
    public static <TransformData> CaptionsModuleObject<TransformData> ofCaptions(CaptionsObject<TransformData> captions) {
        return new CaptionsModuleObject<>(0, "", captions);
    }

    /**
     * Failure is type 1 with null captions, so callers must check getType before reading captions.
     * The message can itself be null when it comes from an exception that has no message.
     */
    public static <TransformData> CaptionsModuleObject<TransformData> ofMessage(String message) {
        return new CaptionsModuleObject<>(1, message, null);
    }

    public void setParamBean(AICaptionsParamBean paramBean) {
        this.paramBean = paramBean;
    }

    public AICaptionsParamBean getParamBean() {
        return paramBean;
    }
}
