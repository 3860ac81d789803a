package com.coloros.videoeditor.resource.room.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThemeEntity implements Serializable {
    /**
     * Key name: The id of the theme.
     */
    @SerializedName("themeId")
    private int mThemeId;
    /**
     * Key name: The label type of the theme.
     */
    @SerializedName("labelType")
    private String mLabelType;
    /**
     * Key name: The id of the template.
     */
    @SerializedName("templateId")
    private int mTemplateId;
    /**
     * Key name: The type of the source user.
     */
    @SerializedName("sourceUserType")
    private int mSourceUserType;
    /**
     * Key name: The name of the theme.
     */
    @SerializedName("themeName")
    private String mThemeName;
    /**
     * Key name: The url of the video.
     */
    @SerializedName("videoUrl")
    private String mVideoUrl;
    /**
     * Key name: The url of the cover.
     */
    @SerializedName("coverUrl")
    private String mCoverUrl;
    /**
     * Key name: The id of the source.
     */
    @SerializedName("sourceSoloopId")
    private String mSourceSoloopId;
    /**
     * Key name: The name of the source user.
     */
    @SerializedName("sourceUserName")
    private String mSourceUserName;
    /**
     * Key name: The avatar url of the source user.
     */
    @SerializedName("sourceAvatarUrl")
    private String mSourceAvatarUrl;
    /**
     * Key name: The position of the theme.
     */
    @SerializedName("position")
    private int mPosition;

    /**
     * The position of the item in its tab.
     */
    @Expose(serialize = false, deserialize = false)
    private int mPositionInTab;

    /**
     * The code of where this theme comes from.
     */
    @Expose(serialize = false, deserialize = false)
    private int mFromUndertake;

    /**
     * The id of the tab which contains the theme.
     */
    @Expose(serialize = false, deserialize = false)
    private String mTabId;

    /**
     * The flag of an undertaken theme.
     */
    public static final int FROM_UNDERTAKE = 1;

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public String getLabelType() {
        return mLabelType;
    }

    public void setLabelType(String labelType) {
        this.mLabelType = labelType;
    }

    public int getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(int templateId) {
        this.mTemplateId = templateId;
    }

    public int getSourceUserType() {
        return mSourceUserType;
    }

    public void setSourceUserType(int sourceUserType) {
        this.mSourceUserType = sourceUserType;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public void setThemeName(String themeName) {
        this.mThemeName = themeName;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.mVideoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    public String getSourceSoloopId() {
        return mSourceSoloopId;
    }

    public void setSourceSoloopId(String sourceSoloopId) {
        this.mSourceSoloopId = sourceSoloopId;
    }

    public String getSourceUserName() {
        return mSourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.mSourceUserName = sourceUserName;
    }

    public String getSourceAvatarUrl() {
        return mSourceAvatarUrl;
    }

    public void setSourceAvatarUrl(String sourceAvatarUrl) {
        this.mSourceAvatarUrl = sourceAvatarUrl;
    }

    /**
     * Position inside the tab that holds this theme. It has no JSON key and is separate from the
     * "position" key read by getPosition().
     */
    public int getPositionInTab() {
        return mPositionInTab;
    }

    public void setPositionInTab(int positionInTab) {
        this.mPositionInTab = positionInTab;
    }

    /**
     * Raw origin code as stored. Use fromUnderTake() to test it against FROM_UNDERTAKE.
     */
    public int getFromUndertake() {
        return mFromUndertake;
    }

    public void setFromUndertake(int fromUndertake) {
        this.mFromUndertake = fromUndertake;
    }

    /**
     * Id of the tab that holds this theme. It has no JSON key, so it stays null until it is set.
     */
    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        this.mTabId = tabId;
    }

    /**
     * True only when the code equals FROM_UNDERTAKE (1). The int default of 0, and any other code,
     * give false.
     */
    public boolean fromUnderTake() {
        return mFromUndertake == FROM_UNDERTAKE;
    }

    /**
     * Value of the "position" JSON key, unrelated to mPositionInTab.
     */
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }
}
