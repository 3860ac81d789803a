/*
 * Gson adapter that picks the concrete caption class from an object's "class_type" string, then
 * hands the element back to Gson. deserialize reads the tag, maps it to a class and delegates;
 * serialization goes through Gson's default path. Any tag it does not know, or no tag at all, ends
 * up as MeicamCaption.
 */
package com.coloros.videoeditor.engine.module;

import com.coloros.videoeditor.engine.meicam.data.MeicamCaption;
import com.coloros.videoeditor.engine.meicam.data.MeicamCompoundCaption;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * json解析辅助类，用于解析caption和compound caption
 */
public class BaseCaptionAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    @Override
    public T deserialize(JsonElement element, Type type,
                         JsonDeserializationContext context)
            throws JsonParseException {
        // Fallback target: "caption", an unknown string or a missing "class_type" member all
        // deserialize as MeicamCaption; only "compound caption", with the space, selects
        // MeicamCompoundCaption.
        Class targetClass = MeicamCaption.class;
        JsonObject jsonObject = element.getAsJsonObject();
        if (jsonObject != null) {
            JsonElement member = jsonObject.get("class_type");
            if (member != null) {
                String objectType = member.getAsString();
                if ("caption".equals(objectType)) {
                    targetClass = MeicamCaption.class;
                } else if ("compound caption".equals(objectType)) {
                    targetClass = MeicamCompoundCaption.class;
                }
            }
        }
        return context.deserialize(element, targetClass);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
