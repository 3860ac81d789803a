/*
 * Aggregates the main page's cover data that Gson reads from one JSON object: template, banner,
 * special effect, subtitle, art text, decal, theme and music sections, plus category, lock-task
 * and material-task lists. Four transient fields carry runtime state that only their setters fill:
 * all tasks, end tasks, whether the data came from cache, and a load start time. Because they are
 * transient, neither Gson nor Java serialization writes or restores them, so a parsed or
 * deserialized instance has them null, false or 0. Apart from the accessors, only toString
 * combines the fields.
 */
package com.coloros.oversea.main.pojo;

import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.video.data.LockTaskBean;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Cover Info Bean
 */
public class MainPageCoverInfoBean implements Serializable {
    @Expose(serialize = false, deserialize = false)
    private transient List<TaskEntity> mAllTasks;

    @Expose(serialize = false, deserialize = false)
    private transient boolean mIsFromCache;
    /**
     * Stays 0 until setLoadStartTime is called, including after Java deserialization.
     */
    @Expose(serialize = false, deserialize = false)
    private transient long mLoadStartTime;
    @SerializedName(value = "template")
    private TemplateBean mTemplate;
    @SerializedName(value = "banner")
    private BannerBean mBanner;
    @SerializedName(value = "specialEffect")
    private SpecialEffectBean mSpecialEffect;
    @SerializedName(value = "subtitle")
    private SubtitleBean mSubtitle;
    @SerializedName(value = "specialCategoryList")
    private List<FxCategoryBean> mSpecialCategoryList;
    @SerializedName(value = "decal")
    private DecalBean mDecal;
    /**
     * The "text" key is parsed with the same SubtitleBean type as "subtitle", so both sections
     * share one structure but are held as separate objects.
     */
    @SerializedName(value = "text")
    private SubtitleBean mArtText;
    /**
     * taskList fills mLockTasks with LockTaskBean entries, kept apart from the overseasTaskList of
     * MaterialTaskBean entries and from the transient TaskEntity lists.
     */
    @SerializedName(value = "taskList")
    private List<LockTaskBean> mLockTasks;
    @SerializedName(value = "theme")
    private ThemeVideoBean mThemeVideoBean;
    @SerializedName(value = "music")
    private OutMusicBean mOutMusicBean;
    /**
     * Like mAllTasks, this TaskEntity list is transient and is filled only through setEndTasks.
     */
    @Expose(serialize = false, deserialize = false)
    private transient List<TaskEntity> mEndTasks;
    @SerializedName(value = "overseasTaskList")
    private List<MaterialTaskBean> mMaterialTaskBeans;

    public List<MaterialTaskBean> getMaterialTaskBeans() {
        return mMaterialTaskBeans;
    }

    public void setMaterialTaskBeans(List<MaterialTaskBean> pMaterialTaskBeans) {
        this.mMaterialTaskBeans = pMaterialTaskBeans;
    }

    public OutMusicBean getOutMusicBean() {
        return mOutMusicBean;
    }

    public void setOutMusicBean(OutMusicBean pOutMusicBean) {
        this.mOutMusicBean = pOutMusicBean;
    }

    public List<TaskEntity> getAllTasks() {
        return mAllTasks;
    }

    public void setAllTasks(List<TaskEntity> pAllTasks) {
        this.mAllTasks = pAllTasks;
    }

    public List<TaskEntity> getEndTasks() {
        return mEndTasks;
    }

    public void setEndTasks(List<TaskEntity> pEndTasks) {
        this.mEndTasks = pEndTasks;
    }

    public List<LockTaskBean> getLockTasks() {
        return mLockTasks;
    }

    public void setLockTasks(List<LockTaskBean> pLockTasks) {
        this.mLockTasks = pLockTasks;
    }

    public long getLoadStartTime() {
        return mLoadStartTime;
    }

    public void setLoadStartTime(long pLoadStartTime) {
        this.mLoadStartTime = pLoadStartTime;
    }

    /**
     * Returns false unless setFromCache(true) was called; a freshly parsed instance reports false
     * because the field is transient.
     */
    public boolean isFromCache() {
        return mIsFromCache;
    }

    public void setFromCache(boolean pFromCache) {
        this.mIsFromCache = pFromCache;
    }

    public TemplateBean getTemplate() {
        return mTemplate;
    }

    public void setTemplate(TemplateBean pTemplate) {
        this.mTemplate = pTemplate;
    }

    public BannerBean getBanner() {
        return mBanner;
    }

    public void setBanner(BannerBean pBanner) {
        this.mBanner = pBanner;
    }

    public SpecialEffectBean getSpecialEffect() {
        return mSpecialEffect;
    }

    public void setSpecialEffect(SpecialEffectBean pSpecialEffect) {
        this.mSpecialEffect = pSpecialEffect;
    }

    public SubtitleBean getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(SubtitleBean pSubtitle) {
        this.mSubtitle = pSubtitle;
    }

    public DecalBean getDecal() {
        return mDecal;
    }

    public void setDecal(DecalBean pDecal) {
        this.mDecal = pDecal;
    }

    public SubtitleBean getArtText() {
        return mArtText;
    }

    public void setArtText(SubtitleBean pArtText) {
        this.mArtText = pArtText;
    }

    public ThemeVideoBean getThemeVideoBean() {
        return mThemeVideoBean;
    }

    public void setThemeVideoBean(ThemeVideoBean pThemeVideoBean) {
        this.mThemeVideoBean = pThemeVideoBean;
    }

    public List<FxCategoryBean> getSpecialCategoryList() {
        return mSpecialCategoryList;
    }

    public void setSpecialCategoryList(List<FxCategoryBean> pSpecialCategoryList) {
        this.mSpecialCategoryList = pSpecialCategoryList;
    }

    @Override
    public String toString() {
        // Includes the transient task lists, cache flag and load time, but omits the special
        // category list, music bean and material task list.
        return "MainPageCoverInfoBean{"
                + "mTemplate="
                + mTemplate
                + ", mBanner="
                + mBanner
                + ", mSpecialEffect="
                + mSpecialEffect
                + ", mSubtitle="
                + mSubtitle
                + ", mArtText="
                + mArtText
                + ", mDecal="
                + mDecal
                + ", mLockTasks="
                + mLockTasks
                + ", mThemeVideoBean="
                + mThemeVideoBean
                + ", mEndTasks="
                + mEndTasks
                + ", mAllTasks="
                + mAllTasks
                + ", mIsFromCache="
                + mIsFromCache
                + ", mLoadStartTime="
                + mLoadStartTime
                + '}';
    }
}
