/*
 * Gson adapter that reads any JSON as a CaptionStyleFullInfoBean, whatever type was requested, and
 * writes values through the context by their runtime type.
 */
package com.coloros.videoeditor.editor.convert.typeadapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pribelio.requestconverter.data.networkdata.CaptionStyleFullInfoBean;

import java.lang.reflect.Type;

public class CaptionStyleItemBeanAdapter<T> implements JsonDeserializer<T>,
        JsonSerializer<T> {
    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The bean is cast to T unchecked, so the adapter only works when registered for a type
        // CaptionStyleFullInfoBean can be assigned to.
        return context.deserialize(json, CaptionStyleFullInfoBean.class);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
