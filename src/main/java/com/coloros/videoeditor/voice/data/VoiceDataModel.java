/*
 * Gson model of a voice-recording reply: a session id set by the caller, plus the recognized text,
 * keywords, a result status and grouped material URIs filled in from the server JSON. The nested
 * types mirror the nested JSON objects, and each field is bound by its @SerializedName key rather
 * than its Java name.
 */
package com.coloros.videoeditor.voice.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoiceDataModel {
    // 录音session_id
    @SerializedName(value = "session_id")
    private String sessionId;

    /**
     * Returns this so the call can be chained. It is the only setter in the class; every other
     * field comes from deserialization.
     */
    public VoiceDataModel setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }
    // 获取服务端返回：录音文本
    @SerializedName(value = "originContent")
    private String originContent;

    public String getOriginContent(){
        return originContent;
    }

    // 获取服务端返回：录音关键字
    @SerializedName(value = "keywords")
    private KeyWord keywords;

    public KeyWord getKeywords(){
        return keywords;
    }


    // 获取服务端返回：录音业务状态
    @SerializedName(value = "result")
    private ResultModel result;

    public ResultModel getResult() {
        return result;
    }

    // 获取服务端返回：录音素材
    @SerializedName(value = "materials")
    private List<MaterialsModel> materials;

    public List<MaterialsModel> getMaterials(){
        return materials;
    }

    /**
     * Status block of the reply. Only code has a getter; msg is filled by Gson but not read here.
     */
    public static class ResultModel{
        @SerializedName(value = "code")
        private int code;
        @SerializedName(value = "msg")
        private String msg;
        public int getCode(){
            return code;
        }
    }

    /**
     * One group of materials, read from the JSON key "material" (singular), not "materials".
     */
    public static class MaterialsModel{
        @SerializedName(value = "material")
        private List<MaterialsInfo> materialInfos;

        public List<MaterialsInfo> getMaterialInfos() {
            return materialInfos;
        }
    }

    public static class MaterialsInfo {
        @SerializedName(value = "uri")
        private String uri;

        @SerializedName(value = "labels")
        private List<String> labels;

        public String getUri(){
            return uri;
        }

    }

    /**
     * Keyword lists per category. Each JSON key is singular while the field is plural, so for
     * example "poi" fills pois.
     */
    public static class KeyWord {
        @SerializedName(value = "festival")
        private List<String> festivals;
        @SerializedName(value = "location")
        private List<String> locations;
        @SerializedName(value = "mood")
        private List<String> moods;
        @SerializedName(value = "person")
        private List<String> persons;
        @SerializedName(value = "poi")
        private List<String> pois;
        @SerializedName(value = "label")
        private List<String> labels;
    }
}
