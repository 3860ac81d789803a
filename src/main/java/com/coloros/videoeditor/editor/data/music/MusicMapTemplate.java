/*
 * Paged list of template music entries, filled by Gson from the key templateMusicList, with the
 * paging fields inherited from MusicMapData.
 */
package com.coloros.videoeditor.editor.data.music;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicMapTemplate extends MusicMapData {

    @SerializedName("templateMusicList")
    private List<TemplateMusicVO> mTemplateMusicVOList = null;

    public List<TemplateMusicVO> getTemplateMusicVOList() {
        return mTemplateMusicVOList;
    }

    public void setTemplateMusicVOList(List<TemplateMusicVO> templateMusicVOList) {
        this.mTemplateMusicVOList = templateMusicVOList;
    }

    @Override
    public String toString() {
        // Lists the template entries, then the inherited paging values, each on a new line.
        return "MusicMapTemplate{" +
                "mTemplateMusicVOList=" + mTemplateMusicVOList +
                "\n, mNumber=" + getNumber() +
                "\n, mOffset=" + getOffset() +
                "\n, mSum=" + getSum() +
                "\n}";
    }
}
