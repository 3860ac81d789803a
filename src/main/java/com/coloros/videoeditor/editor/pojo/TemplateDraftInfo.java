/*
 * Template draft metadata that DraftDataHepler.saveDraft turns into JSON. Each private field maps
 * to the key in its SerializedName, so the keys, not the field names, shape the saved text. Fields
 * that are never set keep Java defaults: false for booleans, 0 for ints and null for references.
 */
package com.coloros.videoeditor.editor.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 模板文件保存信息
 *
 */
public class TemplateDraftInfo {
    @SerializedName("feedId")
    private String feedId;

    @SerializedName("videoId")
    private String videoId;

    @SerializedName("keepVoice")
    private boolean keepVoice;

    /**
     * The key and the field are both "isFromBridge", while the accessors are named isFromBridge
     * and setFromBridge.
     */
    @SerializedName("isFromBridge")
    private boolean isFromBridge;

    @SerializedName("url")
    private String url;

    /**
     * The key starts with a capital V, unlike the field, and the value is a single string rather
     * than a list, so clip data is kept as text inside this JSON.
     */
    @SerializedName("VideoClipInfoList")
    private String videoClipInfoList;

    @SerializedName("templateEditCaption")
    private List<Integer> templateEditCaption;

    @SerializedName("adFloatId")
    private int adFloatId;

    @SerializedName("from")
    private String from;

    @SerializedName("tabId")
    private String tabId;

    @SerializedName("position")
    private int position;

    @SerializedName("expId")
    private String expId;

    @SerializedName("expParam")
    private String expParam;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isKeepVoice() {
        return keepVoice;
    }

    public void setKeepVoice(boolean keepVoice) {
        this.keepVoice = keepVoice;
    }

    public boolean isFromBridge() {
        return isFromBridge;
    }

    /**
     * Assigns isFromBridge; the parameter named from has nothing to do with the from field.
     */
    public void setFromBridge(boolean from) {
        isFromBridge = from;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoClipInfoList() {
        return videoClipInfoList;
    }

    public void setVideoClipInfoList(String videoClipInfoList) {
        this.videoClipInfoList = videoClipInfoList;
    }

    public List<Integer> getTemplateEditCaption() {
        return templateEditCaption;
    }

    public void setTemplateEditCaption(List<Integer> templateEditCaption) {
        this.templateEditCaption = templateEditCaption;
    }

    public int getAdFloatId() {
        return adFloatId;
    }

    public void setAdFloatId(int adFloatId) {
        this.adFloatId = adFloatId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getExpId() {
        return expId;
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }

    public String getExpParam() {
        return expParam;
    }

    public void setExpParam(String expParam) {
        this.expParam = expParam;
    }
}
