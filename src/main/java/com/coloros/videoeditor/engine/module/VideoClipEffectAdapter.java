/*
 * Gson adapter that reads an effect's "class_type" string and builds one of five clip effect
 * classes through Gson, with MeicamVideoClipEffect as the default. Serialization uses Gson's
 * default path. The tags "cartoon", "background", "common", "fx_target" and "CustomClipEffect"
 * each map to one class.
 */
package com.coloros.videoeditor.engine.module;

import com.coloros.videoeditor.engine.meicam.data.MeicamBackgroundStoryboard;
import com.coloros.videoeditor.engine.meicam.data.MeicamCartoonStoryBoardEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamFxTargetVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClipEffect;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * json解析辅助类，用于解析VideoClipEffect
 */
public class VideoClipEffectAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    @Override
    public T deserialize(JsonElement element, Type type,
                         JsonDeserializationContext context)
            throws JsonParseException {
        // Default for a missing or unknown tag, so "common" and no tag at all give the same class.
        Class targetClass = MeicamVideoClipEffect.class;
        // The element must be a JSON object, since Gson's getAsJsonObject throws
        // IllegalStateException for arrays or primitives.
        JsonObject jsonObject = element.getAsJsonObject();
        if (jsonObject != null) {
            JsonElement member = jsonObject.get("class_type");
            if (member != null) {
                // Tags compare case-sensitively, so "Cartoon" falls back to MeicamVideoClipEffect.
                String objectType = member.getAsString();
                if ("cartoon".equals(objectType)) {
                    targetClass = MeicamCartoonStoryBoardEffect.class;
                } else if ("background".equals(objectType)) {
                    targetClass = MeicamBackgroundStoryboard.class;
                } else if ("common".equals(objectType)) {
                    targetClass = MeicamVideoClipEffect.class;
                } else if ("fx_target".equals(objectType)) {
                    targetClass = MeicamFxTargetVideoClipEffect.class;
                } else if ("CustomClipEffect".equals(objectType)) {
                    targetClass = CustomClipEffect.class;
                }
            }
        }
        // Hands the element back to Gson typed as the chosen class; the requested type argument is
        // never consulted.
        return context.deserialize(element, targetClass);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
