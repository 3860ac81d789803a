/*
 * Gson maps the paged music response onto these fields. Only getters are offered, so the values
 * come from deserialization alone.
 */
package com.coloros.videoeditor.music.data.netxpage;

import com.coloros.videoeditor.music.data.base.SongListBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 下页加载接口返回数据
 */
public class MusicResponseData {
    @SerializedName("sum")
    private int sum;

    @SerializedName("number")
    private int number;

    @SerializedName("offset")
    private int offset;

    @SerializedName("category")
    private String category;

    /**
     * If the response has no songList key, Gson leaves this null, so callers of getSongList must
     * check for null.
     */
    @SerializedName("songList")
    private List<SongListBean> songList;

    public List<SongListBean> getSongList() {
        return songList;
    }

    public String getCategory() {
        return category;
    }


    public int getNumber() {
        return number;
    }

    public int getSum() {
        return sum;
    }

    public int getOffset() {
        return offset;
    }
}
