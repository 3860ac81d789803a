/*
 * Gson adapter that chooses a video effect class from an object's "class_type" string and lets
 * Gson fill it; serialization goes through Gson's default path. Without a tag the element becomes
 * MeicamTimelineEffect, and the tags "video_track_effect", "CustomEffect" and "AiCustomEffect"
 * each select their own class.
 */
package com.coloros.videoeditor.engine.module;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.meicam.data.MeicamTimelineEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamTrackEffect;
import com.coloros.videoeditor.engine.opeffect.AiCustomEffect;
import com.coloros.videoeditor.engine.opeffect.CustomEffect;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * json解析辅助类，用于解析videofx effect
 */
public class BaseVideoFxAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    @Override
    public T deserialize(JsonElement element, Type type,
                         JsonDeserializationContext context)
            throws JsonParseException {
        // Default when class_type is absent, and also when it holds an unknown string, since the
        // else branch only logs.
        Class targetClass = MeicamTimelineEffect.class;
        JsonObject jsonObject = element.getAsJsonObject();
        if (jsonObject != null) {
            JsonElement member = jsonObject.get("class_type");
            if (member != null) {
                String objectType = member.getAsString();
                if ("video_track_effect".equals(objectType)) {
                    targetClass = MeicamTrackEffect.class;
                } else if ("CustomEffect".equals(objectType)) {
                    targetClass = CustomEffect.class;
                } else if ("AiCustomEffect".equals(objectType)) {
                    //自己新加fx effect,需要扩展在此处
                    targetClass = AiCustomEffect.class;
                } else {
                    // Logs and keeps MeicamTimelineEffect, so a tag such as "sticker" still
                    // produces a timeline effect instead of failing.
                    Debugger.e("BaseVideoFxAdapter", "no targetClass");
                }
            }
        }
        // The second argument is the chosen class, not the requested type, so the runtime class of
        // the result follows the tag.
        return context.deserialize(element, targetClass);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
