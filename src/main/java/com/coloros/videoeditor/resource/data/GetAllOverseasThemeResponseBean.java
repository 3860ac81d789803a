/*
 * Carries the two lists of a theme response. themeList is deserialized straight into ThemeEntity
 * objects. templateTabList is typed as Object, so Gson fills it with its generic maps, lists,
 * numbers and strings.
 */
package com.coloros.videoeditor.resource.data;

import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAllOverseasThemeResponseBean {
    @SerializedName("templateTabList")
    private List<Object> mTemplateTabList;

    public List<ThemeEntity> getThemeList() {
        return mThemeList;
    }

    public void setThemeList(List<ThemeEntity> themeList) {
        this.mThemeList = themeList;
    }

    @SerializedName("themeList")
    private List<ThemeEntity> mThemeList;

    public List<Object> getTemplateTabList() {
        return mTemplateTabList;
    }

    public void setTemplateTabList(List<Object> templateTabList) {
        this.mTemplateTabList = templateTabList;
    }
}
