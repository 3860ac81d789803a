/*
 * Carries the lists of forbidden ids returned for a resource-status query, one list per resource
 * kind, plus a single forbidden template id, a forbidden feed id and two draft settings. Gson
 * fills each field from the JSON key in its @SerializedName. The getters and setters pass the same
 * list objects in and out without copying, so a caller that edits a returned list edits this bean.
 * Every field is a reference type, so any key missing from the JSON leaves its field null.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResourceStatusResponseBeanV2 {

    /**
     * Subtitle ids are kept as strings, while the other id lists hold Integer values, so the two
     * kinds cannot be compared directly.
     */
    @SerializedName(value = "forbidSubtitleIdList")
    private ArrayList<String> mForbidSubtitleIdList;

    @SerializedName(value = "forbidDecalIdList")
    private ArrayList<Integer> mForbidDecalIdList;

    /**
     * A single boxed id rather than a list; null means the response named no template, which a
     * primitive int could not tell apart from id 0.
     */
    @SerializedName(value = "forbidTemplateId")
    private Integer mForbidTemplateId;

    @SerializedName(value = "forbidSongIdList")
    private ArrayList<Integer> mForbidSongIdList;

    @SerializedName(value = "forbidAnimationIdList")
    private ArrayList<Integer> mForbidAnimationIdList;

    @SerializedName(value = "forbidSpecialEffectIdList")
    private ArrayList<Integer> mForbidSpecialEffectIdList;

    @SerializedName(value = "forbidSoundEffectIdList")
    private ArrayList<Integer> mForbidSoundEffectIdList;

    /**
     * Mapped from the key forbidExpressionDecalIdList, not from a key matching the field name; the
     * class offers a getter for it but no setter.
     */
    @SerializedName(value = "forbidExpressionDecalIdList")
    private ArrayList<Integer> mForbidFaceStickerList;

    @SerializedName(value = "forbidFontIdList")
    private ArrayList<Integer> mForbidFontIdList;

    @SerializedName(value = "forbidFilterIdList")
    private ArrayList<Integer> mForbidFilterIdList;

    @SerializedName(value = "forbidSubtitleAnimationIdList")
    private ArrayList<Integer> mForbidSubtitleAnimationIdList;

    @SerializedName(value = "forbidBackgroundResIdList")
    private ArrayList<Integer> mforbidBackgroundResIdList;

    /**
     * A single feed id held as a string, unlike the template id, which is an Integer.
     */
    @SerializedName(value = "forbidFeedId")
    private String mForbidFeedId;

    /**
     * Boxed, so that an absent draftsType or draftsOrder stays null instead of reading as 0.
     */
    @SerializedName(value = "draftsType")
    private Integer mDraftsType;

    @SerializedName(value = "draftsOrder")
    private Integer mDraftsOrder;

    /**
     * Returns the list parsed from forbidExpressionDecalIdList, or null if that key was missing.
     */
    public ArrayList<Integer> getForbidFaceStickerList() {
        return mForbidFaceStickerList;
    }

    public ArrayList<Integer> getForbidFontIdList() {
        return mForbidFontIdList;
    }

    public void setForbidFontIdList(ArrayList<Integer> forbidFontIdList) {
        mForbidFontIdList = forbidFontIdList;
    }

    public ArrayList<Integer> getForbidFilterIdList() {
        return mForbidFilterIdList;
    }

    public void setForbidFilterIdList(ArrayList<Integer> forbidFilterIdList) {
        mForbidFilterIdList = forbidFilterIdList;
    }

    public ArrayList<Integer> getForbidBackgroundResIdList() {
        return mforbidBackgroundResIdList;
    }

    public void setForbidBackgroundResIdList(ArrayList<Integer> forbidBackgroundResIdList) {
        mforbidBackgroundResIdList = forbidBackgroundResIdList;
    }

    public String getForbidFeedId() {
        return mForbidFeedId;
    }

    public void setForbidFeedId(String forbidFeedId) {
        mForbidFeedId = forbidFeedId;
    }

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

    public Integer getForbidTemplateId() {
        return mForbidTemplateId;
    }

    public void setForbidTemplateId(Integer forbidTemplateId) {
        mForbidTemplateId = forbidTemplateId;
    }

    public ArrayList<Integer> getForbidSongIdList() {
        return mForbidSongIdList;
    }

    public void setForbidSongIdList(ArrayList<Integer> forbidSongIdList) {
        mForbidSongIdList = forbidSongIdList;
    }

    /**
     * Returns strings, so callers matching subtitle ids must compare them against String values.
     */
    public ArrayList<String> getForbidSubtitleIdList() {
        return mForbidSubtitleIdList;
    }

    public void setmForbidSubtitleIdList(ArrayList<String> forbidSubtitleIdList) {
        mForbidSubtitleIdList = forbidSubtitleIdList;
    }

    public ArrayList<Integer> getForbidDecalIdList() {
        return mForbidDecalIdList;
    }

    public void setForbidDecalIdList(ArrayList<Integer> forbidDecalIdList) {
        mForbidDecalIdList = forbidDecalIdList;
    }

    public ArrayList<Integer> getForbidSpecialEffectIdList() {
        return mForbidSpecialEffectIdList;
    }

    public void setForbidSpecialEffectIdList(ArrayList<Integer> forbidSpecialEffectIdList) {
        mForbidSpecialEffectIdList = forbidSpecialEffectIdList;
    }

    public ArrayList<Integer> getForbidAnimationIdList() {
        return mForbidAnimationIdList;
    }

    public void setmForbidAnimationIdList(ArrayList<Integer> forbidAnimationIdList) {
        mForbidAnimationIdList = forbidAnimationIdList;
    }

    public ArrayList<Integer> getForbidSoundEffectIdList() {
        return mForbidSoundEffectIdList;
    }

    public void setmForbidSoundEffectIdList(ArrayList<Integer> forbidSoundEffectIdList) {
        mForbidSoundEffectIdList = forbidSoundEffectIdList;
    }

    public ArrayList<Integer> getForbidSubtitleAnimationIdList() {
        return mForbidSubtitleAnimationIdList;
    }

    /**
     * Assigns through this. because the parameter has the same name as the field and would
     * otherwise shadow it.
     */
    public void setForbidSubtitleAnimationIdList(ArrayList<Integer> mForbidSubtitleAnimationIdList) {
        this.mForbidSubtitleAnimationIdList = mForbidSubtitleAnimationIdList;
    }
}
