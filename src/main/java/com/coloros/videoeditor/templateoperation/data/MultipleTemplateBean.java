/*
 * Gson-mapped description of a multi-template operation page. Top-level fields carry page styling
 * (text, colour and bottom colours, title, background image), content text, a return URL and lists
 * of feed items and landing pages. Each landing page is described by the nested LandingPageInfo.
 * Values come only from Gson reflection using the JSON keys in each @SerializedName, so this class
 * offers getters and no setters apart from the landing page payload.
 */
package com.coloros.videoeditor.templateoperation.data;

import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.video.data.LockTaskBean;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 多模板bean
 */
public class MultipleTemplateBean {

    /**
     * Gson leaves this null, not empty, when the JSON has no "landingPageInfo" key, so callers
     * must check for null before iterating.
     */
    @SerializedName(value = "landingPageInfo")
    private List<LandingPageInfo> landingPageInfo;

    @SerializedName(value = "content")
    private String content;

    public String getReturnUrl() {
        return returnUrl;
    }

    @SerializedName(value = "returnUrl")
    private String returnUrl;

    @SerializedName(value = "videoFeedVOList")
    private List<VideoFeedVO> videoFeedVOList;

    @SerializedName(value = "textColor")
    private String textColor;

    @SerializedName(value = "colorValue")
    private String colorValue;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "backgroundImageUrl")
    private String backgroundImageUrl;

    /**
     * The JSON key is "mTestCode", not "testCode"; Gson matches the serialized name only, so a
     * payload using "testCode" leaves this field null.
     */
    @SerializedName(value = "mTestCode")
    private String testCode;

    @SerializedName(value = "bottomColor")
    private String bottomColor;

    public String getColorValue() {
        return colorValue;
    }

    public String getTitle() {
        return title;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getContent() {
        return content;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getBottomColor() {
        return bottomColor;
    }
    /**
     * Returns the list instance Gson built, not a copy, so changes made through it are seen by
     * every holder of this bean.
     */
    public List<LandingPageInfo> getLandingPageInfo() {
        return landingPageInfo;
    }

    /**
     * 落地页
     *
     */
    public static class LandingPageInfo {

        /**
         * One landing page entry; the int and boolean fields fall back to 0 and false when their
         * keys are missing from the JSON.
         */
        @SerializedName(value = "content")
        private String content;

        @SerializedName(value = "title")
        private String title;

        /**
         * Stays 0 when the key is absent, so a missing type cannot be told apart from an explicit
         * 0.
         */
        @SerializedName(value = "landingPageType")
        private int landingPageType;

        @SerializedName(value = "backgroundUrl")
        private String backgroundUrl;

        @SerializedName(value = "lockTask")
        private LockTaskBean lockTask;

        @SerializedName(value = "coverUrl")
        private String coverUrl;

        @SerializedName(value = "feedId")
        private String feedId;

        /**
         * Kept as a raw Gson JsonObject tree; nothing here binds it to a type, so whoever reads it
         * must interpret its keys.
         */
        @SerializedName(value = "objectJson")
        private JsonObject objectJson;

        @SerializedName(value = "videoUrl")
        private String videoUrl;

        @SerializedName(value = "categoryId")
        private int categoryId;

        @SerializedName(value = "versionFlag")
        private boolean versionFlag;

        @SerializedName(value ="id")
        private int id;

        @SerializedName(value ="pageId")
        private int pageId;

        @SerializedName(value ="priority")
        private int priority;

        @Expose(serialize = false, deserialize = false)
        private Object payload;

        public int getCategoryId() {
            return categoryId;
        }

        public boolean getVersionFlag() {
            return versionFlag;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public Object getPayload() {
            return payload;
        }

        /**
         * The only mutator in the bean; it attaches an arbitrary runtime object to this landing
         * page entry.
         */
        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public String getContent() {
            return content;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getFeedId() {
            return feedId;
        }

        public JsonObject getObjectJson() {
            return objectJson;
        }

        public String getTitle() {
            return title;
        }

        public int getLandingPageType() {
            return landingPageType;
        }

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public LockTaskBean getLockTask() {
            return lockTask;
        }
    }
}
