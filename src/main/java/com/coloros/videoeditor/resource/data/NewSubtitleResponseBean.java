/*
 * Holds two SubtitleVO lists from a subtitle response, filled by Gson from the colorSubtitleList
 * and fontList keys.
 */
package com.coloros.videoeditor.resource.data;

import com.coloros.oversea.main.pojo.SubtitleVO;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Class for new subtitle
 **/

public class NewSubtitleResponseBean {
    /**
     * Holds whole SubtitleVO entries rather than bare ids; like the font list below, it is null
     * when its key is missing.
     */
    @SerializedName("colorSubtitleList")
    private ArrayList<SubtitleVO> mColorSubtitleIdList;

    @SerializedName("fontList")
    private ArrayList<SubtitleVO> mFontIdList;

    public ArrayList<SubtitleVO> getColorSubtitleIdList() {
        return mColorSubtitleIdList;
    }

    public void setColorSubtitleIdList(ArrayList<SubtitleVO> colorSubtitleIdList) {
        this.mColorSubtitleIdList = colorSubtitleIdList;
    }

    public ArrayList<SubtitleVO> getFontIdList() {
        return mFontIdList;
    }

    public void setFontIdList(ArrayList<SubtitleVO> fontIdList) {
        this.mFontIdList = fontIdList;
    }
}
