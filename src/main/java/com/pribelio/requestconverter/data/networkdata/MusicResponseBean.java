/*
 * Holds one decoded music response: a list of SongListBean entries plus category, number, sum and
 * offset values, each bound to its JSON key through SerializedName. Getters and setters only read
 * or replace the stored values; nothing is checked or derived here.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicResponseBean
{
    /**
     * Stays null when the JSON has no "songList" key; the getter returns this same list object, so
     * changes made by a caller are seen by this bean.
     */
    @SerializedName("songList")
    private List<SongListBean> mSongList;
    /**
     * 分类名称
     */
    @SerializedName("category")
    private String             mCategory;

    /**
     * Absent int keys leave these fields at 0, so 0 cannot be told apart from a missing value.
     */
    @SerializedName("number")
    private int                mNumber;

    @SerializedName("sum")
    private int                mSum;

    @SerializedName("offset")
    private int                mOffset;

    public List<SongListBean> getSongList()
    {
        return mSongList;
    }

    public void setSongList(List<SongListBean> songList)
    {
        mSongList = songList;
    }

    public String getCategory()
    {
        return mCategory;
    }

    public void setCategory(String category)
    {
        mCategory = category;
    }

    public int getNumber()
    {
        return mNumber;
    }

    public void setNumber(int number)
    {
        mNumber = number;
    }

    public int getSum()
    {
        return mSum;
    }

    public void setSum(int sum)
    {
        mSum = sum;
    }

    public int getOffset()
    {
        return mOffset;
    }

    public void setOffset(int offset)
    {
        mOffset = offset;
    }
}
