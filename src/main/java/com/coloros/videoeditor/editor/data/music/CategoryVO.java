/*
 * Gson model of one music category read from a JSON payload. Each field is bound to a JSON key by
 * @SerializedName, so renaming a Java field leaves parsing unchanged, while changing an annotation
 * string changes which key fills it. Several keys differ from their field names, as noted below.
 * Getters and setters only store and return values, and fields absent from the JSON keep Java
 * defaults: null strings, 0 ints and false. Serializable allows instances to pass through Java
 * serialization along with the paged category list that holds them.
 */
package com.coloros.videoeditor.editor.data.music;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Category
 *
 */
public class CategoryVO implements Serializable {
    @SerializedName("categoryName")
    private String mCategoryName;
    @SerializedName("songDesc")
    private String mSongDesc;
    /**
     * The JSON key iconUrl fills the cover URL field.
     */
    @SerializedName("iconUrl")
    private String mCoverUrl;
    @SerializedName("songCount")
    private int mSongCount;
    /**
     * The generic key id fills the music menu id.
     */
    @SerializedName("id")
    private int mMusicMenuId;
    /**
     * Gson matches key names exactly, so this key must keep its mixed case and underscore as
     * written.
     */
    @SerializedName("is_TemplateMusicCategory")
    private boolean mIsTemplateMusicCategory;
    /**
     * The key overseasTaskId fills the material task id.
     */
    @SerializedName("overseasTaskId")
    private int mMaterialTaskId;
    /**
     * Stored as a raw JSON string and not parsed here.
     */
    @SerializedName("taskJson")
    private String mTaskJson;

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public String getSongDesc() {
        return mSongDesc;
    }

    public void setSongDesc(String songDesc) {
        this.mSongDesc = songDesc;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    public int getSongCount() {
        return mSongCount;
    }

    public void setSongCount(int songCount) {
        this.mSongCount = songCount;
    }

    public int getMusicMenuId() {
        return mMusicMenuId;
    }

    public void setMusicMenuId(int musicMenuId) {
        mMusicMenuId = musicMenuId;
    }

    public boolean isTemplateMusicCategory() {
        return mIsTemplateMusicCategory;
    }

    public void setTemplateMusicCategory(boolean templateMusicCategory) {
        mIsTemplateMusicCategory = templateMusicCategory;
    }

    public int getMaterialTaskId() {
        return mMaterialTaskId;
    }

    public void setMaterialTaskId(int materialTaskId) {
        mMaterialTaskId = materialTaskId;
    }

    public String getTaskJson() {
        return mTaskJson;
    }

    public void setTaskJson(String taskJson) {
        mTaskJson = taskJson;
    }

    @Override
    public String toString() {
        // Prints all eight fields. String values are wrapped in single quotes, and a null string
        // prints as null.
        return "CategoryVO{" +
                "mCategoryName='" + mCategoryName + '\'' +
                ", mSongDesc='" + mSongDesc + '\'' +
                ", mCoverUrl='" + mCoverUrl + '\'' +
                ", mSongCount=" + mSongCount +
                ", mMusicMenuId=" + mMusicMenuId +
                ", mIsTemplateMusicCategory=" + mIsTemplateMusicCategory +
                ", mMaterialTaskId=" + mMaterialTaskId +
                ", mTaskJson='" + mTaskJson + '\'' +
                '}';
    }
}
