/*
 * A server-side gift record that Gson fills from JSON: a task id, a title, a status, a category
 * type, banner image URLs, and one nested category object each for stickers, effects and music.
 * Each field is bound to its JSON key through @SerializedName, and the getters and setters read
 * and write the fields directly, with no copying or validation. The class has an implicit
 * no-argument constructor, so field initializers run during parsing. As a result, a missing
 * "status" key leaves the status at STATUS_COMPLETE rather than 0.
 */
package com.coloros.oversea.main.pojo;

import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MaterialGiftBean implements Serializable{

    /**
     * Status values for mStatus. A record parsed without a "status" key holds 1, because of the
     * initializer below.
     */
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_USE = 11;
    public static final int STATUS_overdue = -1;

    /**
     * These share numbers with the status constants above: STATUS_STICKER and STATUS_COMPLETE are
     * both 1. A bare int cannot show which of the two groups it belongs to.
     */
    public static final int STATUS_STICKER =  1;
    public static final int STATUS_FX =  2;
    public static final int STATUS_MUSIC =  3;


    @SerializedName("taskId")
    protected long mTaskId;
    @SerializedName("title")
    protected String mTitle;
    @SerializedName("status")
    protected int mStatus  = STATUS_COMPLETE;

    /**
     * Gson stores any int here as is, and nothing in this class checks it against the constants
     * above.
     */
    @SerializedName("materialCategoryType")
    protected int mMaterialCategoryType;

    @SerializedName("bannerImageUrls")
    protected List<String> mBannerImageUrls;

    /**
     * The JSON keys differ from the field names. Renaming a field is harmless, but editing an
     * annotation string stops that value from being parsed. A missing key leaves the field null.
     */
    @SerializedName("decalCategory")
    protected StickerCategoryBean mStickerCategoryBean;
    @SerializedName("specialEffectCategory")
    protected FxCategoryBean mFxCategoryBean;

    @SerializedName("musicCategory")
    protected CategoryVO mCategoryVO;



    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public List<String> getBannerImageUrls() {
        return mBannerImageUrls;
    }

    public void setBannerImageUrls(List<String> bannerImageUrls) {
        mBannerImageUrls = bannerImageUrls;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getMaterialCategoryType() {
        return mMaterialCategoryType;
    }

    public void setMaterialCategoryType(int materialCategoryType) {
        mMaterialCategoryType = materialCategoryType;
    }

    public StickerCategoryBean getStickerCategoryBean() {
        return mStickerCategoryBean;
    }

    public void setStickerCategoryBean(StickerCategoryBean stickerCategoryBean) {
        mStickerCategoryBean = stickerCategoryBean;
    }

    public FxCategoryBean getFxCategoryBean() {
        return mFxCategoryBean;
    }

    public void setFxCategoryBean(FxCategoryBean fxCategoryBean) {
        mFxCategoryBean = fxCategoryBean;
    }

    public CategoryVO getCategoryVO() {
        return mCategoryVO;
    }

    public void setCategoryVO(CategoryVO categoryVO) {
        mCategoryVO = categoryVO;
    }
}
