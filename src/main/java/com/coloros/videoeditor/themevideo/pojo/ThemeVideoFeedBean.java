/*
 * Holds one page of the theme feed as parsed by Gson: themes under the JSON key "themeList" and
 * tabs under "templateTabList". The page index and the local-origin flag are set from code rather
 * than read from JSON.
 */
package com.coloros.videoeditor.themevideo.pojo;

import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐封面bean
 *
 */

public class ThemeVideoFeedBean implements Serializable {

    @SerializedName(value = "themeList")
    private List<ThemeEntity> mThemeVideoList;

    @SerializedName(value = "templateTabList")
    private List<AiTabEntity> mTabList;

    @Expose(serialize = false, deserialize = false)
    private int mPageIndex;

    /**
     * Starts as true on every new instance until setFromLocal changes it.
     */
    @Expose(serialize = false, deserialize = false)
    private boolean mFromLocal = true;

    public List<ThemeEntity> getThemeVideoList() {
        return mThemeVideoList;
    }

    public void setThemeVideoList(List<ThemeEntity> mThemeVideoList) {
        this.mThemeVideoList = mThemeVideoList;
    }

    public List<AiTabEntity> getTabList() {
        return mTabList;
    }

    public void setTabList(List<AiTabEntity> mTabList) {
        this.mTabList = mTabList;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int mPageIndex) {
        this.mPageIndex = mPageIndex;
    }

    public boolean getFromLocal() {
        return mFromLocal;
    }

    public void setFromLocal(boolean mFromLocal) {
        this.mFromLocal = mFromLocal;
    }

}
