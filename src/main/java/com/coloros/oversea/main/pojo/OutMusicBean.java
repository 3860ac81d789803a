/*
 * Gson-mapped group that pairs a "typeOrder" integer with the "overseasMusicList" array, each
 * element parsed as an OverseaMusicItem.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OutMusicBean implements Serializable{
    @SerializedName("typeOrder")
    private int mTypeOrder;
    /**
     * The JSON key "overseasMusicList" differs from the field name. If the key is absent, the list
     * stays null rather than empty, and the getter returns that reference unchanged.
     */
    @SerializedName("overseasMusicList")
    private List<OverseaMusicItem> mSongBeanList;

    public int getTypeOrder() {
        return mTypeOrder;
    }

    public void setTypeOrder(int typeOrder) {
        mTypeOrder = typeOrder;
    }

    public List<OverseaMusicItem> getSongBeanList() {
        return mSongBeanList;
    }

    public void setSongBeanList(List<OverseaMusicItem> songBeanList) {
        mSongBeanList = songBeanList;
    }
}
