/*
 * Paged list of recommended songs together with the category id they belong to, filled by Gson. It
 * inherits the number, offset and sum paging fields from MusicMapData.
 */
package com.coloros.videoeditor.editor.data.music;

import com.coloros.videoeditor.music.data.base.SongListBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 相关推荐的音乐列表，分列表获取，所以继承分页参数
 *
 */
public class MusicMapRecommend extends MusicMapData {
    /**
     * Filled from the key songList and left null when that key is absent.
     */
    @SerializedName("songList")
    private List<SongListBean> mSongListBeanList = null;
    /**
     * Filled from the key categoryId and left at 0 when that key is absent.
     */
    @SerializedName("categoryId")
    private int mCategoryId;

    public List<SongListBean> getSongListBeanList() {
        return mSongListBeanList;
    }

    public void setSongListBeanList(List<SongListBean> songListBeanList) {
        this.mSongListBeanList = songListBeanList;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    @Override
    public String toString() {
        // Each field is placed on its own line; the paging values come through inherited getters.
        return "MusicMapRecommend{" +
                "mSongListBeanList=" + mSongListBeanList +
                "\n, mCategoryId=" + mCategoryId +
                "\n, mNumber=" + getNumber() +
                "\n, mOffset=" + getOffset() +
                "\n, mSum=" + getSum() +
                "\n}";
    }
}
