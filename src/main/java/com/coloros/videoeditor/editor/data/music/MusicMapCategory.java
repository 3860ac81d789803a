/*
 * Paged response model holding a list of categories, filled by Gson from the key categoryList. The
 * paging fields number, offset and sum are inherited from MusicMapData.
 */
package com.coloros.videoeditor.editor.data.music;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MusicMapCategory extends MusicMapData implements Serializable {
    @SerializedName("categoryList")
    private List<CategoryVO> mCategoryVOList = null;

    public List<CategoryVO> getCategoryVOList() {
        return mCategoryVOList;
    }

    public void setCategoryVOList(List<CategoryVO> categoryVOList) {
        this.mCategoryVOList = categoryVOList;
    }

    @Override
    public String toString() {
        // The inherited paging fields are private, so they are read through getters.
        return "MusicMapCategory{" +
                "mCategoryVOList=" + mCategoryVOList +
                "\n, mNumber=" + getNumber() +
                "\n, mOffset=" + getOffset() +
                "\n, mSum=" + getSum() +
                "\n}";
    }
}
