/*
 * Adds a category's songs, which Gson parses from the songList array into SongListBean objects, to
 * what BaseCategoryResponseData holds; the getter returns the stored list.
 */
package com.coloros.videoeditor.music.data.category;

import com.coloros.videoeditor.music.data.base.SongListBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicCategoryResponseData extends BaseCategoryResponseData {

    /**
     * songs of this category
     */
    @SerializedName("songList")
    private List<SongListBean> songList;

    public List<SongListBean> getSongList() {
        return songList;
    }
}
