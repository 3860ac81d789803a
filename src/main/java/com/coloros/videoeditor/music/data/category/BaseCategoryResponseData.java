/*
 * Gson fills these read-only fields from the JSON keys named by @SerializedName. There are no
 * setters, so values come only from deserialization. A missing key leaves an int at 0 and
 * musicList at null, so callers must handle a null list.
 */
package com.coloros.videoeditor.music.data.category;

import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The paging fields that every category response of the music service carries.
 */
public class BaseCategoryResponseData {

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("number")
    private int number;

    @SerializedName("offset")
    private int offset;

    @SerializedName("sum")
    private int sum;

    @SerializedName("musicList")
    private List<MusicInTemplateEntity> musicList;

    public int getCategoryId() {
        return categoryId;
    }

    public int getNumber() {
        return number;
    }

    public int getOffset() {
        return offset;
    }

    public int getSum() {
        return sum;
    }

    public List<MusicInTemplateEntity> getMusicList() {
        return musicList;
    }
}
