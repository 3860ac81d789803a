/*
 * Gson adapter that maps an effect's "class_type" string to one of four concrete classes and asks
 * Gson to build that class, falling back to MeicamTimelineEffect. Serialization goes through
 * Gson's default path. The tags are "sticker", "opmerge", "animated sticker" and
 * "video_track_effect".
 */
package com.coloros.videoeditor.engine.module;

import com.coloros.videoeditor.engine.meicam.data.MeicamAnimatedSticker;
import com.coloros.videoeditor.engine.meicam.data.MeicamStickerEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamTimelineEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamTrackEffect;
import com.coloros.videoeditor.engine.opeffect.OpMergeEffect;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * json解析辅助类，用于解析TimelineEffect
 */
public class TimelineEffectAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    @Override
    public T deserialize(JsonElement element, Type type,
                         JsonDeserializationContext context)
            throws JsonParseException {
        // Used when the element has no class_type or an unmatched value; unlike
        // BaseVideoFxAdapter, nothing is logged.
        Class targetClass = MeicamTimelineEffect.class;
        JsonObject jsonObject = element.getAsJsonObject();
        if (jsonObject != null) {
            JsonElement member = jsonObject.get("class_type");
            if (member != null) {
                String objectType = member.getAsString();
                // "sticker" and "animated sticker" are distinct tags, giving MeicamStickerEffect
                // and MeicamAnimatedSticker respectively; matching is exact, so "animated_sticker"
                // with an underscore falls back to MeicamTimelineEffect.
                if ("sticker".equals(objectType)) {
                    targetClass = MeicamStickerEffect.class;
                } else if ("opmerge".equals(objectType)) {
                    targetClass = OpMergeEffect.class;
                } else if ("animated sticker".equals(objectType)) {
                    targetClass = MeicamAnimatedSticker.class;
                } else if ("video_track_effect".equals(objectType)) {
                    targetClass = MeicamTrackEffect.class;
                }
            }
        }
        // Delegates with the chosen class, so the runtime class of the returned object follows the
        // tag.
        return context.deserialize(element, targetClass);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
