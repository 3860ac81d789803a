/*
 * Converts a list of media id strings to a JSON string and back through JsonUtil, using a Gson
 * TypeToken for the list type.
 */
package com.coloros.videoeditor.gallery.data.room;

import com.coloros.common.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ItemConverter {
    public String toJson(List<String> mediaIdList) {
        return JsonUtil.toJson(mediaIdList);
    }

    public List<String> fromJson(String items) {
        return JsonUtil.fromJsonType(items, new TypeToken<List<String>>() {
        });
    }
}
