/*
 * Holds one effect category as Gson fills it from JSON through the SerializedName keys, and
 * carries it between Android components as a Parcelable. The parcel constructor reads the six
 * fields in exactly the order writeToParcel writes them, so the two must change together. isValid
 * accepts a bean only when both its thumbnail URL and its preview URL pass URL validation.
 */
package com.coloros.oversea.category.base.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;

public class EffectCategoryBean implements Parcelable {
    @SerializedName("id")
    protected int id;
    @SerializedName("languageCategoryName")
    protected String categoryName;
    @SerializedName("exportThumbnailUrl")
    protected String thumbnailUrl;
    @SerializedName("exportPreviewUrl")
    protected String previewUrl;
    @SerializedName("overseasTaskId")
    private int overseasTaskId;
    @SerializedName("taskJson")
    private String taskJson;

    /**
     * Returns false for a null bean. Otherwise both thumbnailUrl and previewUrl must pass
     * URLUtil.isValidUrl, so a bean with a good thumbnail but a malformed preview URL is still
     * rejected.
     */
    public static boolean isValid(EffectCategoryBean categoryBean) {
        if (categoryBean == null) {
            return false;
        }
        return URLUtil.isValidUrl(categoryBean.thumbnailUrl)
                && URLUtil.isValidUrl(categoryBean.previewUrl);
    }

    public EffectCategoryBean() {

    }

    /**
     * Reads an int, three strings, an int and a string, mirroring writeToParcel; reading in any
     * other order would shift values into the wrong fields.
     */
    protected EffectCategoryBean(Parcel in) {
        id = in.readInt();
        categoryName = in.readString();
        thumbnailUrl = in.readString();
        previewUrl = in.readString();
        overseasTaskId = in.readInt();
        taskJson = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getOverseasTaskId() {
        return overseasTaskId;
    }

    public void setOverseasTaskId(int overseasTaskId) {
        this.overseasTaskId = overseasTaskId;
    }

    public String getTaskJson() {
        return taskJson;
    }

    /**
     * Lets Parcel and Intent extras rebuild beans, such as the one the list fragment puts under
     * category_bean when it opens the preview screen.
     */
    public static final Creator<EffectCategoryBean> CREATOR = new Creator<EffectCategoryBean>() {
        @Override
        public EffectCategoryBean createFromParcel(Parcel in) {
            return new EffectCategoryBean(in);
        }

        @Override
        public EffectCategoryBean[] newArray(int size) {
            return new EffectCategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(categoryName);
        dest.writeString(thumbnailUrl);
        dest.writeString(previewUrl);
        dest.writeInt(overseasTaskId);
        dest.writeString(taskJson);
    }

    /**
     * The labels in this output (mId, mName, mMaterialTaskId and so on) differ from the field
     * names, so searches in logs must use these labels.
     */
    @Override
    public String toString() {
        return "EffectCategoryBean{" +
                "mId=" + id +
                ", mName='" + categoryName + '\'' +
                ", mThumbnailUrl='" + thumbnailUrl + '\'' +
                ", mPreviewPictureUrl='" + previewUrl + '\'' +
                ", mMaterialTaskId=" + overseasTaskId +
                ", mTaskJson='" + taskJson + '\'' +
                '}';
    }
}
