/*
 * Gson-mapped group that pairs a "typeOrder" integer with the "themeList" array, each element
 * parsed directly into a ThemeEntity.
 */
package com.coloros.oversea.main.pojo;

import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ThemeVideoBean implements Serializable{
    @SerializedName("typeOrder")
    private int mTypeOrder;
    /**
     * The elements are built as ThemeEntity objects straight from the JSON, so each ThemeEntity
     * field receives whichever keys that class binds. The list is null when "themeList" is absent.
     */
    @SerializedName("themeList")
    private List<ThemeEntity> mThemeVideoList;

    public int getTypeOrder() {
        return mTypeOrder;
    }

    public void setTypeOrder(int typeOrder) {
        mTypeOrder = typeOrder;
    }

    public List<ThemeEntity> getThemeVideoList() {
        return mThemeVideoList;
    }

    public void setThemeVideoList(List<ThemeEntity> themeVideoList) {
        mThemeVideoList = themeVideoList;
    }
}
