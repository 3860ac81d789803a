/*
 * Gson adapter that reads a watermark's "class_type" string to pick MeicamCaptionWatermark or
 * MeicamStickerWatermark, then delegates to Gson for that class; serialization uses Gson's default
 * path.
 */
package com.coloros.videoeditor.engine.module;

import com.coloros.videoeditor.engine.meicam.data.MeicamCaption;
import com.coloros.videoeditor.engine.meicam.data.MeicamCaptionWatermark;
import com.coloros.videoeditor.engine.meicam.data.MeicamStickerWatermark;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * json解析辅助类，用于解析watermark
 */
public class BaseWaterMarkAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    @Override
    public T deserialize(JsonElement element, Type type,
                         JsonDeserializationContext context)
            throws JsonParseException {
        // The fallback is MeicamCaption, not a watermark class, and it is used when class_type is
        // missing or matches neither tag.
        Class targetClass = MeicamCaption.class;
        JsonObject jsonObject = element.getAsJsonObject();
        if (jsonObject != null) {
            JsonElement member = jsonObject.get("class_type");
            if (member != null) {
                String objectType = member.getAsString();
                // String equals is exact and case-sensitive, so a tag differing by case or spacing
                // falls back to MeicamCaption.
                if ("meicamCptionWatermark".equals(objectType)) {
                    targetClass = MeicamCaptionWatermark.class;
                } else if ("meicamStickerWatermark".equals(objectType)) {
                    targetClass = MeicamStickerWatermark.class;
                }
            }
        }
        // Returns whatever Gson builds for the chosen class; the requested type is not used.
        return context.deserialize(element, targetClass);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
