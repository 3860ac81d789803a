/*
 * Maps the data object of the search response, keeping result untyped.
 */
package com.coloros.videoeditor.template.search.request;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索接口返回的json中data字段。
 */
public class SearchResponseData {
    /**
     * Declared as Object, so Gson builds generic maps, lists and primitives rather than typed
     * objects.
     */
    @SerializedName(value = "result")
    private Object result;

    public Object getResult() {
        return result;
    }
}
