/*
 * Holds paging settings for a music category query, with defaults of category -1, 30 items and
 * offset 0, plus a total count in sum and a list of template music entities that code sets
 * locally.
 */
package com.coloros.videoeditor.music.data.category;

import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicCategoryStrategyInfo {

    /**
     * -1 remains when the categoryId key is absent and setCategoryId has not been called.
     */
    @SerializedName("categoryId")
    private int categoryId = -1;

    @SerializedName("number")
    private int number = 30;

    @SerializedName("offset")
    private int offset = 0;

    @SerializedName("sum")
    private int sum;

    @Expose(serialize = false,deserialize = false)
    private List<MusicInTemplateEntity> musicList;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public List<MusicInTemplateEntity> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<MusicInTemplateEntity> musicList) {
        this.musicList = musicList;
    }
}
