/*
 * Template list item filled from JSON through the Gson key names. It also carries runtime state
 * that the view holder writes: a playType code and the ExoPlayer currently bound to the item. The
 * view holder uses that stored player when it pauses other items.
 */
package com.coloros.videoeditor.templateoperation.data;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.annotations.SerializedName;

/**
 * 模板Entity
 */
public class VideoTemplateEntity {
    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "templateTitle")
    private String templateTitle;

    @SerializedName(value = "templateBannerUrl")
    private String templateBannerUrl;

    @SerializedName(value = "templateVideoUrl")
    private String templateVideoUrl;

    @SerializedName(value = "templateId")
    private int templateId;

    @SerializedName(value = "bgUrl")
    private String bgUrl;

    @SerializedName(value = "playType")
    private String playType;

    /**
     * Defaults to false, so an item whose JSON lacks "builtIn" is treated by bindData as an online
     * template that needs a video player.
     */
    @SerializedName(value = "builtIn")
    private boolean builtIn = false;

    /**
     * Holds a live player object rather than JSON data; bindData stores the selected item's player
     * here and later scans all items to pause the others.
     */
    @SerializedName(value = "exoPlayer")
    private ExoPlayer exoPlayer;

    /**
     * The id is only written here and read back through toString.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTemplateTitle() {
        return templateTitle;
    }

    public void setTemplateTitle(String templateTitle) {
        this.templateTitle = templateTitle;
    }

    public String getTemplateBannerUrl() {
        return templateBannerUrl;
    }

    public void setTemplateBannerUrl(String templateBannerUrl) {
        this.templateBannerUrl = templateBannerUrl;
    }

    public String getTemplateVideoUrl() {
        return templateVideoUrl;
    }

    public void setTemplateVideoUrl(String templateVideoUrl) {
        this.templateVideoUrl = templateVideoUrl;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public boolean getBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtin) {
        builtIn = builtin;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public void setExoPlayer(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    /**
     * Prints the JSON-backed fields under m-prefixed labels; playType and the player reference are
     * left out.
     */
    @Override
    public String toString() {
        return "VideoTemplateEntity{"
                + "mId=" + id
                + ", mTemplateTitle='" + templateTitle + '\''
                + ", mTemplateBannerUrl='" + templateBannerUrl + '\''
                + ", mTemplateVideoUrl='" + templateVideoUrl + '\''
                + ", mTemplateId=" + templateId
                + ", mBgUrl='" + bgUrl + '\''
                + ", mIsBuiltIn=" + builtIn
                + '}';
    }
}
