/*
 * Holds the resource ids used in one report, grouped by kind, plus draft, template, feed and
 * source-channel details, as a Gson-annotated bean with one JSON key per field. Each list field is
 * held by reference: setters store the caller's list and getters return that same object, so edits
 * made on either side after a set show up in the bean. The list fields and the Integer fields stay
 * null until set, while mSourceChannel is a primitive and defaults to 0.
 */
package com.coloros.videoeditor.resource.data.report;

import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 资源状态上报请求参数
 *
 */
public class ResourceStatusRequestV2 extends BaseResourceBean {
    /**
     * AR 贴图 id 列表
     */
    @SerializedName("expressionDecalIdList")
    private ArrayList<Integer> mFaceStickerList;

    /**
     * 滤镜 id 列表
     */
    @SerializedName("filterIdList")
    private ArrayList<Integer> mFilterIdList;

    /**
     * 字体 id 列表
     */
    @SerializedName("fontIdList")
    private ArrayList<Integer> mFontIdList;

    /**
     * 背景 id 列表
     */
    @SerializedName("backgroundResIdList")
    private ArrayList<Integer> mBackgroundResIdList;

    /**
     * 草稿类型
     */
    @SerializedName("draftsType")
    private Integer mDraftsType;

    /**
     * 草稿编号
     */
    @SerializedName("draftsOrder")
    private Integer mDraftsOrder;

    /**
     * 模板 id
     */
    @SerializedName("templateId")
    private Integer mTemplateId;

    /**
     * 音乐
     */
    @SerializedName("songIdList")
    private ArrayList<Integer> mSongIdList;

    /**
     * 字幕样式
     */
    @SerializedName("subtitleIdList")
    private ArrayList<String> mSubtitleIdList;

    /**
     * 装饰
     */
    @SerializedName("decalIdList")
    private ArrayList<Integer> mDecalIdList;

    /**
     * 特效
     */
    @SerializedName("specialEffectIdList")
    private ArrayList<Integer> mSpecialEffectIdList;

    /**
     * 动画
     */
    @SerializedName("animationIdList")
    private ArrayList<Integer> mAnimationIdList;

    /**
     * 音效
     */
    @SerializedName("soundEffectIdList")
    private ArrayList<Integer> mSoundEffectIdList;

    /**
     * 字幕动画
     */
    @SerializedName("subtitleAnimationIdList")
    private ArrayList<Integer> mSubtitleAnimationIdList;

    /**
     * feed id
     */
    @SerializedName("feedId")
    private String mFeedId;

    /**
     * 来源渠道
     */
    @SerializedName("sourceChannel")
    private int mSourceChannel;

    public ArrayList<Integer> getFaceStickerList() {
        return mFaceStickerList;
    }

    /**
     * Stores the given list itself; it is serialized under the key expressionDecalIdList rather
     * than under a face-sticker name.
     */
    public void setFaceStickerList(ArrayList<Integer> faceStickerList) {
        mFaceStickerList = faceStickerList;
    }

    public ArrayList<Integer> getFilterIdList() {
        return mFilterIdList;
    }

    public void setFilterIdList(ArrayList<Integer> filterIdList) {
        mFilterIdList = filterIdList;
    }

    public ArrayList<Integer> getFontIdList() {
        return mFontIdList;
    }

    public void setFontIdList(ArrayList<Integer> fontIdList) {
        mFontIdList = fontIdList;
    }

    public ArrayList<Integer> getBackgroundResIdList() {
        return mBackgroundResIdList;
    }

    public void setBackgroundResIdList(ArrayList<Integer> backgroundResIdList) {
        mBackgroundResIdList = backgroundResIdList;
    }

    /**
     * Boxed Integer, so null means the draft type was never set, which is distinct from a real
     * value of 0.
     */
    public Integer getDraftsType() {
        return mDraftsType;
    }

    public void setDraftsType(Integer draftsType) {
        mDraftsType = draftsType;
    }

    public Integer getDraftsOrder() {
        return mDraftsOrder;
    }

    public void setDraftsOrder(Integer draftsOrder) {
        mDraftsOrder = draftsOrder;
    }

    /**
     * Returns null when no template id has been set, so unboxing the result into an int without a
     * check throws NullPointerException.
     */
    public Integer getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(Integer templateId) {
        mTemplateId = templateId;
    }

    /**
     * Song ids go out under songIdList; the returned list is the stored instance, so adding to it
     * changes the report.
     */
    public ArrayList<Integer> getSongIdList() {
        return mSongIdList;
    }

    public void setSongIdList(ArrayList<Integer> songIdList) {
        mSongIdList = songIdList;
    }

    /**
     * Unlike the other id lists, subtitle ids are kept as strings rather than integers.
     */
    public ArrayList<String> getSubtitleIdList() {
        return mSubtitleIdList;
    }

    public void setSubtitleIdList(ArrayList<String> subtitleIdList) {
        mSubtitleIdList = subtitleIdList;
    }

    public ArrayList<Integer> getDecalIdList() {
        return mDecalIdList;
    }

    /**
     * Passing null clears the list; passing a list that is also used elsewhere shares it, since no
     * copy is made.
     */
    public void setDecalIdList(ArrayList<Integer> decalIdList) {
        mDecalIdList = decalIdList;
    }

    public ArrayList<Integer> getSpecialEffectIdList() {
        return mSpecialEffectIdList;
    }

    public void setSpecialEffectIdList(ArrayList<Integer> specialEffectIdList) {
        mSpecialEffectIdList = specialEffectIdList;
    }

    public ArrayList<Integer> getAnimationIdList() {
        return mAnimationIdList;
    }

    /**
     * Same by-reference rule as the other list setters: no copy is made, and null is accepted.
     */
    public void setAnimationIdList(ArrayList<Integer> animationIdList) {
        mAnimationIdList = animationIdList;
    }

    public ArrayList<Integer> getSoundEffectIdList() {
        return mSoundEffectIdList;
    }

    public void setSoundEffectIdList(ArrayList<Integer> soundEffectIdList) {
        mSoundEffectIdList = soundEffectIdList;
    }

    public ArrayList<Integer> getSubtitleAnimationIdList() {
        return mSubtitleAnimationIdList;
    }

    public void setSubtitleAnimationIdList(ArrayList<Integer> subtitleAnimationIdList) {
        mSubtitleAnimationIdList = subtitleAnimationIdList;
    }

    /**
     * The feed id is a string and stays null when never set.
     */
    public String getFeedId() {
        return mFeedId;
    }

    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    /**
     * Primitive field, so an unset source channel reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    public int getSourceChannel() {
        return mSourceChannel;
    }

    public void setSourceChannel(int sourceChannel) {
        mSourceChannel = sourceChannel;
    }
}
