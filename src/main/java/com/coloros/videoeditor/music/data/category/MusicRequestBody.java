/*
 * The body of a paged music query, carrying a count, an offset and a type under the JSON keys
 * number, offset and type. It is mutable through setters and Serializable.
 */
package com.coloros.videoeditor.music.data.category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MusicRequestBody implements Serializable {

    /**
     * num of query music
     */
    @SerializedName("number")
    private int mNum;

    /**
     * offset of query music
     */
    @SerializedName("offset")
    private int mOffset;

    /**
     * type id to query music
     */
    @SerializedName("type")
    private int mType;


    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        mNum = num;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Quotes the type even though it is an int, so a type of 3 prints as mType='3', while the
     * count and offset print unquoted.
     */
    @Override
    public String toString() {
        return "MusicRequestBody{" +
                "mNum=" + mNum +
                ", mOffset=" + mOffset +
                ", mType='" + mType + '\'' +
                '}';
    }
}
