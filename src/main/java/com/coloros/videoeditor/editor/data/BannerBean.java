/*
 * Gson- and Java-serializable banner record holding an id, an image address and a jump target,
 * read from the JSON keys id, bannerIcon and bannerUrl.
 */
package com.coloros.videoeditor.editor.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerBean implements Serializable {
    @SerializedName(value = "id")
    private String mBannerId;

    @SerializedName(value = "bannerIcon")
    private String mImageUrl;

    /**
     * The JSON key bannerUrl fills the jump path, while bannerIcon fills the image.
     */
    @SerializedName(value = "bannerUrl")
    private String mJumpPath;

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getJumpPath() {
        return mJumpPath;
    }

    public void setJumpPath(String jumpPath) {
        this.mJumpPath = jumpPath;
    }

    public String getBannerId() {
        return mBannerId;
    }

    public void setBannerId(String bannerId) {
        this.mBannerId = bannerId;
    }
}
