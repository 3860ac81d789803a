/*
 * Carries the body of a search request, mapped by Gson to the JSON keys content, type, number,
 * offset and filter. Callers fill it through the setters. The int fields stay 0 and the others
 * stay null until they are set.
 */
package com.coloros.videoeditor.template.search.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 搜索body
 */
public class SearchBody implements Serializable {
    @SerializedName(value = "content")
    private String mContent;

    @SerializedName(value = "type")
    private String mType;
    @SerializedName(value = "number")
    private int mNumber;
    @SerializedName(value = "offset")
    private int mOffset;
    /**
     * A nested object, serialized under the key filter; it stays null when no filter is set.
     */
    @SerializedName(value = "filter")
    private SearchFilter mSearchFilter;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public SearchFilter getSearchFilter() {
        return mSearchFilter;
    }

    public void setSearchFilter(SearchFilter searchFilter) {
        mSearchFilter = searchFilter;
    }
}
